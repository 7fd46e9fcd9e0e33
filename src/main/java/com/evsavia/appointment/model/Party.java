/*
 * Holds one event record bound from JSON: each annotated field names the server key it is read
 * from, and boxed types let a missing key stay null. The class is both Serializable and
 * Parcelable. Its Parcel path carries only sixteen of the fields and stores nulls as MIN_VALUE
 * sentinels, so writeToParcel and the Parcel constructor must keep the same field order. The
 * helpers isDateOut, getStatusName and canSignup all decide by comparing status with
 * STATUS_UNDERWAY. getListImageName never returns null.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

@JSONEntity
public class Party implements Serializable, Parcelable {
    public static final String GRADE_NORMAL = "general";
    public static final String GRADE_HIGHT = "high";
    public static final String GRADE_RICH = "rich";
    /**
     * The only status value treated as open. isDateOut, getStatusName and canSignup all test it
     * with equals, so the server string must match it exactly.
     */
    public static final String STATUS_UNDERWAY = "进行中";

    /**
     * Fixes the Serializable stream version at 1 instead of letting the JVM compute one from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The sign-up window bounds are boxed Longs, so an absent key stays null; the parcel code
     * carries that null with a Long.MIN_VALUE sentinel.
     */
    @JSONField(name = "signUpStartTime", type = JSONField.TYPE_LONG)
    private Long dateTimeSignupStart;
    @JSONField(name = "signUpEndTime", type = JSONField.TYPE_LONG)
    private Long dateTimeSignupEnd;
    /**
     * The id is not written to the parcel, so a copy rebuilt by Party(Parcel) has a null id.
     */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;
    @JSONField("title")
    private String title; // 活动名称
    @JSONField("city")
    private String city; // 城市
    @JSONField(name = "runStartTime", type = JSONField.TYPE_LONG)
    private Long dateTimeStart; // 开始时间
    @JSONField(name = "runEndTime", type = JSONField.TYPE_LONG)
    private Long dateTimeEnd; // 结束时间
    /**
     * The diamond price is not parcelled, unlike price.
     */
    @JSONField(name = "diamondAmount", type = JSONField.TYPE_DOUBLE)
    private Double priceDiamond;// 钻石价格
    /**
     * The cash price is parcelled, with Double.MIN_VALUE standing for null.
     */
    @JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
    private Double price; // 现金
    @JSONField("addr")
    private String address; // 活动地址
    @JSONField(name = "signUpNum", type = JSONField.TYPE_INTEGER)
    private Integer signUpCount;
    @JSONField(name = "limitPeople", type = JSONField.TYPE_INTEGER)
    private Integer signUpMax;
    @JSONField("status")
    private String status; // 报名状态
    @JSONField("imgName")
    private String imageName; // 活动image
    @JSONField("headImgName")
    private String headImageName; // 活动image
    /**
     * Shares the JSON key detailUrl with the detailUrl field below.
     */
    @JSONField("detailUrl")
    private String url;
    @JSONField("phone")
    private String connecterPhone;
    @JSONField(name = "shareImg")
    private String shareImage;
    @JSONField("shortContent")
    private String shareDescription;
    @JSONField(name = "likeNum", type = JSONField.TYPE_INTEGER)
    private Integer countLike;
    @JSONField(name = "viewNum", type = JSONField.TYPE_INTEGER)
    private Integer countView;

    /** 用户是否关注了 */
    @JSONField(name = "likeStatus", type = JSONField.TYPE_INTEGER)
    private Integer attentionType;

    /** 列表图 */
    @JSONField(serialize = false)
    private ArrayList<String> listImageName;

    /**
     * isExchangeComplete and hadSignUp are boxed Booleans, so null is a third state beside true
     * and false; neither is parcelled.
     */
    @JSONField(name = "isExchangeFull", type = JSONField.TYPE_BOOLEAN)
    private Boolean isExchangeComplete;
    @JSONField(name = "hadSignUp", type = JSONField.TYPE_BOOLEAN)
    private Boolean hadSignUp;

    /** 活动详情 */
    @JSONField(name = "msg")
    private String description;
    /** 详细价格说明 */
    @JSONField(name = "priceDescription")
    private String priceDescription;
    /**
     * Bound to the same JSON key as url. Only a getter exists for it, and it is not parcelled.
     */
    @JSONField("detailUrl")
    private String detailUrl;
    @JSONField(name = "vipPrice", type = JSONField.TYPE_DOUBLE)
    private Double priceVip;
    @JSONField("detailImgName")
    private String imageDetail;
    @JSONField("recommendImgName")
    private String imageRecommend;

    @JSONField(name = "levelName")
    private String levelName;
    @JSONField(name = "level")
    private String level;
    /**
     * The three payment flags come from JSON booleans and stay null when absent; none of them
     * travels through the parcel.
     */
    @JSONField(name = "canUseAdmissionTicket", type = JSONField.TYPE_BOOLEAN)
    private Boolean isPayByTicketAdmission;
    @JSONField(name = "canUseCouponTicket", type = JSONField.TYPE_BOOLEAN)
    private Boolean isPayByTicketCoupon;
    @JSONField(name = "canUseDiamond", type = JSONField.TYPE_BOOLEAN)
    private Boolean isPayDiamond;
    /**
     * levelNumber is parcelled together with level and levelName, with Integer.MIN_VALUE standing
     * for null.
     */
    @JSONField(name = "levelNum", type = JSONField.TYPE_INTEGER)
    private Integer levelNumber;

    /**
     * Leaves every field null until setters or the JSON binding fill them.
     */
    public Party() {
        super();
    }

    public Long getDateTimeSignupStart() {
        return dateTimeSignupStart;
    }

    public void setDateTimeSignupStart(Long dateTimeSignupStart) {
        this.dateTimeSignupStart = dateTimeSignupStart;
    }

    public Long getDateTimeSignupEnd() {
        return dateTimeSignupEnd;
    }

    public void setDateTimeSignupEnd(Long dateTimeSignupEnd) {
        this.dateTimeSignupEnd = dateTimeSignupEnd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getDateTimeStart() {
        return dateTimeStart;
    }

    public void setDateTimeStart(Long dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public Long getDateTimeEnd() {
        return dateTimeEnd;
    }

    public void setDateTimeEnd(Long dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
    }

    public Double getPriceDiamond() {
        return priceDiamond;
    }

    public void setPriceDiamond(Double priceDiamond) {
        this.priceDiamond = priceDiamond;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getSignUpCount() {
        return signUpCount;
    }

    public void setSignUpCount(Integer signUpCount) {
        this.signUpCount = signUpCount;
    }

    public Integer getSignUpMax() {
        return signUpMax;
    }

    public void setSignUpMax(Integer signUpMax) {
        this.signUpMax = signUpMax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    /**
     * Creates and stores an empty list on first access, so callers always get the same non-null
     * list and can add to it. Items added this way are not parcelled.
     */
    public ArrayList<String> getListImageName() {
        return listImageName == null ? (listImageName = new ArrayList<String>(0))
                : listImageName;
    }

    public void setListImageName(ArrayList<String> listImageName) {
        this.listImageName = listImageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getConnecterPhone() {
        return connecterPhone;
    }

    public void setConnecterPhone(String connecterPhone) {
        this.connecterPhone = connecterPhone;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public Integer getAttentionType() {
        return attentionType;
    }

    public void setAttentionType(Integer attentionType) {
        this.attentionType = attentionType;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    /**
     * 当前活动是否结束
     */
    public boolean isDateOut() {
        // A null status gives false and "abc" gives true. It is not simply the negation of
        // canSignup, because a null status makes both return false.
        return status != null && !(status.equals(STATUS_UNDERWAY));
    }

    /** 是否被关注 */
    public boolean isAttention() {
        // Only the value 1 counts as followed; null, 0 or any other value gives false.
        return attentionType == null ? false : attentionType.equals(1);
    }

    /**
     * 状态
     */
    public String getStatusName() {
        // A null status and STATUS_UNDERWAY both map to the same fixed label; any other status
        // string is returned unchanged as the display text.
        if (status == null)
            return "立即报名";
        else if (status.equals(STATUS_UNDERWAY)) {
            return "立即报名";
        }
        return status;
    }

    public Boolean getHadSignUp() {
        return hadSignUp;
    }

    public void setHadSignUp(Boolean hadSignUp) {
        this.hadSignUp = hadSignUp;
    }

    public Boolean getExchangeComplete() {
        return isExchangeComplete;
    }

    public void setExchangeComplete(Boolean exchangeComplete) {
        isExchangeComplete = exchangeComplete;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public Double getPriceVip() {
        return priceVip;
    }

    public void setPriceVip(Double priceVip) {
        this.priceVip = priceVip;
    }

    public String getImageDetail() {
        return imageDetail;
    }

    public void setImageDetail(String imageDetail) {
        this.imageDetail = imageDetail;
    }

    public String getImageRecommend() {
        return imageRecommend;
    }

    public void setImageRecommend(String imageRecommend) {
        this.imageRecommend = imageRecommend;
    }

    public Integer getCountView() {
        return countView;
    }

    public void setCountView(Integer countView) {
        this.countView = countView;
    }

    public Integer getCountLike() {
        return countLike;
    }

    public void setCountLike(Integer countLike) {
        this.countLike = countLike;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Boolean getPayByTicketAdmission() {
        return isPayByTicketAdmission;
    }

    public void setPayByTicketAdmission(Boolean payByTicketAdmission) {
        isPayByTicketAdmission = payByTicketAdmission;
    }

    public Boolean getPayByTicketCoupon() {
        return isPayByTicketCoupon;
    }

    public void setPayByTicketCoupon(Boolean payByTicketCoupon) {
        isPayByTicketCoupon = payByTicketCoupon;
    }

    public Boolean getPayDiamond() {
        return isPayDiamond;
    }

    public void setPayDiamond(Boolean payDiamond) {
        isPayDiamond = payDiamond;
    }

    public Integer getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(Integer levelNumber) {
        this.levelNumber = levelNumber;
    }

    /** 当前活动是否可以报名 */
    public boolean canSignup() {
        // Calling equals on the constant keeps this null-safe: a null status gives false.
        return STATUS_UNDERWAY.equals(status);
    }

    // /////////////////////////////////////////////////////////////////////////
    // //////////////////////Parcelable///////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    public static final Creator CREATOR = new Creator() {
        // Android rebuilds instances through this creator, which only delegates to the Parcel
        // constructor.
        @Override
        public Party createFromParcel(Parcel in) {
            return new Party(in);
        }

        @Override
        public Party[] newArray(int size) {
            return new Party[size];
        }
    };

    /**
     * Reads the sixteen values in exactly the order writeToParcel wrote them; any change to one
     * order must be mirrored in the other. Fields outside this set are left null.
     */
    public Party(Parcel dest) {
        // Primitive reads are autoboxed first, then the checks below turn sentinels back into
        // null.
        dateTimeSignupStart = dest.readLong();
        dateTimeSignupEnd = dest.readLong();
        title = dest.readString();
        city = dest.readString();
        dateTimeStart = dest.readLong();
        dateTimeEnd = dest.readLong();
        price = dest.readDouble();
        address = dest.readString();
        signUpCount = dest.readInt();
        signUpMax = dest.readInt();
        status = dest.readString();
        imageName = dest.readString();
        attentionType = dest.readInt();
        level = dest.readString();
        levelName = dest.readString();
        levelNumber = dest.readInt();

        // MIN_VALUE marks a null value in the parcel
        if (dateTimeSignupStart == Long.MIN_VALUE)
            dateTimeSignupStart = null;
        if (dateTimeSignupEnd == Long.MIN_VALUE)
            dateTimeSignupEnd = null;
        if (dateTimeStart == Long.MIN_VALUE)
            dateTimeStart = null;
        if (dateTimeEnd == Long.MIN_VALUE)
            dateTimeEnd = null;
        // Double.MIN_VALUE is the smallest positive double (about 4.9E-324), not the most negative
        // one, so only that exact value is treated as null.
        if (price == Double.MIN_VALUE)
            price = null;
        // A real count equal to Integer.MIN_VALUE would read back as null, so the sentinel must
        // stay outside any valid range.
        if (signUpCount == Integer.MIN_VALUE)
            signUpCount = null;
        if (signUpMax == Integer.MIN_VALUE)
            signUpMax = null;
        if (attentionType == Integer.MIN_VALUE)
            attentionType = null;
        if (levelNumber == Integer.MIN_VALUE)
            levelNumber = null;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dateTimeSignupStart == null ? Long.MIN_VALUE
                : dateTimeSignupStart);
        dest.writeLong(dateTimeSignupEnd == null ? Long.MIN_VALUE
                : dateTimeSignupEnd);
        dest.writeString(title);
        dest.writeString(city);
        dest.writeLong(dateTimeStart == null ? Long.MIN_VALUE : dateTimeStart);
        dest.writeLong(dateTimeEnd == null ? Long.MIN_VALUE : dateTimeEnd);
        // Unboxing is avoided for null by writing the sentinel in its place.
        dest.writeDouble(price == null ? Double.MIN_VALUE : price);
        dest.writeString(address);
        dest.writeInt(signUpCount == null ? Integer.MIN_VALUE : signUpCount);
        dest.writeInt(signUpMax == null ? Integer.MIN_VALUE : signUpMax);
        dest.writeString(status);
        dest.writeString(imageName);
        dest.writeInt(attentionType == null ? Integer.MIN_VALUE : attentionType);
        dest.writeString(level);
        dest.writeString(levelName);
        dest.writeInt(levelNumber == null ? Integer.MIN_VALUE : levelNumber);
    }
}
