/*
 * Focus item bound to JSON and passable between Android components through a Parcel or Java
 * serialization. Besides plain accessors, getValidUrl decides which address to open. It returns
 * the stored url as is, the url with the signed-in user's id appended for party-type items, or an
 * admin-page address built from the id when no url exists. writeToParcel and the Parcel
 * constructor must keep the same field order and encode each nullable number as its type's
 * MIN_VALUE, which the constructor turns back into null.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.ExceptionAccount;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;
import java.util.Locale;

/**
 * 焦点图片详情实体类
 */
@JSONEntity
public class FocusNews implements Serializable, Parcelable{

    /** 活动类型 */
    public static final int TYPE_PARTY = 0;

    /** 其他类型 */
    public static final int TYPE_OTHER = 99;

    /**
     * Fixed version id for Java serialization; change it only when the serialized form should stop
     * matching earlier saved objects.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;

    /** 焦点图片类型 */
    @JSONField(name = "type", type = JSONField.TYPE_INTEGER)
    private Integer type;

    /** 发布人的用户编号 */
    @JSONField(name = "operaterId", type = JSONField.TYPE_LONG)
    private Long userId;

    /** 焦点图片文件名称 */
    @JSONField(name = "coverImage", type = JSONField.TYPE_STRING)
    private String imageName;

    /** 外链接 */
    @JSONField(name = "targetUrl", type = JSONField.TYPE_STRING)
    private String url;

    /** 焦点标题 */
    @JSONField(name = "title", type = JSONField.TYPE_STRING)
    private String title;

    /** 状态 */
    @JSONField(name = "status", type = JSONField.TYPE_INTEGER)
    private Integer status;

    /** 失效时间 */
    @JSONField(name = "expiredTime", type = JSONField.TYPE_LONG, serialize = false)
    private Long dateExpired;

    /** 创建时间 */
    @JSONField(name = "createTime", type = JSONField.TYPE_LONG, serialize = false)
    private Long dateCreate;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public FocusNews() {
    }

    /** 获取到焦点图的编号 */
    public Integer getId() {
        return id;
    }

    /** 设置焦点图编号 */
    public void setId(Integer id) {
        this.id = id;
    }

    /** 获取焦点图的类型 */
    public Integer getType() {
        return type;
    }

    /** 设置焦点图类型 */
    public void setType(Integer type) {
        this.type = type;
    }

    /** 获取发布人的用户编号 */
    public Long getUserId() {
        return userId;
    }

    /** 设置发布人的用户编号 */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** 获取焦点图片的名称 */
    public String getImageName() {
        return imageName;
    }

    /** 设置焦点图片文件的名称 */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /** 更新外部链接 */
    public void setUrl(String url) {
        this.url = url;
    }

    /** 获取状态 */
    public Integer getStatus() {
        return status;
    }

    /** 设置状态 */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /** 获取到焦点图过期的时间 */
    public Long getDateExpired() {
        return dateExpired;
    }

    /** 设置焦点图过期的时间 */
    public void setDateExpired(Long dateExpired) {
        this.dateExpired = dateExpired;
    }

    /** 获取到焦点图创建的时间 */
    public Long getDateCreate() {
        return dateCreate;
    }

    /** 设置焦点图创建的时间 */
    public void setDateCreate(Long dateCreate) {
        this.dateCreate = dateCreate;
    }

    /** 获取外部链接 */
    public String getUrl() {
        return url;
    }

    /** 获取焦点标题 */
    public String getTitle() {
        return title;
    }

    /** 设置焦点标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取请求的路径
     * 1.url 不为null或空时，活动类型附加用户编号，其余直接返回url
     * 2.否则返回根据编号拼接的焦点图详情地址
     */
    public String getValidUrl(BaseActivity activity) {
        String url;
        // A null or empty url goes to the else branch; the switch runs only when a url exists and
        // type is non-null, since switching on a null Integer would throw.
        if (this.url != null && !"".equals(this.url)) {
            if(type != null) {
                switch (type) {
                    case FocusNews.TYPE_PARTY:
                        try {
                            // The user id is appended with &, so the stored url must already have
                            // a query part; url page?a=1 with user id 7 gives page?a=1&userId=7.
                            // If getAccount throws, the trace is printed, the switch breaks and
                            // the raw url is returned.
                            return String.format("%1$s&userId=%2$s", this.url, activity.getAccount().getUserId());
                        } catch (ExceptionAccount exceptionAccount) {
                            exceptionAccount.printStackTrace();
                        }
                        break;
                }
            }
            url = this.url;
        } else {
            // Built from a fixed host, port and id, using a fixed locale so the digits do not vary
            // with the device; id 42 ends the address with ?id=42, and a null id prints null.
            url = String.format(Locale.CHINA,"%1$s:%2$s/site_admin/app/focusPictrue.jsp?id=%3$d",
                                "https://admin.dating.example",
                                "8446",
                                id);
        }
        return url;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value.
     */
    public FocusNews(Parcel dest) {
        id = dest.readInt();
        type = dest.readInt();
        userId = dest.readLong();
        imageName = dest.readString();
        url = dest.readString();
        title = dest.readString();
        status = dest.readInt();
        dateExpired = dest.readLong();
        dateCreate = dest.readLong();

        // MIN_VALUE stands for null, so a real id of Integer.MIN_VALUE also comes back as null.
        if (id == Integer.MIN_VALUE) {
            id = null;
        }

        if (type == Integer.MIN_VALUE) {
            type = null;
        }

        if (userId == Long.MIN_VALUE) {
            userId = null;
        }

        if (status == Integer.MIN_VALUE) {
            status = null;
        }

        if (dateExpired == Long.MIN_VALUE) {
            dateExpired = null;
        }
        if (dateCreate == Long.MIN_VALUE) {
            dateCreate = null;
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild FocusNews objects from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public FocusNews createFromParcel(Parcel source) {
            return new FocusNews(source);

        }

        @Override
        public FocusNews[] newArray(int size) {
            return new FocusNews[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt and writeLong take primitives, so a null number is written as MIN_VALUE;
        // strings go through writeString, which accepts null.
        dest.writeInt(id == null ? Integer.MIN_VALUE : id);
        dest.writeInt(type == null ? Integer.MIN_VALUE : type);
        dest.writeLong(userId == null ? Long.MIN_VALUE : userId);
        dest.writeString(imageName);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(status == null ? Integer.MIN_VALUE : status);
        // Both time fields travel through the Parcel even though their JSON annotations set
        // serialize to false.
        dest.writeLong(dateExpired == null ? Long.MIN_VALUE : dateExpired);
        dest.writeLong(dateCreate == null ? Long.MIN_VALUE : dateCreate);
    }
}
