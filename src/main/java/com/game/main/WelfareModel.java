/*
 * Holds one promoted item as plain package-private fields with getters and setters. fimage has a
 * setter but no getter, so code in this package reads that field directly. The tests fill it
 * either by hand or from the JSON list through WelfareManager.getList.
 */
package com.game.main;

/**
 * One promoted app from the "welfares" list; WelfareView reads fimage, pkgName and url directly.
 */
public class WelfareModel {

	String icon;
	/**
	 * Java gives 0 here, but WelfareRulesTest expects getList to give 1 when the JSON has no type.
	 */
	int type;
	String url;
	String fimage;
	String mode;
	String words;
	String actionFmt;
	String pkgName;
	/**
	 * WelfareRulesTest expects getList to drop an item whose flag is true when its pkgName is not
	 * installed.
	 */
	boolean checkPkg;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFimage(String fimage) {
		this.fimage = fimage;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getActionFmt() {
		return actionFmt;
	}

	public void setActionFmt(String actionFmt) {
		this.actionFmt = actionFmt;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public boolean isCheckPkg() {
		return checkPkg;
	}

	public void setCheckPkg(boolean checkPkg) {
		this.checkPkg = checkPkg;
	}
}
