package com.zenrotor.huounion.sdk.pay;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The host's own view of a payment; the adapter reads only the order's ext.
 */
public class PayInfo {
}
