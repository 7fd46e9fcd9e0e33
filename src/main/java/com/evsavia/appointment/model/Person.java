/*
 * Holds a user's profile in three forms at once: a JSON binding from the server, a SQLite row
 * behind a content provider, and a Parcelable or Serializable object for passing between screens.
 * Each field's annotations decide which forms it joins. Most profile strings and numbers are in
 * all three, some flags are JSON-only or reachable only through setters, and the list fields touch
 * neither JSON nor SQL. The Parcel constructor and writeToParcel carry almost every field and must
 * stay in the same order. Small helpers turn nullable server codes into booleans and labels.
 */
package com.evsavia.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料. Filled from the "userInfo" object of user/getById and user/getMyInfoById (and list
 * items), stored locally for the current user (user_id, phone_number), and passed in intents
 * both as Serializable and as Parcelable.
 */
@SQLEntity
@SQLTable(name = Constants.TABLE_PERSON, databaseName = Constants.DATABASE_PERSON, databaseType = SQLTable.DatabaseNameType.CONSTANT, version = Constants.DATABASE_VERSION)
@SQLContentProvider(authorities = "com.evsavia.appointment.model.PersonProvider", contentPath = "Person")
@JSONEntity
public class Person implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with sex through equals, so only this exact string makes isLady true.
	 */
	public static final String SEX_LADY = "女";
	/** 审核通过 */
	public static final String CHECK_STATUS_PASS = "通过";

	/** The row key: the "id" the server sends (a user's id, or a like/gift record's id in those lists). */
	@SQLId
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	Integer id;

	/**
	 * Bound to the same JSON key as id, so parsing fills both with the same number; this one is
	 * also stored in the user_id column next to the row key.
	 */
	@SQLColumn(name = "user_id", type = SQLColumnType.INTEGER)
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	Integer userId;

	/**
	 * Phone number from the JSON key phone; it has a setter so it can be filled in outside
	 * parsing.
	 */
	@SQLColumn(name = "phone_number", type = SQLColumnType.TEXT)
	@JSONField(name = "phone")
	String phoneNumber;

	@SQLColumn(name = "user_no", type = SQLColumnType.TEXT)
	@JSONField(name = "userCode")
	String userNo;

	/**
	 * name is the display user name from userName; firstName and lastName are separate, and
	 * getSexCall uses only lastName.
	 */
	@SQLColumn(name = "name", type = SQLColumnType.TEXT)
	@JSONField(name = "userName")
	String name;

	@SQLColumn(name = "first_name", type = SQLColumnType.TEXT)
	@JSONField(name = "firstName")
	String firstName;

	@SQLColumn(name = "last_name", type = SQLColumnType.TEXT)
	@JSONField(name = "lastName")
	String lastName;

	/**
	 * header is the avatar image name from headPhotoName, and picture is the name from imageName.
	 */
	@SQLColumn(name = "header", type = SQLColumnType.TEXT)
	@JSONField(name = "headPhotoName")
	String header;

	@SQLColumn(name = "picture", type = SQLColumnType.TEXT)
	@JSONField(name = "imageName")
	String picture;

	/**
	 * sex holds the text the server sends; only SEX_LADY is tested, and any other value, including
	 * null, counts as not a lady.
	 */
	@SQLColumn(name = "sex", type = SQLColumnType.TEXT)
	@JSONField(name = "sex")
	String sex;

	@SQLColumn(name = "age", type = SQLColumnType.INTEGER)
	@JSONField(name = "age", type = JSONField.TYPE_INTEGER)
	Integer age;

	/**
	 * Birthday as the long the server sends; age is a separate field and is not computed from it.
	 */
	@SQLColumn(name = "birthday", type = SQLColumnType.LONG)
	@JSONField(name = "birthday", type = JSONField.TYPE_LONG)
	Long birthday;

	@SQLColumn(name = "height", type = SQLColumnType.INTEGER)
	@JSONField(name = "height", type = JSONField.TYPE_INTEGER)
	Integer height;

	@SQLColumn(name = "weight", type = SQLColumnType.INTEGER)
	@JSONField(name = "weight", type = JSONField.TYPE_INTEGER)
	Integer weight;

	@SQLColumn(name = "education", type = SQLColumnType.TEXT)
	@JSONField(name = "degree")
	String education;

	@SQLColumn(name = "asset", type = SQLColumnType.TEXT)
	@JSONField(name = "asset")
	String asset;

	@SQLColumn(name = "industry", type = SQLColumnType.TEXT)
	@JSONField(name = "industry")
	String industry;

	/**
	 * professionName and professionParentName hold a profession and its parent's name, both in
	 * JSON and SQL.
	 */
	@SQLColumn(name = "profession_name", type = SQLColumnType.TEXT)
	@JSONField(name = "professionName")
	String professionName;

	@SQLColumn(name = "profession_parent_name", type = SQLColumnType.TEXT)
	@JSONField(name = "professionParentName")
	String professionParentName;

	@SQLColumn(name = "job", type = SQLColumnType.TEXT)
	@JSONField(name = "job")
	String job;

	@SQLColumn(name = "company", type = SQLColumnType.TEXT)
	@JSONField(name = "company")
	String company;

	@SQLColumn(name = "school", type = SQLColumnType.TEXT)
	@JSONField(name = "school")
	String school;

	@SQLColumn(name = "live_city", type = SQLColumnType.TEXT)
	@JSONField(name = "liveCity")
	String liveCity;

	@SQLColumn(name = "native_place", type = SQLColumnType.TEXT)
	@JSONField(name = "nativePlace")
	String nativePlace;

	@SQLColumn(name = "nationality", type = SQLColumnType.TEXT)
	@JSONField(name = "nationality")
	String nationality;

	@SQLColumn(name = "marital_status", type = SQLColumnType.TEXT)
	@JSONField(name = "maritalStatus")
	String maritalStatus;

	@SQLColumn(name = "house_status", type = SQLColumnType.TEXT)
	@JSONField(name = "houseStatus")
	String houseStatus;

	@SQLColumn(name = "car_status", type = SQLColumnType.TEXT)
	@JSONField(name = "carStatus")
	String carStatus;

	@SQLColumn(name = "family", type = SQLColumnType.TEXT)
	@JSONField(name = "family")
	String family;

	@SQLColumn(name = "constellation", type = SQLColumnType.TEXT)
	@JSONField(name = "constellation")
	String constellation;

	/** 个性签名 */
	@SQLColumn(name = "person_sign", type = SQLColumnType.TEXT)
	@JSONField(name = "characteristicSignature")
	String personSign;

	/**
	 * vcr is stored in both SQL and JSON, while the files in listVCR are carried by neither.
	 */
	@SQLColumn(name = "vcr", type = SQLColumnType.TEXT)
	@JSONField(name = "vcr")
	String vcr;

	/** 审核状态, "通过" when the profile is approved */
	@SQLColumn(name = "check_status", type = SQLColumnType.TEXT)
	@JSONField(name = "checkStatus")
	String checkStatus;

	/** 身份证认证 1 = verified */
	@SQLColumn(name = "check_idcard", type = SQLColumnType.INTEGER)
	@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
	Integer checkIDCard;

	/** 工作认证 1 = verified */
	@SQLColumn(name = "check_job", type = SQLColumnType.INTEGER)
	@JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER)
	Integer checkJob;

	/**
	 * These four checks have no JSON or SQL binding: they are set only through their setters and
	 * carried only by Java serialization and the Parcel.
	 */
	Integer checkAsset;
	Integer checkMarriage;
	Integer checkEducation;
	Integer checkVideo;

	/**
	 * Bound to JSON but with no column annotation; isVip() maps null to false.
	 */
	@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
	Boolean isVip;

	@SQLColumn(name = "vip_level", type = SQLColumnType.INTEGER)
	@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
	Integer vipLevel;

	/**
	 * level is bound to JSON only, whereas vipLevel beside it is both a JSON field and a column.
	 */
	@JSONField(name = "level", type = JSONField.TYPE_INTEGER)
	Integer level;

	/** 关注状态 0 = not followed, 1 = followed, 2 = mutual */
	@JSONField(name = "hadSubcribe", type = JSONField.TYPE_INTEGER)
	Integer attentionType;

	/** "1" = in my blacklist */
	String blacklistType;
	String meetableType;
	/** the viewer's face score for this person (0 or null = not rated) */
	Integer faceScore;
	/**
	 * services and hadStick are plain booleans that default to false; they are set only through
	 * setters and written to the Parcel as 1 or 0.
	 */
	boolean services;
	boolean hadStick;

	/**
	 * transient keeps vip out of Java serialization and the annotation keeps it out of JSON, and
	 * the Parcel does not carry it either, so a copy made in any of these ways has vip null.
	 */
	@JSONField(serialize = false)
	transient Vip vip;

	/**
	 * The lists are excluded from JSON and filled by callers; the Parcel carries the string lists
	 * but not listInterestNode, while Java serialization carries all of them.
	 */
	@JSONField(serialize = false)
	ArrayList<String> listPicture = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<InterestNode> listInterestNode = new ArrayList<InterestNode>();
	@JSONField(serialize = false)
	ArrayList<String> listIDCard = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<String> listJob = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<String> listAsset = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<String> listMarriage = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<String> listEducation = new ArrayList<String>();
	@JSONField(serialize = false)
	ArrayList<String> listVCR = new ArrayList<String>();

	public Person() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Holds the same JSON id as getId; only setUserId or the stored column can make the two
	 * differ.
	 */
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSex() {
		return sex;
	}

	public boolean isLady() {
		// A null sex gives false, because the constant is the receiver of equals.
		return SEX_LADY.equals(sex);
	}

	/** 称呼: surname + 小姐 for women, otherwise surname + 先生 */
	public String getSexCall() {
		// For lastName "王" this gives "王小姐" when isLady and otherwise "王先生", so a person whose sex
		// is unknown gets the 先生 form.
		return isLady() ? String.format("%1$s小姐", lastName) : String.format("%1$s先生", lastName);
	}

	public Integer getAge() {
		return age;
	}

	public Long getBirthday() {
		return birthday;
	}

	public Integer getHeight() {
		return height;
	}

	public Integer getWeight() {
		return weight;
	}

	public String getEducation() {
		return education;
	}

	public String getAsset() {
		return asset;
	}

	public String getIndustry() {
		return industry;
	}

	public String getProfessionName() {
		return professionName;
	}

	public String getProfessionParentName() {
		return professionParentName;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getLiveCity() {
		return liveCity;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public String getNationality() {
		return nationality;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public String getHouseStatus() {
		return houseStatus;
	}

	public String getCarStatus() {
		return carStatus;
	}

	public String getFamily() {
		return family;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getPersonSign() {
		return personSign;
	}

	public String getVcr() {
		return vcr;
	}

	public void setVcr(String vcr) {
		this.vcr = vcr;
	}

	/**
	 * Raw text; compare it with CHECK_STATUS_PASS to test approval.
	 */
	public String getCheckStatus() {
		return checkStatus;
	}

	public Integer getCheckIDCard() {
		return checkIDCard;
	}

	public void setCheckIDCard(Integer checkIDCard) {
		this.checkIDCard = checkIDCard;
	}

	public Integer getCheckJob() {
		return checkJob;
	}

	public void setCheckJob(Integer checkJob) {
		this.checkJob = checkJob;
	}

	public void setCheckAsset(Integer checkAsset) {
		this.checkAsset = checkAsset;
	}

	public void setCheckMarriage(Integer checkMarriage) {
		this.checkMarriage = checkMarriage;
	}

	public void setCheckEducation(Integer checkEducation) {
		this.checkEducation = checkEducation;
	}

	public void setCheckVideo(Integer checkVideo) {
		this.checkVideo = checkVideo;
	}

	/** 身份证已认证 (only 1 counts) */
	public boolean verifyedIdCard() {
		return checkIDCard != null && checkIDCard == 1;
	}

	/** 工作已认证 (only 1 counts) */
	public boolean verifyedJob() {
		return checkJob != null && checkJob == 1;
	}

	public boolean isVip() {
		// Maps null, as left when the JSON lacks isVip, to false.
		return isVip == null ? false : isVip;
	}

	/**
	 * Overloads setVip(Vip); a call with a literal null resolves to setVip(Vip), because a boolean
	 * cannot be null.
	 */
	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	/**
	 * Null unless setVip(Vip) was called on this instance, because vip survives none of the copy
	 * paths.
	 */
	public Vip getVip() {
		return vip;
	}

	public void setVip(Vip vip) {
		this.vip = vip;
	}

	public Integer getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(Integer vipLevel) {
		this.vipLevel = vipLevel;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getAttentionType() {
		return attentionType;
	}

	public void setAttentionType(Integer attentionType) {
		this.attentionType = attentionType;
	}

	/** 1 (followed) and 2 (mutual) count as followed */
	public boolean isAttentionPerson() {
		return attentionType != null && (attentionType == 1 || attentionType == 2);
	}

	/**
	 * Label from isAttentionPerson: "已关注" for 1 or 2, and "关注" for 0, null or any other value.
	 */
	public String getAttentionTypeName() {
		return isAttentionPerson() ? "已关注" : "关注";
	}

	public String getBlacklistType() {
		return blacklistType;
	}

	public void setBlacklistType(String blacklistType) {
		this.blacklistType = blacklistType;
	}

	public void setMeetableType(String meetableType) {
		this.meetableType = meetableType;
	}

	public Integer getFaceScore() {
		return faceScore;
	}

	public void setFaceScore(Integer faceScore) {
		this.faceScore = faceScore;
	}

	/** 还没有评价颜值 */
	public boolean unEvaluateFaceScore() {
		return faceScore == null || faceScore == 0;
	}

	public boolean isServices() {
		return services;
	}

	public void setServices(boolean services) {
		this.services = services;
	}

	/**
	 * Returns false until setHadStick(true) is called; the flag has no JSON or SQL binding.
	 */
	public boolean getHadStick() {
		return hadStick;
	}

	public void setHadStick(boolean hadStick) {
		this.hadStick = hadStick;
	}

	/**
	 * Each list getter returns the field itself, not a copy, so callers fill or clear these lists
	 * in place.
	 */
	public List<String> getListPicture() {
		return listPicture;
	}

	public List<InterestNode> getListInterestNode() {
		return listInterestNode;
	}

	public List<String> getListIDCard() {
		return listIDCard;
	}

	public List<String> getListJob() {
		return listJob;
	}

	public List<String> getListAsset() {
		return listAsset;
	}

	public List<String> getListMarriage() {
		return listMarriage;
	}

	public List<String> getListEducation() {
		return listEducation;
	}

	public List<String> getListVCR() {
		return listVCR;
	}

	// //////////////////////Parcelable///////////////////////////

	public static final Creator<Person> CREATOR = new Creator<Person>() {
		@Override
		public Person createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor so the read order is kept in one place.
			return new Person(in);
		}

		// Array factory that the Parcelable contract requires for typed arrays.
		@Override
		public Person[] newArray(int size) {
			return new Person[size];
		}
	};

	/** Reads back in the order writeToParcel writes. The vip object and interest nodes are not carried. */
	protected Person(Parcel in) {
		// Boxed fields use readValue with a null class loader, which is enough for Integer, Long
		// and Boolean, and each comes back null when it was written as null.
		id = (Integer) in.readValue(null);
		userId = (Integer) in.readValue(null);
		phoneNumber = in.readString();
		userNo = in.readString();
		name = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		header = in.readString();
		picture = in.readString();
		sex = in.readString();
		age = (Integer) in.readValue(null);
		birthday = (Long) in.readValue(null);
		height = (Integer) in.readValue(null);
		weight = (Integer) in.readValue(null);
		education = in.readString();
		asset = in.readString();
		industry = in.readString();
		professionName = in.readString();
		professionParentName = in.readString();
		job = in.readString();
		company = in.readString();
		school = in.readString();
		liveCity = in.readString();
		nativePlace = in.readString();
		nationality = in.readString();
		maritalStatus = in.readString();
		houseStatus = in.readString();
		carStatus = in.readString();
		family = in.readString();
		constellation = in.readString();
		personSign = in.readString();
		vcr = in.readString();
		checkStatus = in.readString();
		checkIDCard = (Integer) in.readValue(null);
		checkJob = (Integer) in.readValue(null);
		checkAsset = (Integer) in.readValue(null);
		checkMarriage = (Integer) in.readValue(null);
		checkEducation = (Integer) in.readValue(null);
		checkVideo = (Integer) in.readValue(null);
		isVip = (Boolean) in.readValue(null);
		vipLevel = (Integer) in.readValue(null);
		level = (Integer) in.readValue(null);
		attentionType = (Integer) in.readValue(null);
		blacklistType = in.readString();
		meetableType = in.readString();
		faceScore = (Integer) in.readValue(null);
		// Booleans travel as ints: exactly 1 means true, matching the 1 or 0 that writeToParcel
		// writes.
		services = in.readInt() == 1;
		hadStick = in.readInt() == 1;
		// Fills the empty lists that the field initializers already created, in the same order
		// they are written.
		in.readStringList(listPicture);
		in.readStringList(listIDCard);
		in.readStringList(listJob);
		in.readStringList(listAsset);
		in.readStringList(listMarriage);
		in.readStringList(listEducation);
		in.readStringList(listVCR);
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor field by field, so a new field must be added
	 * at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue on the boxed fields records null separately, so a null age or id stays null
		// after reading instead of becoming 0.
		dest.writeValue(id);
		dest.writeValue(userId);
		dest.writeString(phoneNumber);
		dest.writeString(userNo);
		dest.writeString(name);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(header);
		dest.writeString(picture);
		dest.writeString(sex);
		dest.writeValue(age);
		dest.writeValue(birthday);
		dest.writeValue(height);
		dest.writeValue(weight);
		dest.writeString(education);
		dest.writeString(asset);
		dest.writeString(industry);
		dest.writeString(professionName);
		dest.writeString(professionParentName);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(school);
		dest.writeString(liveCity);
		dest.writeString(nativePlace);
		dest.writeString(nationality);
		dest.writeString(maritalStatus);
		dest.writeString(houseStatus);
		dest.writeString(carStatus);
		dest.writeString(family);
		dest.writeString(constellation);
		dest.writeString(personSign);
		dest.writeString(vcr);
		dest.writeString(checkStatus);
		dest.writeValue(checkIDCard);
		dest.writeValue(checkJob);
		dest.writeValue(checkAsset);
		dest.writeValue(checkMarriage);
		dest.writeValue(checkEducation);
		dest.writeValue(checkVideo);
		dest.writeValue(isVip);
		dest.writeValue(vipLevel);
		dest.writeValue(level);
		dest.writeValue(attentionType);
		dest.writeString(blacklistType);
		dest.writeString(meetableType);
		dest.writeValue(faceScore);
		dest.writeInt(services ? 1 : 0);
		dest.writeInt(hadStick ? 1 : 0);
		// listInterestNode is left out here and in the constructor, so a parcelled copy has an
		// empty interest list.
		dest.writeStringList(listPicture);
		dest.writeStringList(listIDCard);
		dest.writeStringList(listJob);
		dest.writeStringList(listAsset);
		dest.writeStringList(listMarriage);
		dest.writeStringList(listEducation);
		dest.writeStringList(listVCR);
	}
}
