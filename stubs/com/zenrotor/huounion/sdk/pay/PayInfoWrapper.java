package com.zenrotor.huounion.sdk.pay;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * A payment as the host hands it on: orderInfo.getExt() is the order JSON.
 */
public class PayInfoWrapper {
    public PayInfo payInfo = new PayInfo();
    public OrderInfo orderInfo;

    public PayInfoWrapper(String ext) {
        orderInfo = new OrderInfo(ext);
    }

    public static class OrderInfo {
        private final String ext;

        public OrderInfo(String ext) {
            this.ext = ext;
        }

        public String getExt() {
            return ext;
        }
    }
}
