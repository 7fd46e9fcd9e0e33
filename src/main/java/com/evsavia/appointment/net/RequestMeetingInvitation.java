package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

/**
 * Requests about meeting invitations. Methods come in pairs: "My" for invitations this user sent,
 * keyed by userId, and "Me" for ones received, keyed by targetUserId.
 */
public class RequestMeetingInvitation extends BaseRequest {

	public RequestMeetingInvitation(BaseActivity activitiy) {
		super(activitiy);

	}

	/**
	 * 获得约会邀请<br>
	 * /edate_ws/appointment/invitation/%3$s.do <br>
	 * GET
	 * 
	 * @param userId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMettingInvitation(Integer userId)
			throws HttpException, HttpNetworkException {
		// %1$s is the host, %2$s the port and %3$s the id, placed into the path as given; for
		// example userId "339" ends the path in /invitation/339.do.
		String actionURL = String.format("%1$s:%2$s/edate_ws/appointment/invitation/%3$s.do",
				"https://ws2.dating.example", "8443", userId);
		return HttpResponse.paseResponse(this.sendRequest(actionURL,
				"GET", null));

	}

	/**
	 * 获得新约会信息<br>
	 * /edate_ws/interaction/getUnReadNum/%3$s.do <br>
	 * GET
	 * 
	 * @param userId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getNewMeetingInvitation(String userId)
			throws HttpException, HttpNetworkException {
		// Same host, port and path layout as getMettingInvitation, with userId as the last path
		// segment.
		String actionURL = String.format("%1$s:%2$s/edate_ws/interaction/getUnReadNum/%3$s.do",
				"https://ws2.dating.example", "8443", userId);
		return HttpResponse.paseResponse(this.sendRequest(actionURL,
				"GET", null));
	}

	/**
	 * 确认约会邀请<br>
	 * /edate_ws/appointment/reply/%3$s.do <br>
	 * GET
	 * 
	 * @param meetingInvitationId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse confirmMeetingInvitation(String meetingInvitationId)
			throws HttpException, HttpNetworkException {
		// The id in the path is the invitation id, not a user id.
		String actionURL = String.format("%1$s:%2$s/edate_ws/appointment/reply/%3$s.do",
				"https://ws2.dating.example", "8443", meetingInvitationId);
		return HttpResponse.paseResponse(this.sendRequest(actionURL,
				"GET", null));

	}

	/**
	 * 我邀请的信息（responseStatus: 0等待回复 1接受(同意) 2拒绝）
	 * 
	 * @param userId
	 *            用户ID
	 * @param page
	 *            通过page 和 pageSize 得到更多的消息
	 * @param pageSize
	 *            每页个数
	 * @return
	 * @throws HttpException
	 *             /edate_ws/interaction/myInvitationInfo.do <br>
	 *             POST<br>
	 *             <code>{"userId":339,"responseStatus":0,"page":0,"pageSize":2}</code>
	 */
	@HttpAction(action = "edate_ws/interaction/myInvitationInfo.do", method = "POST")
	public HttpResponse getMyInvitationAgree(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		// The six list calls on the two info endpoints differ only in the fixed responseStatus:
		// Agree sends 1, Waiting 0, Rejict 2. The path and method are those named in the
		// @HttpAction on the method.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 1),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));
	}
	
