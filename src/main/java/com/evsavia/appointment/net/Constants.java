/*
 * Gathers the server base addresses and ports, which request classes join as SERVER:PORT followed
 * by a path, along with the string codes for pay types, discount types and payment status. All
 * members are static, so no instance is needed.
 */
package com.evsavia.appointment.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Constants { 
	public final static String SERVER = "https://ws.server.example";
	
	public final static String SERVER_DOCUMENT = "https://admin.server.example";
	public final static String PORT_DOCUMENT = "8446";
	
	public final static String SERVER_DOCUMENT_H5 = "http://h5.server.example";
	public final static String PORT_DOCUMENT_H5 = "80";
	
	public final static String PORT = "8443";

	/**
	 * Delegates to the platform's default hostname verifier.
	 */
	public static final HostnameVerifier  DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	public static class Unionpay{
		/**
		 * Read once when the nested class is first loaded, and a system property overrides the
		 * built-in default. Neither field is final, so code may reassign them at run time.
		 */
		public static String TN_URL_01=System.getProperty("unionpay.tn.url", "http://203.0.113.10:8080/sim/gettn");
		public static String MODE="00";//"00代表正式,01代表测试"
	}
	
	
	/** 微信支付 */
	public final static String PAY_TYPE_WEIXIN = "WEIXIN_PAY";
	/** 银联支付 */
	public final static String PAY_TYPE_UNIONPAY = "UNION_PAY";
	/** 支付宝支付 */
	public final static String PAY_TYPE_ALIPAY = "ALI_PAY";
	/** 钻石支付 */
	public final static String PAY_TYPE_DIAMOND = "DIAMOND_PAY";
	/** 现金券支付 */
	public final static String PAY_TYPE_LUCKYMONEY = "RED_PACKET_PAY";
	/**未知支付类型*/
	public final static String PAY_TYPE_UNKONW = "UNKONW";
	
	
	/**
	 * 优惠类型 CASH 现金券 ACTIVITY 活动券
	 */
	public static final String DESCOUNT_TYPE_CASH = "CASH";
	public static final String DESCOUNT_TYPE_PARTY = "ACTIVITY";
	
	/**
	 * 支付成功 状态
	 */
	public static final String PAY_STATUS_PAYED = "PAID";
	public static final String PAY_STATUS_UNPAY = "NONPAYMENT";
}
