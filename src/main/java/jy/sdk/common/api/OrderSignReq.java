/*
 * Collects the order fields and app settings into one map, then adds an md5 sign computed over all
 * of them.
 */
package jy.sdk.common.api;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.shell.proxy.JyPayParams;

/**
 * Builds the order sign request: the pay params with appId, channel and version, and a sign made
 * the way ApiClient signs (md5 of "k=v&..." in key order plus "||" and the app key).
 */
public class OrderSignReq {

    public static Map<String, String> buildParam(Context context, JyPayParams payParams, String appId, String appKey,
                                                 String channelInfo, String channelVersion) {
        // A TreeMap keeps the keys sorted, which fixes the order of the signed text. "sign" is
        // added after signing, so it is not part of that text.
        Map<String, String> params = new TreeMap<>();
        params.put("appId", appId);
        params.put("channel", channelInfo);
        params.put("version", channelVersion);
        params.put("packageName", context.getPackageName());
        params.put("uid", payParams.getJyUid());
        params.put("cpOrderId", payParams.getOrderId());
        params.put("productId", payParams.getProductId());
        params.put("productName", payParams.getProductName());
        params.put("productDesc", payParams.getProductDesc());
        // Numbers become strings by concatenation, so the signed value is the number's default
        // text form.
        params.put("totalPrice", "" + payParams.getTotalPrice());
        params.put("buyNum", "" + payParams.getBuyNum());
        params.put("serverId", payParams.getServerId());
        params.put("serverName", payParams.getServerName());
        params.put("roleId", payParams.getRoleId());
        params.put("roleName", payParams.getRoleName());
        params.put("roleLevel", "" + payParams.getRoleLevel());
        params.put("extension", payParams.getExtension());
        params.put("callBackUrl", payParams.getCallBackUrl());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are replaced by "" in the map itself, so the returned map sends the same
            // empty value that was signed. For example, a null extension becomes "extension=".
            if (entry.getValue() == null) {
                entry.setValue("");
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The values are not url-encoded here. The signed text starts
        // "appId=<appId>&buyNum=<n>&callBackUrl=...", follows key order, and ends with "||" and
        // the app key.
        params.put("sign", MD5Provider.md5string(sb + "||" + appKey));
        return params;
    }
}
