/*
 * Holds an account row stored locally (user id, phone, password, token and last login time),
 * mapped by annotations to its own table and database. It also offers static checks on reject code
 * strings. A reject code is read position by position: each of its first four characters reports
 * one item, and '0' at that position means rejected. isRejectAccount returns true if any of the
 * four positional checks is true. isUnPerfectInformation instead compares the whole string against
 * two fixed check codes.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;

/**
 * 账号模型
 */
@SQLEntity
@SQLTable(name = "table_account", databaseName = "appointment_account.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, version = Constants.DATABASE_VERSION)
public class Account {
    /**拒绝原因,拒绝代码：完善信息*/
    public static final String CHECK_CODE_PERFECT = "110";
    /**拒绝原因,拒绝代码：上传身份证*/
    public static final String CHECK_CODE_IDCARD = "111";
    /**拒绝原因,拒绝代码:信息头像异常*/
    public static final String CHECK_CODE_HEADER = "112";

    /**拒绝码返回0,拒绝*/
    public static final char REGECT_CODE_REGECTED = '0';
    /**拒绝码返回1,通过*/
    public static final char REGECT_CODE_PASS = '1';

    @SQLId
    Integer id;

    @SQLColumn(name = "user_id", type = SQLColumnType.INTEGER)
    Integer userId;

    @SQLColumn(name = "phone", type = SQLColumnType.TEXT)
    String phone;

    @SQLColumn(name = "password", type = SQLColumnType.TEXT)
    String password;

    /*登录验证凭据*/
    @SQLColumn(name = "token", type = SQLColumnType.TEXT)
    String token;

    @SQLColumn(name = "last_login_time", type = SQLColumnType.LONG)
    Long lastLogin;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 判断用户是否被拒绝
     */
    public static boolean isRejectAccount(String rejectCode) {

        // A null code is not rejected. An empty code also ends in false, because each positional
        // check needs the code to be longer than its index.
        if (rejectCode == null) {
            return false;
            /**拒绝码验证*/
        } else if (isRejectInformation(rejectCode)) {
            return true;
        } else if (isRejectAppearance(rejectCode)) {
            return true;
        } else if (isRejectVideo(rejectCode)) {
            return true;
        } else if (isRejectVerify(rejectCode)) {
            return true;
        }

        return false;
    }

    /**
     * 判断用户资料信息是否被拒绝
     */
    public static boolean isRejectInformation(String rejectCode) {
        // Checks position 0. Example: "0111" gives true and "1011" gives false. Codes shorter than
        // 1 character count as not rejected.
        if (rejectCode == null || rejectCode.length() < 1) {
            return false;
        }

        if (rejectCode.charAt(0) == REGECT_CODE_REGECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断用户颜值是否被拒绝
     */
    public static boolean isRejectAppearance(String rejectCode) {
        // Checks position 1, so "1011" gives true. Codes with fewer than 2 characters count as not
        // rejected.
        if (rejectCode == null || rejectCode.length() < 2) {
            return false;
        }

        if (rejectCode.charAt(1) == REGECT_CODE_REGECTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 判断用户视频是否被拒绝
      */
    public static boolean isRejectVideo(String rejectCode) {
        // Checks position 2. It needs at least 3 characters, so "10" gives false.
        if (rejectCode == null || rejectCode.length() < 3) {
            return false;
        }

        if (rejectCode.charAt(2) == REGECT_CODE_REGECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断用户认证是否被拒绝
     */
    public static boolean isRejectVerify(String rejectCode) {
        // Checks position 3 and needs at least 4 characters. For "1110" only this check is true,
        // and that alone makes isRejectAccount true.
        if (rejectCode == null || rejectCode.length() < 4) {
            return false;
        }

        if (rejectCode.charAt(3) == REGECT_CODE_REGECTED) {
            return true;
        } else {
            return false;
        }
    }
    /**判断是否信息没完善*/
    public static boolean isUnPerfectInformation(String rejectCode) {
        // Matches the whole string, not positions. Only "110" or "112" give true; "111" and null
        // give false. Putting the constant first avoids a NullPointerException on null. The same
        // string can also be read by position: in "110" the third character is '0', so
        // isRejectAccount returns true for it too.
        if(CHECK_CODE_PERFECT.equals(rejectCode)||CHECK_CODE_HEADER.equals(rejectCode)){
            return true;
        }else {
            return false;
        }
    }
}
