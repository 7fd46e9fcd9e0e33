/*
 * Pairs a sending user and a receiving user, each with an id, a name and an image, bound from
 * JSON. It also holds a list of interest strings that is excluded from JSON serialization. Values
 * are exposed through getters only. Parcelling writes the four strings, then the two ids as
 * nullable values, then the list; the protected constructor reads them back in that same order.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;

@JSONEntity
public class SupportMatch implements Parcelable {

    @JSONField(name = "fromUid", type = JSONField.TYPE_INTEGER)
    private Integer userFromId;
    @JSONField("fromUserName")
    private String userFromName;
    @JSONField("fromUserImg")
    private String userFromImage;
    @JSONField(name = "toUid", type = JSONField.TYPE_INTEGER)
    private Integer userToId;
    @JSONField("toUserName")
    private String userToName;
    @JSONField("toUserImg")
    private String userToImage;
    /**
     * Excluded from JSON serialization but carried through the parcel. It may be null until
     * getInterests is first called.
     */
    @JSONField(serialize = false)
    private ArrayList<String> interests;

    public SupportMatch() {
        super();
    }

    public Integer getUserFromId() {
        return userFromId;
    }

    public String getUserFromName() {
        return userFromName;
    }

    public String getUserFromImage() {
        return userFromImage;
    }

    public Integer getUserToId() {
        return userToId;
    }

    public String getUserToName() {
        return userToName;
    }

    public String getUserToImage() {
        return userToImage;
    }

    /**
     * Creates and stores an empty list on first access, so callers never get null and can add to
     * the list.
     */
    public ArrayList<String> getInterests() {
        return interests == null ? (interests = new ArrayList<String>())
                : interests;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ///////// Parcelable ///////////////
    // ////////////////////////////////////////////////////////////////////////

    public static final Creator<SupportMatch> CREATOR = new Creator<SupportMatch>() {
        @Override
        public SupportMatch createFromParcel(Parcel in) {
            return new SupportMatch(in);
        }

        @Override
        public SupportMatch[] newArray(int size) {
            return new SupportMatch[size];
        }
    };

    /**
     * Must read in the same order as writeToParcel: four strings, two values, then the string
     * list.
     */
    protected SupportMatch(Parcel in) {
        userFromName = in.readString();
        userFromImage = in.readString();
        userToName = in.readString();
        userToImage = in.readString();
        // The cast holds because only an Integer or null was written for this slot.
        userFromId = (Integer) in.readValue(Integer.class.getClassLoader());
        userToId = (Integer) in.readValue(Integer.class.getClassLoader());
        // Returns null when a null list was written, so interests may stay null here; getInterests
        // covers that case.
        interests = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first; writeString accepts null, so empty names and images need no sentinel.
        dest.writeString(userFromName);
        dest.writeString(userFromImage);
        dest.writeString(userToName);
        dest.writeString(userToImage);
        // Ids are written as values, so a null id is kept as null.
        dest.writeValue(userFromId);
        dest.writeValue(userToId);
        // A null list is written as a null marker and comes back as null.
        dest.writeStringList(interests);
    }
}
