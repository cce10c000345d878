/*
 * Payment entry point for the union layer. It checks that an activity exists and passes the
 * order's ext string to ChannelSDK.pay, which parses it into channel payment parameters.
 */
package com.zenrotor.huounion.aqianyou;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.PayInfo;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;

public class PayImpl implements IPay {


    public PayImpl(Activity mainActivity) {
    }


    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports support for every method name.
        return true;
    }


    @Override
    public void pay(PayInfoWrapper payInfoWrapper, UserToken userInfo) {
        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if (mainActivity == null) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }
        PayInfo payInfo = payInfoWrapper.payInfo;

        // The ext string carries the full channel payment JSON that ChannelSDK.pay parses.
        String ext = payInfoWrapper.orderInfo.getExt();
        ChannelSDK.getInstance().pay(payInfoWrapper, ext, userInfo);

    }

}
