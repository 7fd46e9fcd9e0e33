/*
 * Holds one user entry of a JSON list, following the element shape in the sample comment above the
 * class. It carries identity and contact fields, name parts, verification flags, VIP data and a
 * nested cardVo. Most fields bind to JSON keys of the same name. sortLetters has no annotation and
 * holds only what setSortLetters puts in. The class is Serializable and declares Parcelable, with
 * CREATOR building instances through the Parcel constructor.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

//[{"age":0,"firstNamePY":"string","headPhotoName":"string","Id":0,"userId":0,"sex":"string","userCode":"string","imUserName":"string","phone":"string","lastName":"string","firstName":"string","headPhotoName":"string","cardVo":{"age":0,"headPhotoName":"string","Id":0,"userId":0,"sex":"string","userCode":"string","imUserName":"string","phone":"string","lastName":"string","firstName":"string","industry":"string","constellation":"string","userName":"string","imageName":"string","idCardIsPass":0,"jobIsPass":0,"isVip":true,"vipLevelNum":0,"updateTime":0},"constellation":"string","industry":"string","userName":"string","imageName":"string","idCardIsPass":0,"jobIsPass":0,"vipLevelNum":0,"isVip":true,"updateTime":0}]
@JSONEntity
public class CollectionListVo implements Serializable,Parcelable {
    /**
     * userId and the capitalised Id are separate keys, and both appear in the sample.
     */
    @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
    private Integer userId;

    @JSONField(name = "userCode")
    private String userCode;

    @JSONField(name = "phone")
    private String phone;

    @JSONField(name = "userName")
    private String userName;

    @JSONField(name = "sex")
    private String sex;

    @JSONField(name ="age",type = JSONField.TYPE_INTEGER)
    private Integer age;

    @JSONField(name ="headPhotoName")
    private String headPhotoName;

    @JSONField(name ="imUserName")
    private String imUserName;

    /**
     * idCardIsPass and jobIsPass are integers (0 in the sample), not booleans, so callers compare
     * numbers.
     */
    @JSONField(name ="idCardIsPass",type = JSONField.TYPE_INTEGER)
    private Integer idCardIsPass;

    @JSONField(name ="jobIsPass",type = JSONField.TYPE_INTEGER)
    private Integer jobIsPass;

    @JSONField(name ="industry")
    private String industry;

    @JSONField(name ="constellation")
    private String constellation;

    @JSONField(name ="imageName")
    private String imageName;

    /**
     * cardVo gives no key name and sets serialize = false. It is the only package-private field
     * and is otherwise reached through getCardVo and setCardVo.
     */
    @JSONField(serialize = false)
    CardVo cardVo;

    @JSONField(name = "lastName")
    private String lastName;

    @JSONField(name = "firstName")
    private String firstName;

    /**
     * isVip is reached through getVip and setVip. As a boxed Boolean it can be null, so it must be
     * checked before it is used as a condition.
     */
    @JSONField(name = "isVip",type = JSONField.TYPE_BOOLEAN)
    private Boolean isVip;

    @JSONField(name ="vipLevelNum",type = JSONField.TYPE_INTEGER)
    private Integer vipLevelNum;

    /**
     * firstNamePY is a separate key from firstName.
     */
    @JSONField(name = "firstNamePY")
    private String firstNamePY;

    @JSONField(name ="updateTime",type = JSONField.TYPE_LONG)
    private Long updateTime;

    @JSONField(name = "Id",type = JSONField.TYPE_INTEGER)
    private Integer Id;

    /**
     * It has no JSONField annotation, so no JSON key fills it.
     */
    private String sortLetters;  //显示数据拼音的首字母


    /**
     * liveCity and birthday do not appear in the sample JSON above.
     */
    @JSONField(name = "liveCity")
    private String liveCity;

    /**
     * birthday is read as a long; this class sets no time unit.
     */
    @JSONField(name = "birthday", type = JSONField.TYPE_LONG)
    private Long birthday;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public CardVo getCardVo() {
        return cardVo;
    }

    public void setCardVo(CardVo cardVo) {
        this.cardVo = cardVo;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Integer getIdCardIsPass() {
        return idCardIsPass;
    }

    public void setIdCardIsPass(Integer idCardIsPass) {
        this.idCardIsPass = idCardIsPass;
    }

    public Integer getJobIsPass() {
        return jobIsPass;
    }

    public void setJobIsPass(Integer jobIsPass) {
        this.jobIsPass = jobIsPass;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public Boolean getVip() {
        return isVip;
    }

    public void setVip(Boolean vip) {
        isVip = vip;
    }

    public Integer getVipLevelNum() {
        return vipLevelNum;
    }

    public void setVipLevelNum(Integer vipLevelNum) {
        this.vipLevelNum = vipLevelNum;
    }

    public String getFirstNamePY() {
        return firstNamePY;
    }

    public void setFirstNamePY(String firstNamePY) {
        this.firstNamePY = firstNamePY;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLiveCity() {
        return liveCity;
    }

    public void setLiveCity(String liveCity) {
        this.liveCity = liveCity;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getHeadPhotoName() {
        return headPhotoName;
    }

    public void setHeadPhotoName(String headPhotoName) {
        this.headPhotoName = headPhotoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Declared explicitly so a no-argument constructor still exists beside the Parcel constructor.
     */
    public CollectionListVo() {
    }

    protected CollectionListVo(Parcel in) {

    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor, and newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<CollectionListVo> CREATOR = new Parcelable.Creator<CollectionListVo>() {
        @Override
        public CollectionListVo createFromParcel(Parcel source) {
            return new CollectionListVo(source);
        }

        @Override
        public CollectionListVo[] newArray(int size) {
            return new CollectionListVo[size];
        }
    };
}
