/*
 * Holds one entry read from JSON: an operation code, its label, a creation time and an amount.
 * Each setter returns this, so calls can be chained.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class CoinRechargeRecord {

    @JSONField("operation")
    private String operation;

    @JSONField("operationLabel")
    private String operationLabel;

    /**
     * The createTime key maps to date.
     */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
    private Long date;

    /**
     * The earnAmount key is exposed as amount. As a boxed Double it may be null.
     */
    @JSONField(name = "earnAmount", type = JSONField.TYPE_DOUBLE)
    private Double amount;

    public String getOperation() {
        return operation;
    }

    public CoinRechargeRecord setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public String getOperationLabel() {
        return operationLabel;
    }

    public CoinRechargeRecord setOperationLabel(String operationLabel) {
        this.operationLabel = operationLabel;
        return this;
    }

    public Long getDate() {
        return date;
    }

    public CoinRechargeRecord setDate(Long date) {
        this.date = date;
        return this;
    }

    public Double getAmount() {
        return amount;
    }

    public CoinRechargeRecord setAmount(Double amount) {
        this.amount = amount;
        return this;
    }
}
