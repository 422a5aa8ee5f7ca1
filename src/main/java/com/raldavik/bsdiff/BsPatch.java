/*
 * Holds two private string constants: a temporary patch file name and an MD5 key name.
 */
package com.raldavik.bsdiff;

public class BsPatch {
	private final static String tempPatch = "temp.patch";
	private static final String MD5_KEY = "md5_key";
}
