/*
 * Client-side calls to a web service for user messages, date invitations, photo and video
 * invitations, private letters, gifts, visitors, face scores, chat accounts and group sends. Each
 * call turns its arguments into a request and hands the service's reply text to
 * HttpResponse.paseResponse. A request is built in one of three ways. It is a formatted URL sent
 * as GET through sendRequest, a list of HttpParam values sent through sendJSONBodyAnnotatedRequest
 * from a method marked with @HttpAction, or a hand-built JSONObject posted by
 * sendStandardJSONBodyRequest. The private-letter friend list also has a local cache, keyed by the
 * same URL that getMessageFriend posts to and by the current token string.
 */
package com.evsavia.appointment.net;

import android.content.Context;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMessage extends BaseRequest {

	/**
	 * Type strings that match the PHOTO and VIDEO values accepted by getInvitationMessage and
	 * cleanInvitationMessage.
	 */
	public static final String INVITATOIN_TYPE_VIDEO = "VIDEO";
	public static final String INVITATOIN_TYPE_PHOTO = "PHOTO";

	/**
	 * Codes that, when passed as responseType to responseMessageInteraction, are sent as its
	 * responseStatus field.
	 */
	public static final int RESPONSE_TYPE_AGREE = 1;// 接受
	public static final int RESPONSE_TYPE_REJECT = 2;// 拒绝

	/**
	 * Both constructors keep the context passed to BaseRequest here as well.
	 */
	Context context;

	public RequestMessage(BaseActivity context) {
		super(context);
		this.context = context;
	}

	public RequestMessage(Application context) {
		super(context);
		this.context = context;
	}


	/**
	 * 获取用户的消息
	 */
	public HttpResponse getMessage(Integer userId, int page, int pageSize) throws HttpException, HttpNetworkException {

		// Locale.CHINA fixes how the %d page numbers are written, whatever the device locale. For
		// example, userId 7, page 2 and pageSize 20 give a path ending in
		// getMessages/7.do?page=2&pageSize=20. A null userId is written as the text null by %3$s.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/message/getMessages/%3$s.do?page=%4$d&pageSize=%5$d",
                "https://ws.sample-service.example", "8443",
				userId, page, pageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 删除某条消息
	 */
	public HttpResponse deleteMessage(String MessageId) throws HttpException, HttpNetworkException {

		// The message id is placed in the path exactly as given, with no encoding, so it should
		// not contain URL-reserved characters.
		String url = String.format("%1$s:%2$s/edate_ws/message/delete/%3$s.do", "https://ws.sample-service.example",
                "8443", MessageId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 设置所有旧消息为已读
	 */
	public HttpResponse overlookAllMessage(String UserId) throws HttpException, HttpNetworkException {

		// Only the user id in the path selects which interactions are marked read. There is no
		// body.
		String url = String.format("%1$s:%2$s/edate_ws/interaction/readAll/%3$s.do", "https://ws.sample-service.example",
                "8443", UserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 设置所有自己发起的消息失效
	 */
	public HttpResponse overlookMineMessage(String userId) throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/interaction/invalidAll/%3$s.do", "https://ws.sample-service.example",
                "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 设置所有系统消息失效
	 */
	public HttpResponse overlookSystemMessage(String userId) throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/message/invalidAll/%3$s.do", "https://ws.sample-service.example",
                "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取约会邀请消息
	 */
	@HttpAction(action = "edate_ws/interaction/list.do", method = "POST")
	public HttpResponse getMessageInteraction(String userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {

		// Integer.valueOf throws NumberFormatException if userId is null or not a decimal number,
		// and this happens before any request is made.
		HttpParam jsonParam1 = new HttpParam("userId", Integer.valueOf(userId));
		HttpParam jsonParam2 = new HttpParam("page", page);
		HttpParam jsonParam3 = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jsonParam1, jsonParam2, jsonParam3));
	}

	/**
	 * 约会邀请回复
	 */
	@HttpAction(action = "edate_ws/interaction/response.do", method = "POST")
	public HttpResponse responseMessageInteraction(String messageId, int responseType)
			throws HttpException, HttpNetworkException {

		// The message id must parse as an integer, as in getMessageInteraction. Otherwise
		// NumberFormatException is thrown before sending.
		HttpParam jsonParam1 = new HttpParam("id", Integer.valueOf(messageId));
		HttpParam jsonParam2 = new HttpParam("responseStatus", responseType);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jsonParam1, jsonParam2));
	}

	/**
	 * 移除TAB切换页面的某个小红点
	 * 
	 * @param userId
	 *            用户id
	 * @param node
	 *            表示小红点类型的字符串
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse readNewtip(Integer userId, String node) throws HttpNetworkException, HttpException {
		// The user id and node are joined with a hyphen in the path. For example, userId 5 and
		// node "abc" give removeNode/5-abc.do.
		String url = String.format("%1$s:%2$s/edate_ws/message/removeNode/%3$d-%4$s.do", "https://ws.sample-service.example",
                "8443", userId, node);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取TAB切换页面的小红点
	 * 
	 * @param userId
	 *            用户id
	 * @return 是否有对应小红点情况的HttpResponse
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getAllNewtip(Integer userId) throws HttpNetworkException, HttpException {
		// This is the read side of readNewtip. It fetches the node states for one user by GET with
		// no body.
		String url = String.format("%1$s:%2$s/edate_ws/message/getNodes/%3$d.do", "https://ws.sample-service.example",
                "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/************************************ 邀请与被邀请照片 ****************************************************/
	/**
	 * 获得邀请照片
	 * 
	 * @param userId
	 *            自己的id
	 * @param inviteType
	 *            邀请类型：PHOTO 照片 VIDEO 视频
	 * @param page
	 *            请求页数
	 * @param pageSize
	 *            pageSize
	 * @return 返回一个response
	 * @throws HttpException
	 *             http异常
	 * @throws HttpNetworkException
	 *             http网络异常
	 */
	@HttpAction(action = "edate_ws/sendInvite/listInviteDatumMessage.do", method = "POST")
	public HttpResponse getInvitationMessage(String userId, String inviteType, int page, int pageSize)
			throws HttpException, HttpNetworkException {

		// Unlike getMessageInteraction, userId is sent here as the given string, with no numeric
		// conversion.
		HttpParam jsonParam1 = new HttpParam("userId", userId);
		HttpParam jsonParam2 = new HttpParam("type", inviteType);
		HttpParam jsonParam3 = new HttpParam("page", page);
		HttpParam jsonParam4 = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(
				sendJSONBodyAnnotatedRequest(jsonParam1, jsonParam2, jsonParam3, jsonParam4));
	}

	/**
	 * 删除某条邀请消息
	 */
	@HttpAction(action = "edate_ws/sendInvite/delete.do", method = "POST")
	public HttpResponse deleteInvitationMessage(String MessageId) throws HttpException, HttpNetworkException {

		// The id is passed through as a string.
		HttpParam jsonParam1 = new HttpParam("id", MessageId);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jsonParam1));
	}

	/**
	 * 清空邀请照片或视频
	 * 
	 * @param type
	 *            PHOTO 照片 VIDEO 视频
	 */
	@HttpAction(action = "edate_ws/sendInvite/delete.do", method = "POST")
	public HttpResponse cleanInvitationMessage(String user_id, String type) throws HttpException, HttpNetworkException {

		// This uses the same action as deleteInvitationMessage, but sends userId and type instead
		// of id, so every item of that type is targeted rather than one message.
		HttpParam jsonParam1 = new HttpParam("userId", user_id);
		HttpParam jsonParam2 = new HttpParam("type", type);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jsonParam1, jsonParam2));
	}

	/**************************** 消息对象列表 ***********************************/
	/**
	 * 获取用户消息的人员列表
	 */
	@HttpAction(action = "edate_ws/privateLetterFriend/pageQuery.do?page=1&pageSize=10", method = "POST")
	public HttpResponse getMessageFriend(Integer user_id, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		// The URL comes from getMessageFriendUrl, so it is the same URL that getMessageFriendCache
		// and setMessageFriendCache use as their cache key.
		String url = getMessageFriendUrl(user_id, page, pageSize);

		JSONObject body = new JSONObject();
		try {
			body.put("userId", user_id);
		} catch (JSONException e) {
			// A JSON build failure is rethrown as HttpNetworkException, so callers handle it like
			// a network error.
			throw new HttpNetworkException(e);
		}
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, body));
	}

	/**
	 * 删除消息的对象
	 */
	public HttpResponse deleteMessageFriend(Integer uId, Integer FId) throws HttpNetworkException, HttpException {
		String url = String.format("%1$s:%2$s/edate_ws/privateLetterFriend/remove/%3$d-%4$d.do",
                "https://ws.sample-service.example", "8443",
				uId, FId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取未接收的私信
	 */
	@HttpAction(action = "edate_ws/privateLetterFriend/queryUnReceive.do?page=1&pageSize=10", method = "POST")
	public HttpResponse getUnReceivedMessageLetter(Integer uId, int pageNumber, int pageSize)
			throws HttpException, HttpNetworkException {
		// The receiving user goes in the body as toUid. Only the paging values go into the query
		// string.
		String url = String.format("%1$s:%2$s/edate_ws/privateLetter/queryUnReceive.do?page=%3$d&pageSize=%4$d",
                "https://ws.sample-service.example", "8443", pageNumber,
				pageSize);

		JSONObject body = new JSONObject();
		try {
			body.put("toUid", uId);
		} catch (JSONException e) {
			throw new HttpNetworkException(e);
		}
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, body));
	}

	/**
	 * 标记私信为已接收
	 * 
	 * @param uId
	 *            发送者ID
	 * @param tId
	 *            接受者ID
	 */
	@HttpAction(action = "edate_ws/privateLetterFriend/queryUnReceive.do?page=1&pageSize=10", method = "POST")
	public HttpResponse updateReceivedMessageLetter(Integer uId, Integer tId)
			throws HttpException, HttpNetworkException {
		// There is no paging here. The sender and the receiver pair travel only in the JSON body.
		String url = String.format("%1$s:%2$s/edate_ws/privateLetter/setReceived.do",
                "https://ws.sample-service.example", "8443");

		JSONObject body = new JSONObject();
		try {
			body.put("fromUid", uId);
			body.put("toUid", tId);
		} catch (JSONException e) {
			throw new HttpNetworkException(e);
		}
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, body));
	}

	/**
	 * 发送私信
	 */
	@HttpAction(action = "edate_ws/privateLetter/add.do", method = "POST")
	public HttpResponse sendMessageLetter(Integer fuId, Integer tuId, String mContent)
			throws HttpException, HttpNetworkException {

		HttpParam httpParam1 = new HttpParam("fromUid", fuId);
		HttpParam httpParam2 = new HttpParam("toUid", tuId);
		HttpParam httpParam3 = new HttpParam("content", mContent);
		// The fixed type "text" sets this apart from the gift letter, which posts to the same
		// action with type "gift".
		HttpParam httpParam4 = new HttpParam("type", "text");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(httpParam1, httpParam2, httpParam3, httpParam4));
	}

	/**
	 *  发送礼物
	 */
	@HttpAction(action = "edate_ws/privateLetter/add.do", method = "POST")
	public HttpResponse sendSupportGiftMessageLetter(Integer fuId, Integer tuId, Integer giveGiftId, Integer countScore, Integer countGift, String mContent)
			throws HttpException, HttpNetworkException {
		// countScore is sent as giftValue and countGift as giftAmount. Each HttpParam carries its
		// own field name.
		HttpParam httpParam1 = new HttpParam("fromUid", fuId);
		HttpParam httpParam2 = new HttpParam("toUid", tuId);
		HttpParam httpParam3 = new HttpParam("giveGiftId", giveGiftId);
		HttpParam httpParam4 = new HttpParam("giftValue", countScore);
		HttpParam httpParam5 = new HttpParam("giftAmount", countGift);
		HttpParam httpParam6 = new HttpParam("content", mContent);
		HttpParam httpParam7 = new HttpParam("type", "gift");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(httpParam1, httpParam2, httpParam3, httpParam5, httpParam4, httpParam6, httpParam7));
	}
	
	/**
	 * 查询对方是否送过礼物给自己，或者是否给对方发过消息
	 */
	public HttpResponse isSupportGiftPerson(Integer fuId, Integer tuId)
			throws HttpException, HttpNetworkException {
		
		// The two ids are joined with a hyphen in the path, in the order fuId-tuId, so swapping
		// the arguments asks about the reverse direction.
		String url = String.format("%1$s:%2$s/edate_ws/privateLetterFriend/isLetterFriend/%3$d-%4$d.do", 
				"https://ws.sample-service.example", "8443",
				fuId, tuId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取是否可以给对方发起聊天
	 */
	public HttpResponse isLaunchChatToPerson(Integer fuId, Integer tuId)
			throws HttpException, HttpNetworkException {
		// Same id layout as isSupportGiftPerson, but against the canChat endpoint.
		String url = String.format("%1$s:%2$s/edate_ws/privateLetterFriend/canChat/%3$d-%4$d.do", 
				"https://ws.sample-service.example", "8443",
				fuId, tuId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取环信账号
	 */
	public HttpResponse getHuanXinIMAccount(Integer userId) throws HttpException, HttpNetworkException {
		// Fetches the chat account for one user id by GET.
		String url = String.format("%1$s:%2$s/edate_ws/auth/getImUser/%3$d.do",
                "https://ws.sample-service.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * The names are copied into a JSON array in list order. An empty list sends an empty array,
	 * and a null list throws NullPointerException in the loop.
	 */
	@HttpAction(action = "edate_ws/user/getSimpleInfo.do", method = "POST")
	public HttpResponse getHuanXinIMConversationUser(List<String> listUserName)
			throws HttpException, HttpNetworkException {

		JSONArray imUserNameList = new JSONArray();
		for (String userName : listUserName) {
			imUserNameList.put(userName);
		}
		JSONObject orVO = new JSONObject();
		try {
			orVO.put("imUserNameList", imUserNameList);
		} catch (JSONException e) {
			// Here a JSON failure is returned as an error HttpResponse instead of being thrown, so
			// callers must check the response.
			return HttpResponse.createException(e);
		}
		String url = String.format("%1$s:%2$s/edate_ws/user/getSimpleInfo.do",
                "https://ws.sample-service.example", "8443");
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, orVO));
	}

    /**
     * 新的群聊迭代获取用户信息接口
     * @param listUserName 用户业务id集合
     */
    @HttpAction(action = "edate_ws/group/getSessionInfo.do", method = "POST")
    public HttpResponse getHuanXinIMConversationUserNew(List<String> listUserName)
            throws HttpException, HttpNetworkException {

        // Builds the same imUserNameList body as getHuanXinIMConversationUser, but posts it to the
        // group session endpoint.
        JSONArray imUserNameList = new JSONArray();
        for (String userName : listUserName) {
            imUserNameList.put(userName);
        }
        JSONObject orVO = new JSONObject();
        try {
            orVO.put("imUserNameList", imUserNameList);
        } catch (JSONException e) {
            return HttpResponse.createException(e);
        }
        String url = String.format("%1$s:%2$s/edate_ws/group/getSessionInfo.do",
                "https://ws.sample-service.example", "8443");
        return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, orVO));
    }
	
	/**
	 * 获取访客列表
	 */
	@HttpAction(action = "edate_ws/visitor/list.do", method = "POST")
	public HttpResponse getVisitor(Integer uId, int pageNumber, int pageSize)
			throws HttpException, HttpNetworkException {

		HttpParam httpParam1 = new HttpParam("userId", uId);
		HttpParam httpParam2 = new HttpParam("page",pageNumber);
		HttpParam httpParam3 = new HttpParam("pageSize", pageSize);
		
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(httpParam1, httpParam2, httpParam3));
	}
	
	/**
	 * 个人主页脸值获取
	 */
	@HttpAction(action = "edate_ws/score/list/1538.do?page=1&pageSize=10", method = "POST")
	public HttpResponse getFaceScore(Integer userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		
		// The user id and paging values all go into the GET URL. For example, userId 3, page 1 and
		// pageSize 10 give list/3.do?page=1&pageSize=10.
		String url = String.format("%1$s:%2$s/edate_ws/score/list/%3$d.do?page=%4$d&pageSize=%5$d", 
				"https://ws.sample-service.example", "8443",
				userId, page, pageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取当前用户头像地址
	 */
	public HttpResponse getMessageHeader(Integer userId)
			throws HttpNetworkException, HttpException {

		// Fetches the photo for one user by GET, keyed only by the user id in the path.
		String url = String.format("%1$s:%2$s/edate_ws/moment/getToMeUserPhoto/%3$d.do",
                "https://ws.sample-service.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取环信群组相关信息
	 */
	@HttpAction(action = "edate_ws/user/getGroupInfo.do", method = "POST")
	public HttpResponse getHuanXinIMGroupConversationHeader(JSONArray jsonArray)
			throws HttpException, HttpNetworkException {

		// The caller's array is placed unchanged under groupVOList. Its element shape is decided
		// by the caller.
		JSONObject orVO = new JSONObject();
		try {
			orVO.put("groupVOList", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = String.format("%1$s:%2$s/edate_ws/user/getGroupInfo.do",
                "https://ws.sample-service.example", "8443");
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, orVO));
	}
	
	/**
	 * 记录消息发送提示信息
	 */
	@HttpAction(action = "edate_ws/groupSend/add.do", method = "POST")
	public HttpResponse recordGroupSendingMessage(Integer userId,String type, String remark, Integer [] userIds, Integer activityId)
            throws HttpException, HttpNetworkException {

        JSONObject orVO = new JSONObject();
		try {
			orVO.put("userId", userId);
			orVO.put("type", type);
			orVO.put("remark", remark);
            // activityId is optional. When it is null, the field is left out of the body entirely
            // rather than sent as null.
            if(activityId != null){
                orVO.put("activityId", activityId);
            }

			JSONArray ja = new JSONArray();
			// Target ids keep their array order. An empty array sends an empty targetArr, and a
			// null array throws NullPointerException.
			for(int i = 0; i < userIds.length; i ++){
				ja.put(userIds[i]);
			}
			orVO.put("targetArr", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = String.format("%1$s:%2$s/edate_ws/groupSend/add.do",
                "https://ws.sample-service.example", "8443");
		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url, orVO));
    }

    /**
     * 获取群发页面数据
     * @param userId 用户id
     * @param page 分页页
     */
    @HttpAction(action = "edate_ws/groupSend/pageQuery.do", method = "POST")
    public HttpResponse getGroupSendingMessage(Integer userId,int page, int pageSize)
            throws HttpException, HttpNetworkException {

        // The paging fields travel in the JSON body, not in the URL.
        HttpParam httpParam1 = new HttpParam("userId", userId);
        HttpParam httpParam2 = new HttpParam("page",page);
        HttpParam httpParam3 = new HttpParam("pageSize", pageSize);

        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(httpParam1, httpParam2, httpParam3));
    }

	/**
	 * Posts a JSON body to a full URL and returns the raw response text. It returns null when no
	 * response bytes were obtained, and the caller passes that on to paseResponse. The connection
	 * is opened as POST with a JSON content type, the token header is added when a token exists,
	 * and then the body is written.
	 */
	public String sendStandardJSONBodyRequest(String url, JSONObject param) throws HttpNetworkException {

		HttpURLConnection con = getURLPOSTConnection(url);
		con.setRequestProperty("Content-Type", "application/json");
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
		// The token supplies both the header name and its value. The value is converted with
		// toString.
		if (getToken() != null) {
			con.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}

		// The method passed here comes from getHttpRequestUrlMethod, not from the connection set
		// up above.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(con, getHttpRequestUrlMethod(), param.toString());
		String reponse = null;
		if (bos == null) {
			reponse = null;
		} else {
			try {
				// The reply bytes are decoded as UTF-8. Any other charset the server uses would be
				// read as UTF-8.
				reponse = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new HttpNetworkException(e);
			}
		}
		Mylog.info("Response=" + reponse);
		return reponse;
	}
	
	/**
	 * 获取本地的数据
	 */
	public HttpResponse getMessageFriendCache(Integer user_id, int page, int pageSize){
		// Reads a stored reply using the same key parts that setMessageFriendCache writes: the
		// friend-list URL, "GET", the token string and a null body. A lookup therefore matches
		// only an entry written with the same page, pageSize and token.
		return getUtilCacheRequest().getResponse(getMessageFriendUrl(user_id, page, pageSize), "GET", getTokenString(), null);
	}

	public void setMessageFriendCache(Integer user_id, int page, int pageSize, String str){
		// Stores str under the key that getMessageFriendCache reads. Because the token string is
		// part of the key, an entry written under one token is not found under another.
		getUtilCacheRequest().setResponse(getMessageFriendUrl(user_id, page, pageSize), "GET", getTokenString(), null, str);
	}

	/**
	 * 服务器地址
	 */
	public String getMessageFriendUrl(Integer user_id, int page, int pageSize){
		// Builds the friend-list URL from page and pageSize. For example, page 1 and pageSize 10
		// give pageQuery.do?page=1&pageSize=10. The user is sent in the request body, not in this
		// URL.
		return String.format("%1$s:%2$s/edate_ws/privateLetterFriend/pageQuery.do?page=%3$d&pageSize=%4$d",
                "https://ws.sample-service.example", "8443",
				page, pageSize);
	}

	public String getTokenString(){
		// Returns null when there is no token. Otherwise it returns the token value, which forms
		// part of the cache keys above.
		return getToken() == null ? null : (String)getToken().getValue();
	}

}
