/*
 * A job entry that extends EntityModel with an integer type read from JSON, and extends its Parcel
 * form by appending that type after the fields the superclass writes.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 职业职务. An entry of TYPE_JOB is a job; any other type is a category whose jobs are fetched
 * with its id.
 */
@JSONEntity
public class JobTitle extends EntityModel {

	public static final int TYPE_JOB = 1;

	@JSONField(name = "type", type = JSONField.TYPE_INTEGER)
	Integer type;

	public JobTitle() {
	}

	/**
	 * Builds an entry in code without JSON by setting the inherited id and name fields directly;
	 * getInstance(5, TYPE_JOB, name) yields a job rather than a category.
	 */
	public static JobTitle getInstance(int id, int type, String name) {
		JobTitle job = new JobTitle();
		job.id = id;
		job.type = type;
		job.name = name;
		return job;
	}

	public Integer getType() {
		return type;
	}

	protected JobTitle(Parcel in) {
		super(in);
		// Must follow super(in), because writeToParcel writes type after the superclass fields.
		type = (Integer) in.readValue(null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeValue(type);
	}

	public static final Creator<JobTitle> CREATOR = new Creator<JobTitle>() {
		@Override
		public JobTitle createFromParcel(Parcel in) {
			return new JobTitle(in);
		}

		@Override
		public JobTitle[] newArray(int size) {
			return new JobTitle[size];
		}
	};
}