	@HttpAction(action = "edate_ws/interaction/myInvitationInfo.do", method = "POST")
	public HttpResponse getMyInvitationWaiting(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 0),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));
	}
	
	@HttpAction(action = "edate_ws/interaction/myInvitationInfo.do", method = "POST")
	public HttpResponse getMyInvitationRejict(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 2),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));
	}

	/**
	 * 邀请我的信息（responseStatus: 0等待回复 1接受(同意) 2拒绝）
	 * 
	 * @param userId
	 *            用户ID
	 * @param page
	 *            通过page 和 pageSize 得到更多的消息
	 * @param pageSize
	 *            每页个数
	 * @return
	 * @throws HttpException
	 *             /edate_ws/interaction/invitationMeInfo.do <br>
	 *             POST<br>
	 *             <code>{"userId":339,"responseStatus":0,"page":0,"pageSize":2}</code>
	 */
	@HttpAction(action = "edate_ws/interaction/invitationMeInfo.do", method = "POST")
	public HttpResponse getInvitationMeAgree(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		// Same paging and status scheme as the getMyInvitation methods, but for invitations sent
		// to this user.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 1),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));

	}
	
	@HttpAction(action = "edate_ws/interaction/invitationMeInfo.do", method = "POST")
	public HttpResponse getInvitationMeWaiting(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 0),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));
	}
	
	@HttpAction(action = "edate_ws/interaction/invitationMeInfo.do", method = "POST")
	public HttpResponse getInvitationMeRejict(int userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", 2),
				new HttpParam("page", page), 
				new HttpParam("pageSize", pageSize)));
	}

	/**
	 * 删除我的邀请的消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param invitationId
	 *            邀请ID
	 * @return
	 * @throws HttpException
	 *             /edate_ws/interaction/cleanInvitation.do POST
	 *             {"userId":339,"id":45}
	 */
	@HttpAction(action = "edate_ws/interaction/cleanInvitation.do", method = "POST")
	public HttpResponse deleteInvitationMy(int userId, int invitationId)
			throws HttpException, HttpNetworkException {
		// Deletes one invitation by its id; the user goes under userId for invitations this user
		// sent.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("id", invitationId)));

	}

	/**
	 * 删除邀请我的消息
	 * 
	 * @param userId
	 *            邀请我用户ID
	 * @param invitationId
	 *            邀请ID
	 * @return
	 * @throws HttpException
	 *             /edate_ws/interaction/cleanInvitation.do POST
	 *             {"targetUserId":339,"id":45}
	 */
	@HttpAction(action = "edate_ws/interaction/cleanInvitation.do", method = "POST")
	public HttpResponse deleteInvitationMe(int userId, int invitationId)
			throws HttpException, HttpNetworkException {
		// Same endpoint and body shape as deleteInvitationMy; the only difference is the key,
		// targetUserId instead of userId, which is what tells the two sides apart.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("targetUserId", userId), 
				new HttpParam("id", invitationId)));
	}
	
	/**
	 * 清理我的邀请的消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param type
	 *            0 等待回复类型，1 接受类型，2拒绝类型
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/cleanInvitation.do", method = "POST")
	public HttpResponse cleanInvitationMy(int userId, int type)
			throws HttpException, HttpNetworkException {
		// Same endpoint as deleteInvitationMy, but sends responseStatus instead of id, so it
		// targets a whole status group (0, 1 or 2) rather than one invitation.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("responseStatus", type)));
	}

	/**
	 * 清理邀请我的消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param type
	 *            0等待回复类型， 1 接受类型，2拒绝类型
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/cleanInvitation.do", method = "POST")
	public HttpResponse cleanInvitationMe(int userId, int type)
			throws HttpException, HttpNetworkException {
		// The invited-me side of cleanInvitationMy: identical except that the user goes under
		// targetUserId.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("targetUserId", userId),
				new HttpParam("responseStatus", type)));
	}

	/**
	 * 标记我的邀请的消息为已读
	 * 
	 * @param userId
	 *            用户ID
	 * @param invitationId
	 *            邀请ID
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/readInvitation.do", method = "POST")
	public HttpResponse readMyInvitation(int userId, int invitationId)
			throws HttpException, HttpNetworkException {
		// Marks a single invitation as read; no responseStatus is sent, unlike
		// setMyInvitationStatus.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("id", invitationId)));
	}
	
	
	/**
	 * 标记邀请我的消息为已读
	 * 
	 * @param userId
	 *            邀请我用户ID
	 * @param invitationId
	 *            邀请ID
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/readInvitation.do", method = "POST")
	public HttpResponse readMeInvitation(int userId, int invitationId)
			throws HttpException, HttpNetworkException {
		// Same as readMyInvitation except for the targetUserId key.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("targetUserId", userId), 
				new HttpParam("id", invitationId)));
	}

	/**
	 * 切换我的约会邀请,同时也标记为已读
	 * 
	 * @param userId
	 * @param invitationId
	 * @param status
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/readInvitation.do", method = "POST")
	public HttpResponse setMyInvitationStatus(int userId, int invitationId, int status)
			throws HttpException, HttpNetworkException {
		// Posts to the same read endpoint as readMyInvitation, but also sends responseStatus, so
		// one call both marks the invitation read and sets its status (0 waiting, 1 accepted, 2
		// rejected).
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("userId", userId), 
				new HttpParam("id", invitationId),
				new HttpParam("responseStatus", status)));
		
	}

	/**
	 * 回复邀请我的约会邀请
	 * 
	 * @param userId
	 * @param invitationId
	 * @param status
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/interaction/response.do", method = "POST")
	public HttpResponse setInvitationMeStatus(int userId, int invitationId, int status)
			throws HttpException, HttpNetworkException {
		// The reply goes to the response endpoint, keyed by targetUserId, whereas
		// setMyInvitationStatus uses the read endpoint with userId.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
				new HttpParam("targetUserId", userId), 
				new HttpParam("id", invitationId),
				new HttpParam("responseStatus", status)));
	}

}
