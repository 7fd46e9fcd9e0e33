/*
 * Card record that is both mapped from JSON and Parcelable, so it can travel in Intents and
 * Bundles. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR is how Android rebuilds an instance from a Parcel. isCollect() turns the nullable flag
 * into a plain boolean.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 名片. The same keys travel as attributes of a business-card chat message.
 */
@JSONEntity
public class BusinessCard implements Parcelable {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "job")
	private String job;
	@JSONField(name = "company")
	private String company;
	@JSONField(name = "mobile")
	private String mobile;
	@JSONField(name = "email")
	private String email;
	@JSONField(name = "addr")
	private String addr;
	/**
	 * JSON key isCollected; null when the key is absent, which isCollect() reads as false.
	 */
	@JSONField(name = "isCollected", type = JSONField.TYPE_BOOLEAN)
	private Boolean isCollect;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long createTime;
	@JSONField(name = "updateTime", type = JSONField.TYPE_LONG)
	private Long updateTime;
	@JSONField(name = "cardStatus")
	private String cardStatus;

	public BusinessCard() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * Null maps to false, so an absent flag shows as not collected.
	 */
	public boolean isCollect() {
		return isCollect == null ? false : isCollect;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	@Override
	public String toString() {
		// Labels the flag isCollected to match the JSON key rather than the field name.
		return "BusinessCard{id=" + id + ", userId=" + userId + ", name=" + name + ", job=" + job
				+ ", company=" + company + ", mobile=" + mobile + ", email=" + email + ", addr=" + addr
				+ ", isCollected=" + isCollect + ", createTime=" + createTime + ", updateTime=" + updateTime
				+ ", cardStatus=" + cardStatus + "}";
	}

	/**
	 * Must read in the same order and with the same types as writeToParcel; a new field has to go
	 * in the same position in both, or every later field is misread.
	 */
	protected BusinessCard(Parcel in) {
		// readValue with a null class loader works for boxed Integer, Long and Boolean, and unlike
		// readInt it restores a null written by writeValue.
		id = (Integer) in.readValue(null);
		userId = (Integer) in.readValue(null);
		name = in.readString();
		job = in.readString();
		company = in.readString();
		mobile = in.readString();
		email = in.readString();
		addr = in.readString();
		isCollect = (Boolean) in.readValue(null);
		createTime = (Long) in.readValue(null);
		updateTime = (Long) in.readValue(null);
		cardStatus = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(userId);
		dest.writeString(name);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(addr);
		dest.writeValue(isCollect);
		dest.writeValue(createTime);
		dest.writeValue(updateTime);
		dest.writeString(cardStatus);
	}

	/**
	 * Android finds this public static final field by the name CREATOR when unparceling; renaming
	 * it breaks the Parcelable contract.
	 */
	public static final Creator<BusinessCard> CREATOR = new Creator<BusinessCard>() {
		@Override
		public BusinessCard createFromParcel(Parcel in) {
			return new BusinessCard(in);
		}

		@Override
		public BusinessCard[] newArray(int size) {
			return new BusinessCard[size];
		}
	};
}
