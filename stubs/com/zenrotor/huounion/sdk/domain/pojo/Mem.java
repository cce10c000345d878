package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The logged-in member the adapter reports.
 */
public class Mem {
    private String sdkMemId;
    private String sdkToken;
    private String sdkExt;

    public String getSdkMemId() {
        return sdkMemId;
    }

    public void setSdkMemId(String sdkMemId) {
        this.sdkMemId = sdkMemId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSdkExt() {
        return sdkExt;
    }

    public void setSdkExt(String sdkExt) {
        this.sdkExt = sdkExt;
    }
}
