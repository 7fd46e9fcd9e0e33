package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

/**
 * 情感资讯Banner实体
 */
@JSONEntity
public class FellingBanner {
}
