/*
 * JSON-bound meeting record with the other user's details, invite time, place, status, order id,
 * level and theme. Most accessors only read and write fields, but two derive values.
 * getDaterSexCall builds a form of address from daterSex and daterLastName, and verifyedIdCard
 * turns the nullable integer flag into a boolean. Many fields use server keys that differ from
 * their names, so the JSON mapping has to be checked in the annotations, not in the getters.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 见面实体
 */
@JSONEntity
public class Meeting {

    public final static String STATUS_TYPE_FAILD      = "未达成";
    public final static String STATUS_TYPE_SUCCESS    = "已达成";
    public final static String STATUS_TYPE_UNPOSITIVE = "未确认";

    /** 编号 */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;

    /** 邀约的用户编号 */
    @JSONField(name = "inviteUid", type = JSONField.TYPE_INTEGER)
    private Integer daterUserId;

    /** 约会用户的姓 */
    @JSONField("firstName")
    private String daterLastName;

    /** 邀约的日期 */
    @JSONField(name = "inviteTime", type = JSONField.TYPE_LONG)
    private Long date;

    /** 约会用户性别  */
    @JSONField("sex")
    private String daterSex;

    /** 约会用户头像 */
    @JSONField("headPhotoName")
    private String daterHeader;

    /** 城市名称 */
    @JSONField("cityName")
    private String city;

    /** 城市编号 */
    @JSONField(name = "inviteCityId", type = JSONField.TYPE_INTEGER)
    private Integer cityId;

    /** 酒店地址 */
    @JSONField("address")
    private String hotelAddress;

    /** 状态 */
    @JSONField("status")
    private String status;

    /** 定单编号 */
    @JSONField(name = "orderId", type = JSONField.TYPE_INTEGER)
    private Integer orderId;

    /** 已验证身份证 */
    @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
    private Integer checkIDCard;

    /** 级别 */
    @JSONField(name = "level", type = JSONField.TYPE_INTEGER)
    private Integer level;

    /** 主题 */
    @JSONField("datingTopicName")
    private String theme;

    /** 获取到见面编号 */
    public Integer getId() {
        return id;
    }

    /** 设置见面编号 */
    public void setId(Integer id) {
        this.id = id;
    }

    /** 获取到约会用户编号 */
    public Integer getDaterUserId() {
        // daterUserId is filled from the key inviteUid.
        return daterUserId;
    }

    /** 设置约会用户编号 */
    public void setDaterUserId(Integer daterUserId) {
        this.daterUserId = daterUserId;
    }

    /** 获取约会的姓 */
    public String getDaterLastName() {
        // daterLastName is read from the JSON key firstName, so renaming either side changes what
        // this getter returns.
        return daterLastName;
    }

    /** 设置约会的姓 */
    public void setDaterLastName(String daterLastName) {
        this.daterLastName = daterLastName;
    }

    /** 获取邀约日期 */
    public Long getDate() {
        // date holds inviteTime as a long, with no conversion.
        return date;
    }

    /** 设置邀约日期 */
    public void setDate(Long date) {
        this.date = date;
    }

    /** 获取约会用户性别 */
    public String getDaterSex() {
        return daterSex;
    }

    /** 获取约会用户称呼 */
    public String getDaterSexCall() {
        // Only an exact match of the one sex value checked selects the first template; null or any
        // other value selects the second. Both insert daterLastName as is, so a null last name is
        // printed as the word null.
        return "女".equals(daterSex) ?
               String.format("%1$s小姐", daterLastName) :
               String.format("%1$s先生", daterLastName);
    }

    /** 是否验证身份证 */
    public boolean verifyedIdCard() {
        // Only the value 1 counts as verified; null returns false without unboxing, and 0, 2 or
        // any other number also return false.
        return checkIDCard != null ? 1 == checkIDCard : false;
    }

    /** 设置约会用户性别 */
    public void setDaterSex(String daterSex) {
        this.daterSex = daterSex;
    }

    /** 获取约会人头像地址 */
    public String getDaterHeader() {
        // daterHeader comes from the key headPhotoName.
        return daterHeader;
    }

    /** 设置约会人头像 */
    public void setDaterHeader(String daterHeader) {
        this.daterHeader = daterHeader;
    }

    /** 获取到城市的名字 */
    public String getCity() {
        return city;
    }

    /** 设置城市的名字 */
    public void setCity(String city) {
        this.city = city;
    }

    /** 获取到酒店地址 */
    public String getHotelAddress() {
        return hotelAddress;
    }

    /** 设置酒店地址 */
    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    /** 获取到状态 */
    public String getStatus() {
        return status;
    }

    /** 设置状态 */
    public void setStatus(String status) {
        this.status = status;
    }

    /** 获取到定单编号 */
    public Integer getOrderId() {
        return orderId;
    }

    /** 设置定单编号 */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    /** 获取到级别编号 */
    public Integer getLevel() {
        return level;
    }

    /** 设置级别编号 */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /** 获取到城市编号 */
    public Integer getCityId() {
        // cityId is bound to inviteCityId while city comes from cityName; the two are set
        // separately and never checked against each other.
        return cityId;
    }

    /** 设置城市编号 */
    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    /** 获取到主题 */
    public String getTheme() {
        // theme is read from datingTopicName.
        return theme;
    }

    /** 设置主题 */
    public void setTheme(String theme) {
        this.theme = theme;
    }
}
