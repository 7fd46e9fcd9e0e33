/*
 * Holds one red-packet order parsed from JSON, with its amounts, status and remark, and links it
 * to the people involved: one sender, one receiver, or a list of receivers for a group packet.
 * These people are nested Person objects that the JSON serializer skips. Callers attach them
 * afterwards through the setters or through the live list from getPersonsTo, and each group
 * receiver can carry the GroupPacket share it took. Every class here is Serializable, so an order
 * and its people travel together.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包订单. The sender (fromUserInfoVO), the single receiver (toUserInfoVO) and the receivers of a
 * group packet (toUserInfoVOList, each with its groupPacketVO) are filled in by the callers.
 */
@JSONEntity
public class LuckyMoneyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	@JSONField(name = "remark")
	private String message;
	@JSONField(name = "showMessage")
	private String showMessage;
	@JSONField(name = "status", type = JSONField.TYPE_INTEGER)
	private Integer status;
	/** group packet: 1 = some money left, 0 = all taken */
	@JSONField(name = "packetStatus", type = JSONField.TYPE_INTEGER)
	private Integer statusPacket;
	@JSONField(name = "total", type = JSONField.TYPE_DOUBLE)
	private Double totalPrice;

	/**
	 * personFrom, personTo and personsTo are skipped by the JSON serializer, so they stay null or
	 * empty until a caller sets them.
	 */
	@JSONField(serialize = false)
	private Person personFrom;
	@JSONField(serialize = false)
	private Person personTo;
	@JSONField(serialize = false)
	private List<Person> personsTo = new ArrayList<Person>();

	public Integer getId() {
		return id;
	}

	public Long getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getStatusPacket() {
		return statusPacket;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public Person getPersonFrom() {
		return personFrom;
	}

	public void setPersonFrom(Person personFrom) {
		this.personFrom = personFrom;
	}

	public Person getPersonTo() {
		return personTo;
	}

	public void setPersonTo(Person personTo) {
		this.personTo = personTo;
	}

	/**
	 * Returns the list itself, not a copy, so callers add receivers directly into it.
	 */
	public List<Person> getPersonsTo() {
		return personsTo;
	}

	/**
	 * 红包的参与者
	 */
	@JSONEntity
	public static class Person implements Serializable {

		private static final long serialVersionUID = 1L;

		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		private Integer userId;
		@JSONField(name = "userName")
		private String name;
		@JSONField(name = "headPhotoName")
		private String header;
		@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
		private Boolean isVip;
		@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
		private Integer vipLevel;
		@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
		private Integer checkIDCard;

		/**
		 * One receiver's own share of a group packet; the JSON serializer skips it, and it stays
		 * null until a caller sets it.
		 */
		@JSONField(serialize = false)
		private GroupPacket groupPacket;

		public Integer getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getHeader() {
			return header;
		}

		public boolean isVip() {
			// A null isVip from the JSON counts as not VIP.
			return isVip == null ? false : isVip;
		}

		public Integer getVipLevel() {
			return vipLevel;
		}

		public boolean verifyedIdCard() {
			// Only an idCardIsPass of exactly 1 counts as verified; null or 0 gives false.
			return checkIDCard != null && checkIDCard == 1;
		}

		public GroupPacket getGroupPacket() {
			return groupPacket;
		}

		public void setGroupPacket(GroupPacket groupPacket) {
			this.groupPacket = groupPacket;
		}
	}

	/**
	 * 群红包中某人领取的一份
	 */
	@JSONEntity
	public static class GroupPacket implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The amount one receiver took, kept as the double the server sends.
		 */
		@JSONField(name = "money", type = JSONField.TYPE_DOUBLE)
		private Double money;
		@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
		private Long date;

		public Double getMoney() {
			return money;
		}

		public Long getDate() {
			return date;
		}
	}
}
