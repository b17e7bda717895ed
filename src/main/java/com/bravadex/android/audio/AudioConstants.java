/*
 * Holds three public mutable static fields, starting at zero, zero and null.
 */
package com.bravadex.android.audio;

public class AudioConstants {
	public static int errorCode = 0;
	public static int statusCode = 0;
	public static String tag = null;
}
