/*
 * Carries a user's label lists per category (book, characters, food, movie, music, sport, travel),
 * plus a creation time, an id and a user id. Each category has an optional...Arr list and a plain
 * list of the same name. It moves between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR calls that constructor. It is also marked Serializable.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 账号标签模型
 */
public class AccountLabel implements Serializable,Parcelable {

    private long createTime;

    private int id;

    private int userId;
    /**
     * None of the fourteen lists is initialised here, so any of them may be null. A null list goes
     * through the parcel round trip as null.
     */
    private List<String> optionalBookArr;
    private List<String>optionalCharactersArr;
    private List<String>optionalFoodArr;
    private List<String>optionalMovieArr;
    private List<String>optionalMusicArr;
    private List<String>optionalSportArr;
    private List<String>optionalTravelArr;
    private List<String>bookArr;
    private List<String>charactersArr;
    private List<String>foodArr;
    private List<String>movieArr;
    private List<String>musicArr;
    private List<String>sportArr;
    private List<String>travelArr;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Getters and setters pass the list reference straight through, so a change made through a
     * returned list also changes this object.
     */
    public List<String> getOptionalBookArr() {
        return optionalBookArr;
    }

    public void setOptionalBookArr(List<String> optionalBookArr) {
        this.optionalBookArr = optionalBookArr;
    }

    public List<String> getOptionalCharactersArr() {
        return optionalCharactersArr;
    }

    public void setOptionalCharactersArr(List<String> optionalCharactersArr) {
        this.optionalCharactersArr = optionalCharactersArr;
    }

    public List<String> getOptionalFoodArr() {
        return optionalFoodArr;
    }

    public void setOptionalFoodArr(List<String> optionalFoodArr) {
        this.optionalFoodArr = optionalFoodArr;
    }

    public List<String> getOptionalMovieArr() {
        return optionalMovieArr;
    }

    public void setOptionalMovieArr(List<String> optionalMovieArr) {
        this.optionalMovieArr = optionalMovieArr;
    }

    public List<String> getOptionalMusicArr() {
        return optionalMusicArr;
    }

    public void setOptionalMusicArr(List<String> optionalMusicArr) {
        this.optionalMusicArr = optionalMusicArr;
    }

    public List<String> getOptionalSportArr() {
        return optionalSportArr;
    }

    public void setOptionalSportArr(List<String> optionalSportArr) {
        this.optionalSportArr = optionalSportArr;
    }

    public List<String> getOptionalTravelArr() {
        return optionalTravelArr;
    }

    public void setOptionalTravelArr(List<String> optionalTravelArr) {
        this.optionalTravelArr = optionalTravelArr;
    }

    public List<String> getBookArr() {
        return bookArr;
    }

    public void setBookArr(List<String> bookArr) {
        this.bookArr = bookArr;
    }

    public List<String> getCharactersArr() {
        return charactersArr;
    }

    public void setCharactersArr(List<String> charactersArr) {
        this.charactersArr = charactersArr;
    }

    public List<String> getFoodArr() {
        return foodArr;
    }

    public void setFoodArr(List<String> foodArr) {
        this.foodArr = foodArr;
    }

    public List<String> getMovieArr() {
        return movieArr;
    }

    public void setMovieArr(List<String> movieArr) {
        this.movieArr = movieArr;
    }

    public List<String> getMusicArr() {
        return musicArr;
    }

    public void setMusicArr(List<String> musicArr) {
        this.musicArr = musicArr;
    }

    public List<String> getSportArr() {
        return sportArr;
    }

    public void setSportArr(List<String> sportArr) {
        this.sportArr = sportArr;
    }

    public List<String> getTravelArr() {
        return travelArr;
    }

    public void setTravelArr(List<String> travelArr) {
        this.travelArr = travelArr;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field: a long, two ints, the
        // seven optional lists, then the seven plain lists. All the lists share one type, so if
        // the order changes on one side only, each list loads into the wrong category with no
        // error.
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeStringList(this.optionalBookArr);
        dest.writeStringList(this.optionalCharactersArr);
        dest.writeStringList(this.optionalFoodArr);
        dest.writeStringList(this.optionalMovieArr);
        dest.writeStringList(this.optionalMusicArr);
        dest.writeStringList(this.optionalSportArr);
        dest.writeStringList(this.optionalTravelArr);
        dest.writeStringList(this.bookArr);
        dest.writeStringList(this.charactersArr);
        dest.writeStringList(this.foodArr);
        dest.writeStringList(this.movieArr);
        dest.writeStringList(this.musicArr);
        dest.writeStringList(this.sportArr);
        dest.writeStringList(this.travelArr);
    }

    /**
     * Declared explicitly because the Parcel constructor would otherwise leave the class without a
     * no-argument constructor.
     */
    public AccountLabel() {
    }

    /**
     * Reads in the order writeToParcel wrote. createStringArrayList returns a new ArrayList, or
     * null when a null list was written.
     */
    protected AccountLabel(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.userId = in.readInt();
        this.optionalBookArr = in.createStringArrayList();
        this.optionalCharactersArr = in.createStringArrayList();
        this.optionalFoodArr = in.createStringArrayList();
        this.optionalMovieArr = in.createStringArrayList();
        this.optionalMusicArr = in.createStringArrayList();
        this.optionalSportArr = in.createStringArrayList();
        this.optionalTravelArr = in.createStringArrayList();
        this.bookArr = in.createStringArrayList();
        this.charactersArr = in.createStringArrayList();
        this.foodArr = in.createStringArrayList();
        this.movieArr = in.createStringArrayList();
        this.musicArr = in.createStringArrayList();
        this.sportArr = in.createStringArrayList();
        this.travelArr = in.createStringArrayList();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<AccountLabel> CREATOR = new Parcelable.Creator<AccountLabel>() {
        @Override
        public AccountLabel createFromParcel(Parcel source) {
            return new AccountLabel(source);
        }

        @Override
        public AccountLabel[] newArray(int size) {
            return new AccountLabel[size];
        }
    };
}
