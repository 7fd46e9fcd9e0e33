/*
 * A club party the user has signed up for: the Party fields plus the signup's order code, time and
 * head count, all filled from JSON and read-only.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 已报名的俱乐部活动 (id, title and image come from Party)
 */
@JSONEntity
public class SignupPartyClub extends Party {

    private static final long serialVersionUID = 1L;

    @JSONField("orderCode")
    private String signupOrderCode;
    @JSONField(name = "signUpTime", type = JSONField.TYPE_LONG)
    private Long date;
    /**
     * The number of people in this signup, read from signUpNum.
     */
    @JSONField(name = "signUpNum", type = JSONField.TYPE_INTEGER)
    private Integer person;

    public String getSignupOrderCode() {
        return signupOrderCode;
    }

    public Long getDate() {
        return date;
    }

    public Integer getPerson() {
        return person;
    }
}
