package com.game.main;

/**
 * 福利广告回调类
 */
public class WelfareListener {
	/**
	 * 请求错误
	 */
	public void error() {
	}

	/**
	 * 被点击
	 */
	public void click() {
	}
	/**
	 * 被关闭
	 */
	public void close() {
	}
	/**
	 * 被加载
	 */
	public void loaded() {
	}
}
