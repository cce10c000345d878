package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The host's session token; the adapter only passes it on.
 */
public class UserToken {
}
