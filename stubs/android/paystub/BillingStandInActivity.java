/*
 * Stand-in for the UnionPay SDK's payment screen, written for this project (see BillingStandIn).
 * It shows nothing: it finishes at once with the result "fail" in the extra "pay_result"
 * ("success" only when a test set BillingStandIn.paid).
 */
package paystub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra(BillingStandIn.UNIONPAY_RESULT, BillingStandIn.paid ? "success" : "fail");
		setResult(RESULT_OK, data);
		finish();
	}

}
