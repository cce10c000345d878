/*
 * Builds service URLs by appending endpoint paths to two mutable base addresses: one for user
 * calls, one for order signing.
 */
package jy.sdk.common.abs;

public class ComConstants {

    /**
     * 服务端需要的一些属性
     */

    public static String BASE_USER = "http://sdk-api.example:4005/";
    public static String BASE_PAY = "http://sdk-api.example:4006/";

    public static String getRoleInfoUrl() {
        return BASE_USER + "polyUserInfo";
    }

    public static String getSidUrl() {
        return BASE_USER + "verifyToken";
    }

    public static String getOrderUrl() {
        return BASE_PAY + "sign";
    }

}
