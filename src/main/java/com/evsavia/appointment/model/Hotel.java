/*
 * Holds a hotel (id, name, type, address) parsed from JSON, and carries it between components
 * either by Java serialization or as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR is the entry point Android uses to
 * rebuild an instance.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 酒店. type "普通" marks an ordinary hotel.
 */
@JSONEntity
public class Hotel implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "type")
	private String type;
	@JSONField(name = "address")
	private String address;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public Hotel() {
	}

	protected Hotel(Parcel in) {
		// readValue pairs with the writeValue call in writeToParcel, so a null id survives the
		// round trip; moving any read here without moving the matching write shifts and corrupts
		// every later field.
		id = (Integer) in.readValue(null);
		name = in.readString();
		type = in.readString();
		address = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(address);
	}

	public static final Creator<Hotel> CREATOR = new Creator<Hotel>() {
		@Override
		public Hotel createFromParcel(Parcel in) {
			return new Hotel(in);
		}

		@Override
		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}
	};
}
