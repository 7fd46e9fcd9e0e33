/*
 * JSON-bound record of one support event on a target item, told apart as plain support or gift by
 * the type string. It carries counts, gift details, the target's and topic's ids and images, and
 * the supporting user's id, name, levels and avatar. Accessors only read and write fields, while
 * the three boolean queries at the end turn nullable type and VIP values into definite answers.
 * Several fields use server keys unlike their names, such as messageContent for title and fromUid
 * for supportUserId.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 情感指南点赞实体
 */
@JSONEntity
public class FellingSupport {

    /**
     * Matched case-sensitively against supportType by isSupportType and isGiftType, so a value
     * such as good or Gift matches neither.
     */
    public static final String TYPE_SUPPORT = "GOOD";
    public static final String TYPE_GIFT    = "GIFT";

    /** 编号 */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    Integer id;

    /** 支持数量 */
    @JSONField(name = "amount", type = JSONField.TYPE_INTEGER)
    Integer supportCount;

    /** 支持类型 */
    @JSONField("type")
    String supportType;

    /** 礼品名称 */
    @JSONField("giftName")
    String giftName;

    /** 礼品数量 */
    @JSONField(name = "giftAmount", type = JSONField.TYPE_INTEGER)
    Integer giftAmount;

    /** 礼品图片 */
    @JSONField("giftImgName")
    String giftImage;

    /** 情感指南编号 */
    @JSONField(name = "momentId", type = JSONField.TYPE_INTEGER)
    Integer fellingId;

    /** 情感指南图片 */
    @JSONField("momentImgName")
    String fellingImage;

    /** 套图编号 */
    @JSONField(name = "topicId", type = JSONField.TYPE_INTEGER)
    Integer specialId;

    /** 套图标题 */
    @JSONField("messageContent")
    String title;

    /** 套图封面图片 */
    @JSONField("momentImgName")
    String imageName;

    /** 支持用户编号 */
    @JSONField(name = "fromUid", type = JSONField.TYPE_INTEGER)
    Integer supportUserId;

    /** 支持用户名称 */
    @JSONField("userName")
    String supportUserName;

    /** 支持用户级别 */
    @JSONField(name = "level", type = JSONField.TYPE_INTEGER)
    Integer supportUserLevel;

    /** 支持用户头像 */
    @JSONField("imgName")
    String userHeader;

    /** 支持时间 */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
    Long date;

    /** 是否为VIP */
    @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
    private Boolean isVip;

    /** VIP级别 */
    @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
    Integer vipLevel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getFellingId() {
        return fellingId;
    }

    public void setFellingId(Integer fellingId) {
        this.fellingId = fellingId;
    }

    /**
     * fellingImage and imageName both carry the annotation key momentImgName, while each has its
     * own getter and setter here.
     */
    public String getFellingImage() {
        return fellingImage;
    }

    public void setFellingImage(String fellingImage) {
        this.fellingImage = fellingImage;
    }

    public String getSupportType() {
        return supportType;
    }

    public void setSupportType(String supportType) {
        this.supportType = supportType;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public Integer getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public Integer getSupportUserId() {
        return supportUserId;
    }

    public void setSupportUserId(Integer supportUserId) {
        this.supportUserId = supportUserId;
    }

    /**
     * supportUserLevel comes from the key level and is separate from vipLevel, which comes from
     * vipLevelNum.
     */
    public Integer getSupportUserLevel() {
        return supportUserLevel;
    }

    public void setSupportUserLevel(Integer supportUserLevel) {
        this.supportUserLevel = supportUserLevel;
    }

    public String getSupportUserName() {
        return supportUserName;
    }

    public void setSupportUserName(String supportUserName) {
        this.supportUserName = supportUserName;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public Integer getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(Integer giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public Integer getSpecialId() {
        return specialId;
    }

    public void setSpecialId(Integer specialId) {
        this.specialId = specialId;
    }

    /**
     * title is bound to the JSON key messageContent.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    /** 是否为支持类型 */
    public boolean isSupportType() {
        // A null type counts as support, so records without a type are treated as plain supports;
        // otherwise only the exact string GOOD returns true. Example: null gives true, GOOD gives
        // true, GIFT gives false.
        return supportType == null ? true : TYPE_SUPPORT.equals(supportType);
    }

    /** 是否为礼品类型 */
    public boolean isGiftType() {
        // Unlike isSupportType, null gives false here, so a null-typed record is support and never
        // gift; a type matching neither constant makes both queries false.
        return supportType == null ? false : TYPE_GIFT.equals(supportType);
    }

    /** 是否为VIP用户 */
    public boolean isVip() {
        // The field has no setter or getter in this class besides this query; a missing isVip
        // value reads as false, so callers never get null.
        return isVip == null ? false : isVip.booleanValue();
    }
}
