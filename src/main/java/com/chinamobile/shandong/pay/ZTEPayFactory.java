/*
 * Maps a pay type to one of two shared, stateless pay implementations. The Alipay one builds a
 * quoted key-value order string, passes it to BillingStandIn.alipay and posts the parsed status
 * code with the raw text to the handler. The UnionPay one starts payment from the order's tn and
 * leaves the outcome to the activity.
 */
package com.chinamobile.shandong.pay;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Locale;

import paystub.BillingStandIn;

/**
 * 按支付方式取得支付入口；订单交给支付服务（这里是 paystub.BillingStandIn 替身）
 */
public class ZTEPayFactory {

	/** 支付宝结果消息的 what */
	public static final int MSG_ALIPAY_RESULT = 100;

	private static final ZTEPay ALIPAY = new AliPay();
	private static final ZTEPay UNIONPAY = new UnionPay();

	private ZTEPayFactory() {
	}

	public static ZTEPay getPay(PayType payType) {
		// Any value other than UNIONPAY, null included, selects Alipay.
		return payType == PayType.UNIONPAY ? UNIONPAY : ALIPAY;
	}

	/** 支付宝：拼订单串交给支付服务，结果码和结果文本发给 handler */
	private static class AliPay implements ZTEPay {

		@Override
		public void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean isTest) {
			String result = BillingStandIn.alipay(orderInfo(order));
			// When no handler was given or it has been collected, the result is dropped.
			Handler h = handler == null ? null : handler.get();
			if (h != null) {
				h.sendMessage(h.obtainMessage(MSG_ALIPAY_RESULT, 0, resultStatus(result), result));
			}
		}

		private static String orderInfo(PayOrder order) {
			// The amount always has two decimals and a dot whatever the device locale, e.g. 12.5
			// becomes "12.50".
			return "out_trade_no=\"" + order.getPayId() + "\"&subject=\"" + order.getTitle() + "\"&body=\"" + order.getRemark()
					+ "\"&total_fee=\"" + String.format(Locale.US, "%.2f", order.getAmount()) + "\"&notify_url=\""
					+ order.getBackUrl() + "\"&return_url=\"" + order.getFrontUrl() + "\"";
		}

		/** 结果文本中 resultStatus={...} 的数字，取不到时为 0 */
		private static int resultStatus(String result) {
			int start = result.indexOf("resultStatus={");
			if (start < 0) {
				return 0;
			}
			start += "resultStatus={".length();
			try {
				// For "resultStatus={9000};memo={}" this reads 9000; a missing closing brace or a
				// non-number falls through to 0.
				return Integer.parseInt(result.substring(start, result.indexOf('}', start)));
			} catch (RuntimeException e) {
				return 0;
			}
		}
	}

	/** 银联：用交易流水号 tn 启动支付，结果回到 activity 的 onActivityResult（请求码 10） */
	private static class UnionPay implements ZTEPay {

		@Override
		public void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean isTest) {
			BillingStandIn.startUnionPay(activity, order.getTn(), isTest ? "01" : "00");
		}
	}

}
