package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

/**
 * 兑换报名实体
 */
@JSONEntity
public class ExchangeSignup extends SignupParty {

}
