/*
 * Holds two public static boolean switches: online mode on, log display off.
 */
package jy.sdk.common;

public class ReleasePro {
	public static boolean ON_LINE = true;
	public static boolean SHOW_LOG = false;
}
