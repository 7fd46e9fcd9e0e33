/*
 * Party subtype that overrides only getStatusName: a null status or the single matched status
 * string yields one fixed label, and any other status is returned unchanged.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

/**
 * 兑换实体类
 */
@JSONEntity
public class Exchange extends Party{

    @Override
    public String getStatusName()
    {
        if(getStatus() == null) {
            return "马上兑换";
        }
        else if(getStatus().equals("进行中")) {
            return "马上兑换";
        }
        else {
            return getStatus();
        }
    }
}
