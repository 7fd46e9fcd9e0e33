/*
 * Discount data filled from JSON. Several fields map to server keys under other names: remark to
 * node, createTime to createDateTime, closingDate to outDateTime and limitDay to outDay. The two
 * query methods at the end compare level and status against the class's int and String constants.
 * Everything else is plain get and set with no validation. The two time fields and the day count
 * are stored independently, and none is derived from another.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 优惠券实体
 */
@JSONEntity
public class Discount {

    /** 普通用户 */
    public final static int LEVEL_NORMAL        = 0;
    /** 金色用户 */
    public final static int LEVEL_GOLD          = 1;
    /** 白金用户 */
    public final static int LEVEL_GOLD_WHITE    = 2;
    /** 黑金用户 */
    public final static int LEVEL_GOLD_BLACK    = 3;
    /** 私人级用户 */
    public final static int LEVEL_PERSONAL      = 4;

    /** 状态：未使用 */
    public final static String STATUS_UNUSE     = "未用";
    /** 已使用 */
    public final static String STATUS_USED      = "已用";
    /** 已过期 */
    public final static String STATUS_DATE_OUT  = "过期";

    /** 编号 */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    Integer id;

    /** 用户编号 */
    @JSONField(name = "userId")
    String userId;

    /** 优惠券等级 */
    @JSONField(name = "level", type = JSONField.TYPE_INTEGER)
    Integer level;

    /** 金额 */
    @JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
    Double price;

    /** 备注 */
    @JSONField(name = "remark")
    String node;

    /** 优惠券状态 */
    @JSONField(name = "status")
    String status;

    /** 创建优惠券的时间 */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
    Long createDateTime;

    /** 优惠券在某个时间失效 */
    @JSONField(name = "closingDate", type = JSONField.TYPE_LONG)
    Long outDateTime;

    /** 优惠券使用的天数 */
    @JSONField(name = "limitDay", type = JSONField.TYPE_INTEGER)
    Integer outDay;

    /** 获取优惠券编号 */
    public Integer getId() {
        return id;
    }

    /** 设置优惠券编号 */
    public void setId(Integer id) {
        this.id = id;
    }

    /** 获取用户编号 */
    public String getUserId() {
        return userId;
    }

    /** 设置用户编号 */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 获取金额 */
    public Double getPrice() {
        return price;
    }

    /** 设置金额 */
    public void setPrice(Double price) {
        this.price = price;
    }

    /** 获取备注 */
    public String getNode() {
        return node;
    }

    /** 设置备注 */
    public void setNode(String node) {
        this.node = node;
    }

    /** 获取状态 */
    public String getStatus() {
        return status;
    }

    /** 设置状态 */
    public void setStatus(String status) {
        this.status = status;
    }

    /** 获取创建时间 */
    public Long getCreateDateTime() {
        return createDateTime;
    }

    /** 设置创建时间 */
    public void setCreateDateTime(Long createDateTime) {
        this.createDateTime = createDateTime;
    }

    /** 获取失效时间 */
    public Long getOutDateTime() {
        return outDateTime;
    }

    /** 设置失效时间 */
    public void setOutDateTime(Long outDateTime) {
        // Setting the closing time does not change outDay, and setting outDay does not change this
        // time; neither value is recomputed from the other here.
        this.outDateTime = outDateTime;
    }

    /** 获取使用天数 */
    public Integer getOutDay() {
        return outDay;
    }

    /** 设置使用天数 */
    public void setOutDay(Integer outDay) {
        this.outDay = outDay;
    }

    /** 获取优惠券等级 */
    public Integer getLevel() {
        return level;
    }

    /** 设置优惠券等级 */
    public void setLevel(Integer level) {
        // Any integer is accepted, including values outside LEVEL_NORMAL to LEVEL_PERSONAL (0 to
        // 4); isNormalDiscount treats only null and 0 as normal.
        this.level = level;
    }

    /** 是否未使用 */
    public boolean isUnused()
    {
        // Calling equals on the constant makes a null status return false instead of throwing; any
        // other text, including STATUS_USED and STATUS_DATE_OUT, also gives false.
        return STATUS_UNUSE.equals(status);
    }

    /** 是否为普通优惠券 */
    public boolean isNormalDiscount()
    {
        // The null test must come first, because level == LEVEL_NORMAL unboxes the Integer, which
        // would throw on null, and || short-circuits before that. So null and 0 give true, while 1
        // to 4 or any other value give false.
        return level == null || level == LEVEL_NORMAL;
    }
}
