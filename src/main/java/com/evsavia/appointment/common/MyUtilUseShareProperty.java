/*
 * Wraps the app's shared-property store with typed accessors for login state, per-version
 * initialisation flags, push binding id, ad data, badge count, phone verification, cover masks,
 * new-message tips, daily first-open checks, per-conversation alarms and search history. Most
 * accessors build a key from a fixed prefix plus a suffix such as a phone number, version code or
 * tip name, then pass it to the inherited get/set value methods. New-message tips keep two pieces
 * of state that must change together: a count for each tip and one combined string of "$name#"
 * tokens. The held UtilEnvironment supplies the version code and name used in keys.
 */
package com.evsavia.appointment.common;

import android.app.Application;
import android.content.Context;

import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;

@Singleton
public class MyUtilUseShareProperty extends UtilUseShareProperty{
	
	public final static String LOGIN = "com.gmdate.appointment.common.LOGIN";
	
	public final static String WELLCOM = "com.gmdate.appointment.WELLCOM";
	
	public final static String GETUI_BINDED_ID = "com.gmdate.appointment.common.GETUI_BINDED_ID";
	
	public final static String LOGIN_ACCOUNT_ID = "com.gmdate.appointment.common.LOGIN_ACCOUNT_ID";

	public final static String PERSON_AD = "com.gmdate.appointment.common.PERSON_AD";

	public final static String BADGE = "com.gmdate.appointment.BADGE";
	
	public final static String VERIFICATION = "com.gmdate.appointment.common.VERIFICATION";
	
	public final static String COVER_MASK = "com.gmdate.appointment.common.COVER_MASK";
	
	public final static String TODAY_FIRST_OPEN = "com.gmdate.appointment.common.TODAY_FIRST_OPEN";
	
	public final static String ALARM = "com.gmdate.appointment.common.ALARM";
	
	public final static String SEARCH_RECORD = "com.gmdate.appointment.common.SEARCH_RECORD";
	
	public final static String ALARM_NOTIFICATION_TYPE_CHAT_SINGLE = "com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_CHAT_SINGLE";
	
	public final static String ALARM_NOTIFICATION_TYPE_VISITOR = "com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_VISITOR";
	
	public final static String ALARM_NOTIFICATION_TYPE_REPLY = "com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_REPLY";
	
	public final static String ALARM_NOTIFICATION_TYPE_SUPPORT = "com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_SUPPORT";
	
	/**
	 * 新消息提示的键
	 */
	public static final String PATTERN_NEWTIP_KEYS = "^(activity|exchange|choose|myAuthentication|mySignUp|myChange|diamondRecord|base|visitor|momentMessage|topicMessage|giftMessage|commentReply|myDynamics|beFocus|couponTicket|admissionTicket|collectMe)$";
	
    /**
     * Source of the current version code and version name. Per-version keys change when either of
     * them changes.
     */
    UtilEnvironment mUtilEnvironment;
	
	/**
	 * Constructor used by dependency injection. It reuses the shared UtilEnvironment instead of
	 * building a new one.
	 */
	@Inject
	public MyUtilUseShareProperty(Application context, UtilEnvironment mFrameworkUtilEnvironment) {
		super(context);
		
		this.mUtilEnvironment = mFrameworkUtilEnvironment;
	}
	
	/**
	 * For callers outside injection. It builds its own UtilEnvironment from the given context.
	 */
	public MyUtilUseShareProperty(Context context){
		super(context);
		
		mUtilEnvironment = new UtilEnvironment(context);
	}
	
	/**
	 * 获取当前已经登录的用户编号
	 * @return 已经登录的帐号
	 */
	public Integer getCurrentLoginedAccountId() {
		return getIntValue(LOGIN_ACCOUNT_ID);
	}
	
	/**
	 * 保存当前已经登录的用户编号
	 * @param accountId 已经登录的用户编号
	 * @return 是否保存成功
	 */
	public boolean setCurrentLoginedAccountId(Integer accountId) {
		return setIntValue(accountId, LOGIN_ACCOUNT_ID);
	}
	
