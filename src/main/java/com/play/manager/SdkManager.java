/*
 * Makes one instance on the first getInstance call. getTagStr turns the awards entry " wicon "
 * into "wicon".
 */
package com.play.manager;

public class SdkManager {

	static SdkManager instance = null;

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * The tag of one "awards" entry: the entry without surrounding blanks.
	 */
	public String getTagStr(String entry) {
		return entry.trim();
	}
}
