package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayInfoWrapper payInfoWrapper, UserToken userToken);
}