	/**
	 * 通过手机号是否已经登录
	 * @param accountPhone 手机号
	 * @return 是否已经登录
	 */
	public boolean isLogined(String accountPhone) {
		// The login flag is stored under LOGIN plus "_" plus the phone number. Initialisation
		// flags use the same LOGIN prefix with a version code as the suffix.
		return getBooleanValue(String.format(MyUtilUseShareProperty.LOGIN + "_%1$s", accountPhone));
	}
	
	/**
	 * 设置当前用户的登录状态
	 * @param accountPhone 用户帐号
	 * @param isLogin 用户帐号登录成功
	 */
	public void setLoginStatus(String accountPhone, boolean isLogin){
		setBooleanValue(isLogin, String.format(MyUtilUseShareProperty.LOGIN + "_%1$s", accountPhone));
	}
	
	/**
	 * 是否显示欢迎页面
	 * @param versionCode 版本号
	 * @return 是否显示欢迎页面
	 */
	public boolean showWellcomPage(int versionCode){
		// Reads the same key that setInitApplication writes, so after setInitApplication(v) this
		// returns false for v.
		boolean isInit = getBooleanValue(String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode));
		return !isInit;
	}
	
	/**
	 * 标识客户端已经初始化过了
	 */
	@Override
	public void setInitApplication() {
		int versionCode = this.mUtilEnvironment.getCurrentVersionCode();
		setBooleanValue(true, String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode));
	}
	
	/**
	 * 标识客户端已经初始化过了
	 * @param versionCode 版本号
	 */
	@Override
	public void setInitApplication(int versionCode) {
		setBooleanValue(true, String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode));
	}
	
	/**
	 * 是否客户端已经初始化过了
	 * @param versionCode 版本号
	 */
	@Override
	public boolean isInitApplication(int versionCode) {
		return getBooleanValue(String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode));
	}

	/**
	 * 标识客户端是否重新安装过
	 */
	@Override
	public boolean isReInstalledApplication() {
		boolean result = true;
		int versionCode = this.mUtilEnvironment.getCurrentVersionCode();
		// Walks down from the current version code, checking each initialisation flag. For
		// example, 10003 checks 10003, 10002 and 10001 and stops before 10000. A code of 10000 or
		// less checks nothing and returns false.
		while (versionCode > 10000) {
			if (getBooleanValue(String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode--))) {
				//只要历史任意版本曾经初始化过，都返回true
				return result;
			}
		}
		return !result;
	}
	
	/**
	 * 是否客户端已经初始化过了
	 */
	@Override
	public boolean isInitApplication() {
		int versionCode = this.mUtilEnvironment.getCurrentVersionCode();
		return getBooleanValue(String.format(MyUtilUseShareProperty.LOGIN + "_%1$d", versionCode));
	}
	
	/**
	 * 从共享属性中获取绑定的推送编号
	 */
	public int getGeTuiBindedUserId(){
		return getIntValue(GETUI_BINDED_ID);
	}
	
	/**
	 * 推送编号设置
	 */
	public boolean setGeTuiBindedUserId(Integer accountId){
		return setIntValue(accountId, GETUI_BINDED_ID);
	}
	
	/**
	 * 获取最新的个人广告(无分页数据)
	 */
	public String getPersonAD(){
		return getStringValue(PERSON_AD);
	}
	
	/**
	 * 设置个人广告数据
	 */
	public boolean setPersonAD(String jsonArrayString){
		return setStringValue(jsonArrayString, PERSON_AD);
	}
	
	public int getBadgeCount(){
		return getIntValue(BADGE);
	}
	
	public boolean setBadgeCount(int value){
		return setIntValue(value, BADGE);
	}
	
	public boolean isPhoneNumberVerifyed(String accountPhone){
		return getBooleanValue(String.format(MyUtilUseShareProperty.VERIFICATION + "_%1$s", accountPhone));
	}
	
	public void setPhoneNumberVerifyed(String accountPhone,boolean verification){
		setBooleanValue(verification, String.format(MyUtilUseShareProperty.VERIFICATION + "_%1$s", accountPhone));
	}
	
	/**
	 * 是否显示cover mask
	 * @param key
	 */
	public boolean isShowCoverMask(String key){
		// The key includes the version name, so the mask is shown again after the version name
		// changes. It stays shown until setupShowCoverMask is called with the same key.
		return !getBooleanValue(String.format("%1$s_%2$s_%3$s", MyUtilUseShareProperty.COVER_MASK, mUtilEnvironment.getCurrentVersionName(), key));
	}
	
	/**
	 * 显示cover mask
	 * @param key
	 */
	public void setupShowCoverMask(String key){
		setBooleanValue(true, String.format("%1$s_%2$s_%3$s", MyUtilUseShareProperty.COVER_MASK, mUtilEnvironment.getCurrentVersionName(), key));
	}
	
	// 新消息提示start：
	public boolean hasNewtip(){
		// Only looks at the combined token string, not at the per-tip counts.
		String newTip = getStringValue("com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		return newTip != null && !"".equals(newTip);
	}
	
	/**
	 * Takes tip names separated by "|", such as "visitor|beFocus". It returns true as soon as any
	 * one of them has a positive count, and false for null or empty input.
	 */
	public boolean hasNewtipCollection(String newtipKeyArray){
		boolean result = false;
		
		if(newtipKeyArray != null && !"".equals(newtipKeyArray)){
			String[] keya = newtipKeyArray.split(Pattern.quote("|"));
			
			for(String key : keya){
				if(this.hasNewtip(key)){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 是否有新提示
	 * @param newtipKey
	 */
	public boolean hasNewtip(String newtipKey){
		return getIntValue(getNewtipKey(newtipKey)) > 0;
	}
	
	/**
	 * 设置新提示
	 * @param newtipKey
	 */
	public void setNewtip(String newtipKey, Integer count){
		String newTips = getStringValue("com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		
		// Tokens are wrapped as "$name#" so names match whole, giving a combined string such as
		// "$visitor#$beFocus#". A token is appended only when it is not already there.
		String key = String.format("$%1$s#", newtipKey);
		if(newTips == null){
			setStringValue(key, "com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		}else if(newTips.indexOf(key) < 0){
			setStringValue(newTips + key, "com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		}
		
		// A null count is stored as 0. The token above is still registered in that case.
		setIntValue(count == null ? 0 : count, getNewtipKey(newtipKey));
	}
	
	/**
	 * 清除新提示
	 * @param newtipKey
	 */
	public void cleanNewTip(String newtipKey){
		String newTips = getStringValue("com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		
		// Removes the token from the combined string, if present, and always zeroes that tip's
		// count.
		String key = String.format("$%1$s#", newtipKey);
		if(newTips != null && newTips.indexOf(key) > -1){
			setStringValue(newTips.replace(key, ""), "com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
		}
		
		setIntValue(0, getNewtipKey(newtipKey));
	}
	
	/**
	 * 清除所有新提示
	 */
	public void cleanNewTip(){
		// Strips the two-character "^(" and ")$" from the pattern; changing those anchors breaks
		// this list. Counts are zeroed and the combined tip string is emptied.
		String keys = MyUtilUseShareProperty.PATTERN_NEWTIP_KEYS.substring(2, MyUtilUseShareProperty.PATTERN_NEWTIP_KEYS.length()-2);
		String[] keya = keys.split(Pattern.quote("|"));
		for(String key : keya){
			setIntValue(0, getNewtipKey(key));
		}
		setStringValue("", "com.gmdate.appointment.common.NEW_TIP_ALL_TIPS");
	}
	
	/**
	 * Builds the per-tip count key, for example "visitor" becomes the NEW_TIP_ prefix followed by
	 * "visitor".
	 */
	public String getNewtipKey(String newtipKey){
		return String.format("com.gmdate.appointment.common.NEW_TIP_%1$s", newtipKey);
	}
	
	public boolean containNewtipPreferenceKey(String pattern, String unionKey){
		boolean result = false;
		if(unionKey != null){
			String key = getNewtipKey(unionKey);
			if(key != null){
				// Plain substring test on the prefixed key, not a regex match against the pattern.
				result = pattern.contains(key);
			}
		}
		return result;
	}
	
	public String getChangedNewtip(String sharedNewtipKey){
		String result = null;
		
		// Splitting a full count key on its leading prefix gives ["", name]. For example, a key
		// ending in NEW_TIP_visitor yields "visitor", which passes the whitelist. The combined key
		// gives "ALL_TIPS", which fails it, so the result is null. Keys without the prefix split
		// into one element and also give null.
		Pattern p = Pattern.compile("^com.gmdate.appointment.common.NEW_TIP_");
		String[] keys = p.split(sharedNewtipKey);
		
		if(keys != null && keys.length >= 2){
			String key = keys[1];
			Pattern ppt = Pattern.compile(MyUtilUseShareProperty.PATTERN_NEWTIP_KEYS);
			Matcher matcher = ppt.matcher(key);
			if(matcher.matches()){
				result = key;
			}
		}
		
		return result;
	}
	
	/**
	 * 首次调用时(<b>getLongValue(MyUtilUseShareProperty.TODAY_FIRST_OPEN) = Long.MIN_VALUE</b>)存储当前时间并返回true；
	 * 否则更新存储的时间，与上次打开不是同一天时返回true
	 */
	public boolean isTodayFirstOpen(){
		boolean result = true;
		
		long date = getLongValue(MyUtilUseShareProperty.TODAY_FIRST_OPEN);
		if(Long.MIN_VALUE == date){
			setLongValue(System.currentTimeMillis(), MyUtilUseShareProperty.TODAY_FIRST_OPEN);
		}else{
			// Year, month and day are compared, so opens on the 5th of one month and the 5th
			// of the next return true.
			String day = new MyUtilDateTime().formatDate("%1$tY%1$tm%1$td", date);
			String day1 = new MyUtilDateTime().formatDate("%1$tY%1$tm%1$td", new Date());
			// The stored time is read before this write. Because each call overwrites it, the
			// comparison is against the previous open, not the first open of the day.
			setLongValue(System.currentTimeMillis(), MyUtilUseShareProperty.TODAY_FIRST_OPEN);
			
			// Both strings are eight digits, year then month then day, so equal strings mean the
			// same calendar day.
			result = !day.equals(day1);
		}
		
		return result;
	}

	public boolean containNewtipKey(String pattern, String shareKey){
		if(shareKey == null)
			return false;
		
		// Plain substring test; a null shareKey gives false.
		return pattern.contains(shareKey);
	}
	//新消息提示end....
	
	/**
	 * 是否警告,shareKeyType为单聊用户编号；点赞，对方账户编号；留言，对方账户编号；
	 * @param shareKeyType
	 */
	public boolean isNotificationAlarm(String shareKeyType){
		// Reads the preferences directly with a default of true, so alarms are on for any
		// conversation that has never been set.
		return preferences.getBoolean(String.format(MyUtilUseShareProperty.ALARM + "_%1$s", shareKeyType), true);
	}
	
	/**
	 * 设置警告,shareKeyType为单聊用户编号；点赞，对方账户编号；留言，对方账户编号；
	 * @param shareKeyType
	 */
	public boolean setNotificationAlarm(String shareKeyType, boolean isAlarm){
		return setBooleanValue(isAlarm, String.format(MyUtilUseShareProperty.ALARM + "_%1$s", shareKeyType));
	}

	/**
	 * 获取搜索记录
	 */
	public JSONArray getSearchRecord(){
		String jas = getStringValue(MyUtilUseShareProperty.SEARCH_RECORD);

		// Stays null when the stored value is missing, empty or not valid JSON. Callers must
		// handle null.
		JSONArray array = null;
		if(jas != null && !"".equals(jas)){
			try {
				array = new JSONArray(jas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return array;
	}
	
	public void saveSearchRecord(JSONArray data){
		// A null or empty array is stored as "", which getSearchRecord then reads back as null.
		if(data != null && data.length() >= 1){
			setStringValue(data.toString(), MyUtilUseShareProperty.SEARCH_RECORD);
		}else{
			setStringValue("", MyUtilUseShareProperty.SEARCH_RECORD);
		}
	}

}
