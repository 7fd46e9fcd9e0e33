/*
 * Generic id-and-name pair that can be mapped from JSON, built in code with getInstance, or passed
 * between components as a Parcelable. The Parcel constructor reads id, then name, the same order
 * writeToParcel uses.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 通用的编号+名称选项 (labels, report types, search options...)
 */
@JSONEntity
public class EntityModel implements Parcelable {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	Integer id;
	@JSONField(name = "name")
	String name;

	public EntityModel() {
	}

	/**
	 * The int argument is autoboxed, so an instance built this way never has a null id.
	 */
	public static EntityModel getInstance(int id, String name) {
		EntityModel model = new EntityModel();
		model.id = id;
		model.name = name;
		return model;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * readValue restores a null id that writeValue wrote; the order must match writeToParcel.
	 */
	protected EntityModel(Parcel in) {
		id = (Integer) in.readValue(null);
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(name);
	}

	/**
	 * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<EntityModel> CREATOR = new Creator<EntityModel>() {
		@Override
		public EntityModel createFromParcel(Parcel in) {
			return new EntityModel(in);
		}

		@Override
		public EntityModel[] newArray(int size) {
			return new EntityModel[size];
		}
	};
}
