/*
 * Holds the result of booking a club event, parsed from JSON: the event's id, city, title and
 * address, and the sign-up name, phone, time, head count and remark.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 俱乐部活动预订结果
 */
@JSONEntity
public class PartyOrderClub {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "city")
	private String city;
	@JSONField(name = "title")
	private String title;
	@JSONField(name = "addr")
	private String address;
	/**
	 * The signUp* keys hold the booker's own entries and map to the user* fields.
	 */
	@JSONField(name = "signUpName")
	private String userName;
	@JSONField(name = "signUpPhone")
	private String userPhone;
	@JSONField(name = "signUpTime", type = JSONField.TYPE_LONG)
	private Long userDate;
	/**
	 * Number of people signed up, an Integer that stays null when the key is absent.
	 */
	@JSONField(name = "signUpNum", type = JSONField.TYPE_INTEGER)
	private Integer userPerson;
	@JSONField(name = "signUpRemark")
	private String userNode;

	public Integer getId() {
		return id;
	}

	public String getCity() {
		return city;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public Long getUserDate() {
		return userDate;
	}

	public Integer getUserPerson() {
		return userPerson;
	}

	public String getUserNode() {
		return userNode;
	}
}
