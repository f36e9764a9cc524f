package com.chinamobile.shandong.pay;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 一种支付方式的支付入口（由 ZTEPayFactory.getPay 取得）
 */
public interface ZTEPay {

	/**
	 * 发起支付。支付宝：结果以 what=100、arg2=结果码（9000 为成功）、obj=结果文本发给 handler；
	 * 银联：结果回到 activity 的 onActivityResult（请求码 10，extra "pay_result" 为 success/fail/cancel）。
	 *
	 * @param isTest 是否测试环境
	 */
	void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean isTest);

}
