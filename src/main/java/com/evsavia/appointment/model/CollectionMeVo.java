/*
 * Declares a JSON entity that is both Serializable and Parcelable but has no fields. The sample
 * comment shows the JSON shape of one user record with a nested cardVo. The Parcel constructor and
 * writeToParcel touch no data, and CREATOR only calls that constructor.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

import java.io.Serializable;

//{"age":0,"firstNamePY":"string","headPhotoName":"string","Id":0,"userId":0,"sex":"string","userCode":"string","imUserName":"string","phone":"string","lastName":"string","firstName":"string","headPhotoName":"string","cardVo":{"age":0,"headPhotoName":"string","Id":0,"userId":0,"sex":"string","userCode":"string","imUserName":"string","phone":"string","lastName":"string","firstName":"string","industry":"string","constellation":"string","userName":"string","imageName":"string","idCardIsPass":0,"jobIsPass":0,"isVip":true,"vipLevelNum":0,"updateTime":0},"constellation":"string","industry":"string","userName":"string","imageName":"string","idCardIsPass":0,"jobIsPass":0,"vipLevelNum":0,"isVip":true,"updateTime":0}
@JSONEntity
public class CollectionMeVo implements Serializable,Parcelable {
    /**
     * Kept beside the Parcel constructor so a no-argument constructor still exists.
     */
    public CollectionMeVo() {
    }

    protected CollectionMeVo(Parcel in) {
    }

    /**
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<CollectionMeVo> CREATOR = new Creator<CollectionMeVo>() {
        @Override
        public CollectionMeVo createFromParcel(Parcel source) {
            return new CollectionMeVo(source);
        }

        @Override
        public CollectionMeVo[] newArray(int size) {
            return new CollectionMeVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
