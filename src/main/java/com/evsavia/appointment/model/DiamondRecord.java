/*
 * JSON-bound record of an amount, an earned amount, a time, a remark and a description. Each
 * private field is tied by @JSONField to a server key and a value type, and each getter and setter
 * only reads or writes that field, with no checks or conversion.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class DiamondRecord {

    @JSONField(name = "amount", type = JSONField.TYPE_DOUBLE)
    private Double diamond;

    /**
     * diamondDeal is read from the key earnAmount, while diamond above comes from amount.
     */
    @JSONField(name = "earnAmount", type = JSONField.TYPE_DOUBLE)
    private Double diamondDeal;

    /**
     * date holds the createTime value as a long; no unit conversion happens here.
     */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
    private Long date;

    /**
     * node carries the remark key; description keeps its own name.
     */
    @JSONField(name = "remark", type = JSONField.TYPE_STRING)
    private String node;

    @JSONField(name = "description", type = JSONField.TYPE_STRING)
    private String description;

    public Double getDiamond()
    {
        return diamond;
    }

    public void setDiamond(Double diamond)
    {
        this.diamond = diamond;
    }

    public Double getDiamondDeal()
    {
        return diamondDeal;
    }

    public void setDiamondDeal(Double diamondDeal)
    {
        this.diamondDeal = diamondDeal;
    }

    public Long getDate()
    {
        return date;
    }
    public void setDate(Long date)
    {
        this.date = date;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
