package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * These are comment, moment, VIP, share and picture calls. The class can be built from an activity
 * or from the Application.
 */
public class RequestComment extends BaseRequest {
	public RequestComment(BaseActivity activity) {
		super(activity);
	}

	/**
	 * This constructor allows the calls to be made where only the Application is available and
	 * there is no activity.
	 */
	public RequestComment(Application application) {
		super(application);
	}

	/**
	 * 获取评论详情
	 * 
	 * @param uid
	 *            用户Id
	 * @param page
	 *            当前页数
	 * @param pageSize
	 *            每页数据数
	 * @param type
	 *            评论类型
	 * @param id
	 *            评论对象id
	 * @return 评论详情
	 * 
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/comment/list.do", method = "POST")
	public HttpResponse getAllComment(Integer uid, int page, int pageSize,
			String type, Integer id) throws HttpException,
			HttpNetworkException {
		// The viewer is sent as "myUserId" here. getAllMyComment sends its user as "userId".
		HttpParam userId = new HttpParam("myUserId", uid);
		HttpParam pageable = new HttpParam("page", page);
		HttpParam limit = new HttpParam("pageSize", pageSize);
		HttpParam stype = new HttpParam("type", type);
		HttpParam targetId = new HttpParam("targetId", id);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId, pageable,
				limit, stype, targetId));
	}

	/**
	 * 评论
	 * 
	 * @param fromId
	 *            评论人id
	 * @param toId
	 *            被评论人id
	 * @param comment
	 *            评论内容
	 * @param targetId
	 *            评论对象id
	 * @param type
	 *            评论类型
	 * @param commentId
	 *            回复的评论id，可为空
	 * @return 评论后信息
	 * 
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/comment/insert.do", method = "POST")
	public HttpResponse comment(Integer fromId, Integer toId, String comment,
			Integer targetId, String type, Integer commentId)
			throws HttpException, HttpNetworkException {
		// A list is used so that "commentId" is appended only for a reply. A null commentId sends
		// the comment without that key.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("fromUid", fromId));
		params.add(new HttpParam("toUid", toId));
		params.add(new HttpParam("content", comment));
		params.add(new HttpParam("type", type));
		params.add(new HttpParam("targetId", targetId));
		if (commentId != null) {
			params.add(new HttpParam("commentId", commentId));
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 获取个人的动态
	 * 
	 * @param uid
	 *            用户id
	 * @param juid
	 *            查看的用户id
	 * @param name
	 *            比较状态
	 * @param time
	 *            当前动态时间，可为空
	 * @return 动态信息
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getMomentDetailList.do", method = "POST")
	public HttpResponse getPersonFelling(Integer uid, Integer juid,
			String name, Long time) throws HttpException, HttpNetworkException {
		// Both user ids are always sent, and "myUserId" and "userId" are different keys.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("myUserId", uid));
		params.add(new HttpParam("userId", juid));
		params.add(new HttpParam("compareStatus", name));
		// A null time leaves the "currentMomentTime" key out of the body.
		if (time != null) {
			params.add(new HttpParam("currentMomentTime", time));
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 获取所有回复我的评论
	 * 
	 * @param uid
	 *            用户ID
	 * @param page
	 *            当前页面
	 * @param pageSize
	 *            每页个数
	 * @return 评论消息
	 * 
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/comment/replyMeList.do", method = "POST")
	public HttpResponse getAllMyComment(Integer uid, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam pageable = new HttpParam("page", page);
		HttpParam limit = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId, pageable,
				limit));
	}

	/**
	 * vip获取特权
	 * 
	 * @param vipId
	 *            当前vipId
	 * @return VIP信息
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getVipDiscretionById(String vipId) throws HttpException,
			HttpNetworkException {
		// The VIP id becomes a path segment of a GET with no body. A null id is requested as
		// "null".
		String url = String.format(
				"%1$s:%2$s/edate_ws/vip/getVipInfoById/%3$s.do",
				"https://api.example", "8443", vipId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 打开应用
	 * 
	 * @param uid
	 *            用户id
	 * @return HttpResponse
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/comment/replyMeList.do", method = "POST")
	public HttpResponse openApplication(Integer uid)
			throws HttpException, HttpNetworkException {
		// Only the user id is sent. There is no paging or type key.
		HttpParam userId = new HttpParam("userId", uid);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId));
	}

	/**
	 * 获取初始化广告图
	 * 
	 * @return 初始化广告图的URL
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getInitializingADImage() throws HttpException,
			HttpNetworkException {
		// This format has only host and port placeholders, because the path takes no argument.
		String url = String.format(
				"%1$s:%2$s/edate_ws/focusPicture/getLatestFocusPicture.do",
				"https://api.example", "8443");
		// The parsed response is returned unchanged.
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取vip分享
	 * 
	 * @param uid
	 *            用户id，可为空
	 * @return vip分享
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/share/getShare.do", method = "POST")
	public HttpResponse getShareVip(Integer uid) throws HttpException,
			HttpNetworkException {
		// The userId parameter is always built but is sent only when uid is non-null. The "type"
		// value "vip" is sent in both branches.
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam type = new HttpParam("type", "vip");
		if (uid != null) {
			return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId, type));
		} else {
			return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(type));
		}
	}

	/**
	 * 获取Banner广告图
	 * 
	 * @return 广告图的URL
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getTopBannerImage() throws HttpException,
			HttpNetworkException {
		// The banner, moment and startup calls differ only in the final path segment:
		// INDEX_BANNER, INDEX_MOMENT or STARTUP.
		String url = String.format(
				"%1$s:%2$s/edate_ws/focusPicture/getPictureList/INDEX_BANNER.do",
				"https://api.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取动态接口广告图
	 * 
	 * @return 广告图的URL
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getListADImage() throws HttpException,
			HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/focusPicture/getPictureList/INDEX_MOMENT.do",
				"https://api.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取启动广告图
	 * 
	 * @return 广告图的URL
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getStartUpADImage() throws HttpException,
			HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/focusPicture/getPictureList/STARTUP.do",
				"https://api.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

}
