/*
 * Static helpers for the app's views and web pages. Each wrap and url method puts a fixed
 * scheme-host and port and the given ids, version or type values into a String.format template and
 * returns the URL string. The image helpers turn a stored file name into a download URL, or fall
 * back to a drawable URI for a default avatar chosen by sex. The other methods convert dp to
 * pixels and set the image or visibility of VIP badges and new-item dots. The class has no fields,
 * so nothing is kept between calls.
 */
package com.evsavia.appointment.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Vip;
import com.dalvoro.frameworkxt.android.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.Locale;

public class Util {

    /**
     * The private constructor stops instances from being made; every member is static.
     */
    private Util() {

    }

    /**
     * 分辨率转换
     *
     * @param resources  Resources实例
     * @param paramValue 需要转换的值
     * @return 转换后的值
     */
    public static int dpToPx(Resources resources, int paramValue) {
        // applyDimension multiplies by the display density and the int cast drops the fraction, so
        // 3 dp at density 2.75 gives 8.25 and returns 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paramValue, resources
                .getDisplayMetrics());
    }


    /**
     * 根据文件名生成图片下载URL
     *
     * @param filename 文件名
     * @return URL, 如果文件名为空, 那么将返回null
     */
    public static String wrapImageUrlByFilename(String filename) {
        // A null name and an empty name both return null instead of a URL, so callers must handle
        // a null result.
        if (filename != null && !"".equals(filename)) {
            // The file name goes into the query unchanged; this download host and port 8443 are
            // the same ones wrapHeaderUrlByFilename uses.
            return String.format("%1$s:%2$s/edate_ws/userDatum/download.do?fileName=%3$s", "https://ws2.service.example", "8443", filename);
        }

        return null;
    }

    /**
     * 根据活动主键生成交换活动页面URL
     *
     * @param partyId 活动主键
     * @return URL
     */
    public static String wrapExchangeUrl(Integer partyId, Integer userId, String version) {
        // Locale.CHINA fixes how %d renders the ids whatever the device locale is; a null Integer
        // is printed as the text null rather than throwing.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/activity.jsp?id=%3$d&userId=%4$d&flag=Android&version=%5$s",
                "https://admin2.service.example", "8446", partyId, userId, version);
    }

    /**
     * 根据活动主键、用户主键生成精彩活动URL
     *
     * @param partyId 活动主键
     * @param userId 用户主键
     * @return URL
     */
    public static String wrapPartyUrl(Integer partyId, Integer userId, String version) {
        // Same query shape as wrapExchangeUrl; only the page path differs.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/activityV3.jsp?id=%3$d&userId=%4$d&flag=Android&version=%5$s",
                "https://admin2.service.example", "8446", partyId, userId, version);
    }

    /**
     * 根据活动主键生成活动详情页面URL
     *
     * @param partyId 活动主键
     * @return URL
     */
    public static String wrapPartyDetailUrl(Integer partyId) {
        // Only the activity id is sent, under the name activityId rather than id.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/activity/detail.jsp?activityId=%3$d",
                "https://admin2.service.example", "8446", partyId);
    }

    /**
     * 根据活动主键、用户主键生成私人聚会URL
     *
     * @param partyId 活动主键
     * @param userId  用户主键
     * @return URL
     */
    public static String wrapPartyClubUrl(Integer partyId, Integer userId, String version) {
        // Arguments map in the same order as wrapPartyUrl, with id, userId, flag and version.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/activityClub.jsp?id=%3$d&userId=%4$d&flag=Android&version=%5$s",
                "https://admin2.service.example", "8446", partyId, userId, version);
    }

    /**
     * 根据用户主键生成邀请好友URL
     *
     * @param inviteType 邀请类型
     * @param userId     用户主键
     * @return URL
     */
    @SuppressLint("DefaultLocale")
    public static String wrapInviteFriendUrl(String inviteType, Integer userId) {
        // Index %4$d is used twice, so userId fills both inviteUid and sourceId; with userId 42
        // the query ends inviteUid=42&sourceId=42.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/invite/register.jsp?inviteType=%3$s&functionType=personal&inviteUid=%4$d&sourceId=%4$d",
                "https://admin2.service.example", "8446", inviteType, userId);
    }

    /**
     * 获取邀请好友入口描述URL
     *
     * @param invitePeople 邀请好友人数
     * @param inviteMoney  邀请好友增加聚币数
     * @return URL
     */
    public static String wrapInviteFriendUrlDescription(Integer invitePeople, Double inviteMoney) {
        // %4$s renders the Double through its toString, so 5 coins become money=5.0 and a null
        // value becomes money=null.
        return String.format(Locale.CHINA, "%1$s:%2$s/appFile/rule.html?people=%3$d&money=%4$s&flag=Android",
                "http://h.share.example", "80", invitePeople, inviteMoney);
    }

    /**
     * 根据活动主键生成分享URL
     *
     * @param partyId 活动主键
     * @return URL
     */
    public static String wrapSharePartyUrlV3(Integer partyId, Integer userId, String appVersion, String type) {
        // The arguments are in a different order from the parameters: type fills %4, appVersion %5
        // and userId %6, so userId comes last in the query.
        return String.format(Locale.CHINA, "%1$s:%2$s/avInfoPro?avId=%3$d&avType=act&type=%4$s&flag=Android&version=%5$s&userId=%6$d",
                "http://h.share.example", "80", partyId, type, appVersion, userId);
    }

    /**
     * 根据用户主键，生成聚趣URL
     *
     * @param userId 用户主键
     * @return URL
     */
    public static String wrapShareFelling(Integer userId) {
        // The user id is sent as id, not userId.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/photoShare.jsp?id=%3$d&flag=Android",
                "https://admin2.service.example", "8446", userId);
    }

    /**
     * 根据活动主键生成点评分享URL
     *
     * @param partyId   对象主键
     * @param subjectId 主题主键
     * @return URL
     */
    public static String wrapSharePartyReviewUrl(Integer partyId, Integer subjectId, String appVersion) {
        // subjectId is sent under the name labelId.
        return String.format(Locale.CHINA, "%1$s:%2$s/avMonent?avId=%3$d&labelId=%4$d&flag=Android&version=%5$s",
                "http://h.share.example", "80", partyId, subjectId, appVersion);
    }

    /**
     * 根据用户指定生成账户专享分享URL
     *
     * @param userId      指定用户
     * @param shareUserId 当前用户
     * @return URL
     */
    @SuppressLint("DefaultLocale")
    public static String wrapShareAccount(Integer userId, Integer shareUserId) {
        // The app version is read from a new UtilEnvironment on each call instead of being passed
        // in; userId is the card owner and shareUserId goes into sharer.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/userCardShare.jsp?userId=%3$d&sharer=%4$d&clientType=Android&shareChannel=A&appVersion=%5$s",
                "https://admin2.service.example", "8446", userId, shareUserId, new UtilEnvironment().getCurrentVersionName());
    }

    /**
     * 根据竞拍活动ID生成竞拍URL
     *
     * @param bidderId 竞拍活动ID
     * @return URL
     */
    @SuppressLint("DefaultLocale")
    public static String wrapShareBidderUrl(String bidderId) {
        // bidderId is a String formatted with %s, so it is inserted exactly as given.
        return String.format(Locale.CHINA, "%1$s:%2$s/edate_admin/app/auction.jsp?id=%3$s&flag=Android",
                "https://admin2.service.example", "8446", bidderId);
    }

    /**
     * 注册协议地址
     */
    public static String urlUserProtocol() {
        // Returned as a fixed literal, unlike the other entry pages, which build host and port
        // through format.
        return "http://ws.service.example/app/service.html";
    }

    /**
     * 关于入口地址
     */
    public static String urlAbout() {
        // Only strings are inserted here, so the missing Locale has no effect on the result.
        return String.format("%1$s:%2$s/edate_admin/app/about.jsp", "https://admin2.service.example", "8446");
    }

    /**
     * 帮助入口地址
     */
    public static String urlHelp() {
        return String.format("%1$s:%2$s/edate_admin/app/help.jsp", "https://admin2.service.example", "8446");
    }

    /**
     * 聚币帮助入口地址
     */
    public static String urlCoinHelp() {
        return String.format("%1$s:%2$s/edate_admin/app/edateAbout.jsp", "https://admin2.service.example", "8446");
    }

    /**
     * 商务合作入口地址
     */
    public static String urlCooperation() {
        return String.format("%1$s:%2$s/edate_admin/app/business.jsp", "https://admin2.service.example", "8446");
    }

    /**
     * 专题详情地址
     */
    public static String urlSpecialProtocol(Integer specialId) {
        // With no explicit Locale, %d follows the device's default locale when it renders
        // specialId.
        return String.format("%1$s:%2$s/edate_admin/app/topicDetail.jsp?topicId=%3$d", "https://admin2.service.example", "8446", specialId);
    }

    /**
     * 分享聚合URL
     *
     * @param specialId 聚合ID
     * @return URL
     */
    public static String wrapSpecialShare(Integer specialId) {
        // specialId goes into topicId; the id parameter is a fixed literal.
        return String.format("%1$s:%2$s/edate_admin/app/topicShare.jsp?id=920&topicId=%3$d&flag=Android", "https://admin2.service.example", "8446", specialId);
    }

    /**
     * 分享个人聚合URL
     *
     * @param userId    用户ID
     * @param specialId 聚合ID
     * @return URL
     */
    public static String wrapUserSpecialShare(Integer userId, Integer specialId) {
        // userId fills id and specialId fills topicId.
        return String.format("%1$s:%2$s/edate_admin/app/topicMomentPhotoShare.jsp?id=%3$d&topicId=%4$d&from=Android&isappinstalled=1", "https://admin2.service.example", "8446", userId, specialId);
    }

    /**
     * 获得用户头像图片
     */
    public static String wrapHeaderUrlByFilename(String fileName, String sex) {
        // Builds the same download URL as wrapImageUrlByFilename but never returns null: a null or
        // empty name falls through to a default avatar.
        if (fileName != null && !"".equals(fileName)) {
            return String.format("%1$s:%2$s/edate_ws/userDatum/download.do?fileName=%3$s", "https://ws2.service.example", "8443", fileName);
        }

        // 无头像的默认头像
        return getUserDefaultHeader(sex);
    }

    /**
     * 得到用户默认头像
     */
    public static String getUserDefaultHeader(String sex) {
        // Only the exact string "女" selects the female drawable; null or any other value,
        // including an empty string, gives the male one.
        if (sex != null && sex.equals("女")) {
            // The result is a drawable resource URI string built by UtilUriMatcher, so it can be
            // loaded through the same path as a download URL.
            return UtilUriMatcher.ResourcesScheme.DRAWABLE.wrap(R.drawable.head_default_female);
        } else {
            return UtilUriMatcher.ResourcesScheme.DRAWABLE.wrap(R.drawable.head_default_male);
        }
    }

    /**
     * 新用户指导
     *
     * @param id 指导页面ID
     */
    public static String urlNewUserGuide(int id) {
        // id chooses the guide page and is formatted with %d in the default locale.
        return String.format("%1$s:%2$s/edate_admin/app/help-v3.jsp?id=%3$d&flag=Android", "https://admin2.service.example", "8446", id);
    }

    /**
     * 获取VIP专享详情
     *
     * @param userId 用户主键
     * @param token  用户Token
     */
    public static String wrapVipDetail(Integer userId, String token) {
        // The user token travels in the query string of this HTTPS URL on port 443.
        return String.format("%1$s:%2$s/vip?userId=%3$d&token=%4$s&flag=Android", "https://h.share.example",
                "443", userId, token);
    }

    /**
     * 分享VIP专属
     *
     * @param inviteType 分享类型
     * @param inviteUid  分享用户号
     */
    public static String wrapVipShare(String inviteType, Integer inviteUid) {
        // inviteUid is formatted with %s, which prints the Integer through toString.
        return String.format("%1$s:%2$s/vip?inviteType=%3$s&inviteUid=%4$s", "http://h.share.example",
                "80", inviteType, inviteUid);
    }

    /**
     * 生成请柬URL
     *
     * @return URL
     */
    @SuppressLint("DefaultLocale")
    public static String wrapInviteFriendLetter(String activityId, Integer userId, String userName, String userHeader, String type) {
        // The arguments are in a different order from the parameters: activityId fills name,
        // userName inv_name, userHeader inv_img, type inviteType and userId inviteUid; the version
        // is read from UtilEnvironment.
        return String.format(Locale.CHINA, "%1$s:%2$s/appFile/share/invitation_card.html?name=%3$s&inv_name=%4$s&inv_img=%5$s&functionType=personal&inviteType=%6$s&inviteUid=%7$d&flag=Android&version=%8$s", "http://h.share.example",
                "80", activityId, userName, userHeader, type, userId, new UtilEnvironment().getCurrentVersionName());
    }

    /**
     * 生成分享邀请券URL
     *
     * @return URL
     */
    @SuppressLint("DefaultLocale")
    public static String wrapShareInviteTicket(Integer shareTicketId) {
        // As in wrapShareAccount, the version is read when the method is called.
        return String.format("%1$s:%2$s/appFile/share/share_coupon.html?shareTicketId=%3$d&flag=Android&version=%4$s",
                "http://h.share.example", "80", shareTicketId, new UtilEnvironment().getCurrentVersionName());
    }

    /**
     * 获得用户默认头像
     */
    public static int getUserDefaultHeaderRes(String sex) {
        // Same rule as getUserDefaultHeader, but returns the raw resource id instead of a URI
        // string.
        if (sex != null && sex.equals("女")) {
            return R.drawable.head_default_female;
        } else {
            return R.drawable.head_default_male;
        }
    }

    /**
     * 设置VIP图片标记
     */
    public static void setVipImage(Vip vip, ImageView imageVipCover) {
        // A missing Vip hides the badge; INVISIBLE keeps its layout space.
        if (vip == null) {
            imageVipCover.setVisibility(View.INVISIBLE);
            return;
        }

        // Otherwise the level overload decides, and it treats a null level the same way.
        setVipImage(vip.getLevel(), imageVipCover);
    }

    /**
     * 设置VIP图片标记
     */
    public static void setVipImage(Integer vipLevel, ImageView imageVipCover) {
        // Checked before the switch because switching on a null Integer throws
        // NullPointerException during unboxing.
        if (vipLevel == null) {
            imageVipCover.setVisibility(View.INVISIBLE);
            return;
        }

        // 设置VIP标识
        switch (vipLevel) {
            case 0:
                imageVipCover.setVisibility(View.INVISIBLE);
                break;

            // Levels 1 to 4 each set their own badge drawable before making the view visible.
            case 1:
                imageVipCover.setImageResource(R.drawable.bg_header_vip1);
                imageVipCover.setVisibility(View.VISIBLE);
                break;

            case 2:
                imageVipCover.setImageResource(R.drawable.bg_header_vip2);
                imageVipCover.setVisibility(View.VISIBLE);
                break;

            case 3:
                imageVipCover.setImageResource(R.drawable.bg_header_vip3);
                imageVipCover.setVisibility(View.VISIBLE);
                break;

            // There is no default branch, so a level outside 0 to 4, such as 5 or -1, leaves the
            // view's image and visibility as they were.
            case 4:
                imageVipCover.setImageResource(R.drawable.bg_header_vip4);
                imageVipCover.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 设置小红点的显示状态
     *
     * @param view      View对象
     * @param isVisible 是否需要显示小红点
     */
    public static void setNewTipVisibility(View view, boolean isVisible) {
        // The current visibility is checked first so setVisibility is only called on a change;
        // hiding uses INVISIBLE, so the dot keeps its space and nearby views do not shift.
        if (isVisible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
