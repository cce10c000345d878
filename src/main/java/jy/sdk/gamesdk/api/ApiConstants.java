/*
 * Builds the server addresses the SDK calls. A static block fills four base addresses, choosing a
 * branch by ReleasePro.ON_LINE, and each getter appends a fixed path to one of those bases. The
 * bases are public and not final, and every getter concatenates when it is called, so reassigning
 * a base later changes every address built from it afterwards. Login, registration and password
 * paths use AUTH_SERVER_URL, payment paths use PAY_SERVER_URL, the buoy path uses BUOY_CENTER, and
 * init, data, notice, role and real-name paths use BASE_USER.
 */
package jy.sdk.gamesdk.api;

import jy.sdk.common.ReleasePro;

public class ApiConstants {
    /**
     * A base needs a trailing slash, because the getters append paths that start without one; for
     * example, a base ending in "/" plus "init/v2" gives ".../init/v2".
     */
    public static String BASE_USER;
    public static String AUTH_SERVER_URL;
    public static String PAY_SERVER_URL;
    public static String BUOY_CENTER;

    static {
        // This block runs once, when the class is first loaded, so ON_LINE is read only at that
        // moment; changing it later does not refill the bases.
        if (ReleasePro.ON_LINE) { // 线上
            BASE_USER = "http://sdk.example:4003/";
            AUTH_SERVER_URL = "";
            PAY_SERVER_URL = "";
            BUOY_CENTER = "";
        } else { // 测试
            BASE_USER = "http://sdk.example:4003/";
            AUTH_SERVER_URL = "";
            PAY_SERVER_URL = "";
            BUOY_CENTER = "";
        }
    }

    public static String getInitUrl() {
        return BASE_USER + "init/v2";
    }

    /**
     * 记录玩家的基本数据信息
     */
    public static String getRecordSdkDataInfo() {
        return BASE_USER + "common/dms";
    }

    /**
     * 手机登录
     */
    public static String getPhoneLogin() {
        return AUTH_SERVER_URL + "register/lr";
    }

    public static String getFastRegAndLogin() {
        return AUTH_SERVER_URL + "register/v3/fastr";
    }

    public static String getNormalReg() {
        return AUTH_SERVER_URL + "register/v3/r";
    }

    public static String getNormalLogin() {
        return AUTH_SERVER_URL + "login/v3/nlogin";
    }

    public static String getVerifyCode1() {
        return AUTH_SERVER_URL + "register/lrc";
    }

    /**
     * 找回密码获取验证码
     */
    public static String getVerifyCode2() {
        return AUTH_SERVER_URL + "retrievePwd/v2/a";
    }

    public static String getNormalRegUid() {
        return AUTH_SERVER_URL + "register/v2/prer";
    }

    /**
     * 验证账号密码
     */
    public static String getFindPassCheck() {
        return AUTH_SERVER_URL + "register/ckc";
    }

    /***
     * 修改密码
     */
    public static String getFindPassReset() {
        return AUTH_SERVER_URL + "retrievePwd/v3/c";
    }

    /**
     * 上一次登录
     */
    public static String getLastGame() {
        return AUTH_SERVER_URL + "login/rg";
    }

    /**
     * 首页公告
     */
    public static String getNoticeRecord() {
        return BASE_USER + "news/ncd";
    }



    /**
     * 自动登录
     */
    public static String getAutoLogin() {
        return AUTH_SERVER_URL + "login/clogin";
    }


    /**
     * 支付接口
     */
    public static String getPayUrl() {
        // Payment submit and payment query share PAY_SERVER_URL, so both addresses move together
        // when that base changes.
        return PAY_SERVER_URL + "api/h5Pay/pc";
    }

    public static String getBupyUrl() {
        return BUOY_CENTER + "buoy/init";
    }

    public static String getPayQuery() {
        return PAY_SERVER_URL + "api/h5Pay/qpv2";
    }

    /**
     * 退出广告
     */
    public static String getExitAd() {
        return AUTH_SERVER_URL + "appadv/promotion";
    }

    public static String getRecordRoleInfo() {
        return BASE_USER + "game/subPlayerInfo";
    }

    public static String getHt() {
        return AUTH_SERVER_URL + "hb/v2";
    }

    public static String getShouldRealName() {
        return BASE_USER + "rn/ic";
    }

    public static String getChannelByOtherPlatformUrl() {
        return BASE_USER + "common/getChannelByOtherPlatform";
    }

}
