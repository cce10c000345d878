package com.zenrotor.huounion.sdk.gson;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The host's Gson; hands on to the served com.google.gson.Gson.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
