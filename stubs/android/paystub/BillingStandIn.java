/*
 * Stand-in for the payment providers' SDKs (Alipay and UnionPay), written for this project.
 * No provider is behind it and it never takes money: every payment is answered as NOT paid
 * (Alipay style: resultStatus 6001, cancelled; UnionPay style: pay_result "fail"), unless a
 * test sets the paid switch.
 */
package paystub;

import android.app.Activity;
import android.content.Intent;

public final class BillingStandIn {

	/**
	 * Tests only: when true, every payment is answered as paid. Nothing in the app sets it.
	 */
	public static boolean paid = false;

	/** The request code UnionPay's result comes back with (onActivityResult). */
	public static final int UNIONPAY_REQUEST_CODE = 10;

	/** The result extra UnionPay's result comes back in: "success", "fail" or "cancel". */
	public static final String UNIONPAY_RESULT = "pay_result";

	private BillingStandIn() {
	}

	/**
	 * Alipay style: pays the order string and returns the provider's result text,
	 * "resultStatus={9000}..." when paid, "resultStatus={6001}..." (cancelled) otherwise.
	 */
	public static String alipay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/**
	 * UnionPay style: starts the payment screen for the trade number tn; the result comes back to
	 * the activity's onActivityResult with request code 10 and the extra "pay_result".
	 * mode "00" is production, "01" test.
	 */
	public static void startUnionPay(Activity activity, String tn, String mode) {
		Intent intent = new Intent(activity, BillingStandInActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, UNIONPAY_REQUEST_CODE);
	}

}
