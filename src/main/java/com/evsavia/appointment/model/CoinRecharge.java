/*
 * Holds one record read from JSON, binding the userId, id, rechargeCode, money, channel and
 * createTime keys to fields. Each setter returns this, so values can be set in one chained
 * expression, e.g. new CoinRecharge().setId(1).setMoney(10.0).
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class CoinRecharge {

    /**
     * userId is kept as a String here, while id is an Integer.
     */
    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;

    @JSONField(name = "rechargeCode")
    private String rechargeCode;

    /**
     * money is a boxed Double, so it can be null and is subject to floating-point rounding.
     */
    @JSONField(name = "money", type = JSONField.TYPE_DOUBLE)
    private Double money;

    @JSONField(name = "channel")
    private String channel;

    /**
     * The createTime key is exposed as date through getDate and setDate.
     */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
    private Long date;

    public Integer getId() {
        return id;
    }

    public CoinRecharge setId(Integer id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CoinRecharge setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRechargeCode() {
        return rechargeCode;
    }

    public CoinRecharge setRechargeCode(String rechargeCode) {
        this.rechargeCode = rechargeCode;
        return this;
    }

    public Double getMoney() {
        return money;
    }

    public CoinRecharge setMoney(Double money) {
        this.money = money;
        return this;
    }

    public Long getDate() {
        return date;
    }

    public CoinRecharge setDate(Long date) {
        this.date = date;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public CoinRecharge setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
