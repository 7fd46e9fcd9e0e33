/*
 * Moment record: scalar fields come from JSON, and derived booleans turn integer flags into yes or
 * no. Setters for like count, like state, comment count and follow state let the caller update an
 * item in place after an action. The non-serialized fields hold nested lists and the content of
 * special feed rows; the three lists start empty and their getters return the live lists, so
 * callers add to them directly. subject, ad and bannerVoList start null and stay null unless set.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态 (moment). The nested lists (images, likers, comments) are not in the JSON mapping: callers
 * deserialize momentPhotoList, sayGoodUserVOList and commentList themselves and add them to the
 * lists here. A Felling holding only an ADVo or a banner list is a special row of the feed.
 */
@JSONEntity
public class Felling {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "content")
	private String content;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	@JSONField(name = "address")
	private String addresses;
	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "headPhotoName")
	private String userHeader;
	@JSONField(name = "sex")
	private String userSex;
	@JSONField(name = "age", type = JSONField.TYPE_INTEGER)
	private Integer userAge;
	@JSONField(name = "liveCity")
	private String userCity;
	@JSONField(name = "industry")
	private String userIndustry;
	@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
	private Boolean isVip;
	@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
	private Integer vipLevel;
	/**
	 * Integer flag in which only 1 counts as passed, as read by isCheckIDCard(); jobIsPass below
	 * follows the same rule.
	 */
	@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
	private Integer checkIDCard;
	@JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER)
	private Integer checkWorking;
	/** 1 = following, 2 = mutual, 0 = not following */
	@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
	private Integer attentionType;
	@JSONField(name = "sayGoodAmount", type = JSONField.TYPE_INTEGER)
	private Integer supportCount;
	/** 1 = the current user liked it */
	@JSONField(name = "hadSayGood", type = JSONField.TYPE_INTEGER)
	private Integer supportType;
	@JSONField(name = "commentAmount", type = JSONField.TYPE_INTEGER)
	private Integer commentCount;
	@JSONField(name = "topicId", type = JSONField.TYPE_INTEGER)
	private Integer specialId;
	@JSONField(name = "topicName")
	private String specialName;

	/**
	 * serialize = false keeps this field out of the JSON mapping, so it is filled only through its
	 * setter.
	 */
	@JSONField(serialize = false)
	private Subject subject;
	@JSONField(serialize = false)
	private ADVo ad;
	@JSONField(serialize = false)
	private List<BannerVo> bannerVoList;
	/**
	 * Created empty at construction so callers can add items without a null check.
	 */
	@JSONField(serialize = false)
	private List<FellingImage> listImage = new ArrayList<FellingImage>();
	@JSONField(serialize = false)
	private List<Person> listSupportPerson = new ArrayList<Person>();
	@JSONField(serialize = false)
	private List<Comment> listComment = new ArrayList<Comment>();

	public Integer getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Long getDate() {
		return date;
	}

	public String getAddresses() {
		return addresses;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public String getUserSex() {
		return userSex;
	}

	public Integer getUserAge() {
		return userAge;
	}

	public String getUserCity() {
		return userCity;
	}

	public String getUserIndustry() {
		return userIndustry;
	}

	public boolean isVip() {
		return isVip == null ? false : isVip;
	}

	public Integer getVipLevel() {
		return vipLevel;
	}

	public boolean isCheckIDCard() {
		// Only 1 gives true; null, 0 or any other value gives false.
		return checkIDCard != null && checkIDCard == 1;
	}

	public boolean isCheckWorking() {
		return checkWorking != null && checkWorking == 1;
	}

	public Integer getAttentionType() {
		return attentionType;
	}

	public void setAttentionType(Integer attentionType) {
		this.attentionType = attentionType;
	}

	public boolean isAttentionPerson() {
		// For example 1 or 2 gives true, while 0 or null gives false.
		return attentionType != null && (attentionType == 1 || attentionType == 2);
	}

	public String getAttentionTypeName() {
		// Label derived from isAttentionPerson(), so changing attentionType through the setter
		// changes the label as well.
		return isAttentionPerson() ? "已关注" : "关注";
	}

	public Integer getSupportCount() {
		return supportCount;
	}

	/**
	 * The count is not tied to supportType; a caller that toggles the like has to change both
	 * itself.
	 */
	public void setSupportCount(Integer supportCount) {
		this.supportCount = supportCount;
	}

	public Integer getSupportType() {
		return supportType;
	}

	public void setSupportType(Integer supportType) {
		this.supportType = supportType;
	}

	public boolean isSupported() {
		// Only 1 gives true; null means the current user has not liked it.
		return supportType != null && supportType == 1;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getSpecialId() {
		return specialId;
	}

	public String getSpecialName() {
		return specialName;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	/**
	 * Null for ordinary moment rows; set only on rows that show an ad.
	 */
	public ADVo getAD() {
		return ad;
	}

	public void setAD(ADVo ad) {
		this.ad = ad;
	}

	public List<BannerVo> getBannerVoList() {
		return bannerVoList;
	}

	public void setBannerVoList(List<BannerVo> bannerVoList) {
		this.bannerVoList = bannerVoList;
	}

	public List<FellingImage> getListImage() {
		// Returns the backing list, not a copy, so changes through it change this moment.
		return listImage;
	}

	public List<Person> getListSupportPerson() {
		return listSupportPerson;
	}

	public List<Comment> getListComment() {
		return listComment;
	}
}
