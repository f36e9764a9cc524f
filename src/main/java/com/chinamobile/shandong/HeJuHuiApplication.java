/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns the running instance, or null before onCreate has run.
 */
package com.chinamobile.shandong;

import com.chinamobile.shandong.util.GSApplication;

/**
 * 应用入口（清单中的 Application）
 */
public class HeJuHuiApplication extends GSApplication {

	/** 店铺商品有改动（添加商品界面返回时置为 true） */
	public static boolean isChanged = false;

	private static HeJuHuiApplication instance;

	public static HeJuHuiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
