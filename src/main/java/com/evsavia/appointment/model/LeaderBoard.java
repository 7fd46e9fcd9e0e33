/*
 * Holds one leaderboard row parsed from JSON: the user, rank, score, money and badges, plus a
 * follow flag that the screen can change with setStatusAttention. The boolean helpers turn the
 * server's nullable integers into plain flags, treating null as false.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的一行. listImage is filled by the caller from the row's photo names.
 */
@JSONEntity
public class LeaderBoard {

	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	@JSONField(name = "userName")
	private String name;
	@JSONField(name = "headPhotoName")
	private String imageName;
	@JSONField(name = "liveCity")
	private String city;
	@JSONField(name = "rank", type = JSONField.TYPE_INTEGER)
	private Integer orderNumber;
	@JSONField(name = "score", type = JSONField.TYPE_INTEGER)
	private Integer score;
	@JSONField(name = "money", type = JSONField.TYPE_DOUBLE)
	private Double luckyMoney;
	/** 1 = the current user follows this user, 0 = not */
	@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
	private Integer statusAttention;
	@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
	private Boolean isVip;
	@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
	private Integer vipLevel;
	@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
	private Integer checkIDCard;

	/**
	 * Not read from or written to JSON; it starts empty, and callers append to the list that
	 * getListImage returns.
	 */
	@JSONField(serialize = false)
	private List<String> listImage = new ArrayList<String>();

	public Integer getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	public String getCity() {
		return city;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public Integer getScore() {
		return score;
	}

	public Double getLuckyMoney() {
		return luckyMoney;
	}

	public Integer getStatusAttention() {
		return statusAttention;
	}

	public void setStatusAttention(Integer statusAttention) {
		this.statusAttention = statusAttention;
	}

	public boolean isAttentionPerson() {
		// Only exactly 1 counts: 1 gives true, while 0, null or any other value gives false, and
		// this result also picks the label in getAttentionTypeName.
		return statusAttention != null && statusAttention == 1;
	}

	public String getAttentionTypeName() {
		return isAttentionPerson() ? "已关注" : "关注";
	}

	public boolean isVip() {
		// When the JSON lacks isVip the field stays null, which is read here as not VIP.
		return isVip == null ? false : isVip;
	}

	public Integer getVipLevel() {
		return vipLevel;
	}

	public boolean isCheckIDCard() {
		// Same rule as the follow flag: only an idCardIsPass of 1 means verified.
		return checkIDCard != null && checkIDCard == 1;
	}

	public List<String> getListImage() {
		return listImage;
	}
}
