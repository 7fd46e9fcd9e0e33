/*
 * Holds one membership record filled from the server's JSON through the field annotations, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. Null numbers are written as a MIN_VALUE marker
 * and turned back into null on read. Only the status text decides the two membership checks; the
 * level fields play no part in them.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class Vip implements Parcelable {
	
	/** 普通会员 **/
	public static final int LEVEL_NORMAL = 0;
	/** 黄金会员 **/
	public static final int LEVEL_GOLD = 1;
	/** 白金会员 **/
	public static final int LEVEL_GOLD_WHITE = 2;
	/** 黑金 **/
	public static final int LEVEL_GOLD_BLACK = 3;
	/** 个人定制 **/
	public static final int LEVEL_PERSONAL = 4;
	
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	@JSONField(name = "invalidTime", type = JSONField.TYPE_LONG)
	private Long dateDeadline;
	@JSONField(name = "invalidStatus", type = JSONField.TYPE_INTEGER)
	private Integer invalidStatus;
	@JSONField("status")
	private String status;
	/** 会员等级 **/
	@JSONField(name = "levelNum", type = JSONField.TYPE_INTEGER)
	private Integer level;
	/**
	 * The JSON key level is a string and fills levelKey, not level; the numeric level comes from
	 * levelNum, and the key createTime fills date.
	 */
	@JSONField(name = "level", type = JSONField.TYPE_STRING)
	private String levelKey;
	@JSONField(name = "levelName", type = JSONField.TYPE_STRING)
	private String levelName;

	public Vip() {
		 
	}
 
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getDateDeadline() {
		return dateDeadline;
	}

	public void setDateDeadline(Long dateDeadline) {
		this.dateDeadline = dateDeadline;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Integer getInvalidStatus() {
		return invalidStatus;
	}

	public void setInvalidStatus(Integer invalidStatus) {
		this.invalidStatus = invalidStatus;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLevelKey() {
		return levelKey;
	}

	public void setLevelKey(String levelKey) {
		this.levelKey = levelKey;
	}

	/**
	 * True only when status equals the activated text exactly; a null status or any other value,
	 * including the expired text, gives false.
	 */
	public boolean isVipMember(){ 
		return status == null ? false : "已开通".equals(status) ; 
	}
	
	/**
	 * True only for the exact expired text, so no record can pass both this check and isVipMember;
	 * a null status gives false.
	 */
	public boolean isVipOutDate(){
		return status == null ? false : "已过期".equals(status) ; 
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt and writeLong take primitives, so each nullable number is written as its type's
		// MIN_VALUE when null, while writeString keeps a null string on its own. Example: id null
		// and userId 7 write MIN_VALUE, then 7.
		dest.writeInt(this.id == null?Integer.MIN_VALUE:this.id);
		dest.writeInt(this.userId == null?Integer.MIN_VALUE:this.userId);
		dest.writeLong(this.date == null?Long.MIN_VALUE:this.date);
		dest.writeLong(this.dateDeadline == null?Long.MIN_VALUE:this.dateDeadline);
		dest.writeInt(this.invalidStatus == null ? Integer.MIN_VALUE : this.invalidStatus);
		dest.writeString(this.status);
		dest.writeInt(this.level==null?Integer.MIN_VALUE:this.level);
		dest.writeString(this.levelKey);
		dest.writeString(this.levelName);
	}
	
	/**
	 * Reads must follow the writeToParcel order exactly; reading any field out of turn would shift
	 * every later value into the wrong field.
	 */
	public Vip(Parcel dest){ 
		this.id = dest.readInt();
		this.userId = dest.readInt();
		this.date = dest.readLong();
		this.dateDeadline = dest.readLong();
		this.invalidStatus = dest.readInt();
		this.status = dest.readString();
		this.level = dest.readInt();
		this.levelKey = dest.readString();
		this.levelName = dest.readString();
		
		// Turns the marker back into null, so the marker value cannot round-trip as a real number:
		// an id of Integer.MIN_VALUE comes back as null.
		if(this.id.intValue() == Integer.MIN_VALUE){
			this.id = null;
		}
		
		if(this.userId.intValue() == Integer.MIN_VALUE){
			this.userId = null;
		}
		
		if(this.date.longValue() == Long.MIN_VALUE){
			this.date = null;
		}

		if(this.dateDeadline.longValue() == Long.MIN_VALUE){
			this.dateDeadline = null;
		}
		
		if(this.invalidStatus.intValue() == Integer.MIN_VALUE){
			this.invalidStatus = null;
		}
		
		if(this.level.intValue() == Integer.MIN_VALUE){
			this.level = null;
		}
	}

	/**
	 * Rebuilds a Vip from a Parcel for the platform; the raw Creator type returns Object, so
	 * callers cast the result.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new Vip(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new Vip[size];
		}
	};
}
