/*
 * Static helpers that each report a single occurrence of one fixed Umeng event id through
 * MobclickAgent.onEvent, using the caller's context. The methods differ only in their id string,
 * so renaming an id sends the counts to a different event.
 */
package com.evsavia.appointment.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟数据统计
 */
public class UtilUMAnalytics {
	
	/**
	 * 点赞
	 */
	public static void onEventSupport(Context context){
		MobclickAgent.onEvent(context ,"event_dz"); 
	}
	
	/**
	 * 关注首页
	 */
	public static void onEventAttentionMain(Context context){
		MobclickAgent.onEvent(context ,"event_gz"); 
	}
	
	/**
	 * 个人资料
	 */
	public static void onEventPersonInformation(Context context){
		MobclickAgent.onEvent(context ,"event_llyh"); 
	}
	
	/**
	 * 新发布动态
	 */
	public static void onEventFellingPublic(Context context){
		MobclickAgent.onEvent(context ,"event_newdt"); 
	}
	
	/**
	 * 新评论动态
	 */
	public static void onEventFellingComment(Context context){
		MobclickAgent.onEvent(context ,"event_pl"); 
	}
	
	/**
	 * 私信沟通
	 */
	public static void onEventChat(Context context){
		MobclickAgent.onEvent(context ,"event_sx"); 
	}
	
	/**
	 * 关注其它人 
	 */
	public static void onEventAttentionPerson(Context context){
		MobclickAgent.onEvent(context ,"event_yhgz"); 
	}
	/**
	 * 发红包
	 */
	public static void onEventLuckyMoney(Context context){
		MobclickAgent.onEvent(context ,"event_redbag"); 
	}
	/**
	 * 交换名片
	 */
	public static void onEventBusinessCard(Context context){
		MobclickAgent.onEvent(context ,"event_businesscard"); 
	}


}
