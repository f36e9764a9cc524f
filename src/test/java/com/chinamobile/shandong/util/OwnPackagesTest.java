/*
 * Covers three app components outside the task layer: BulkUtils' order table in the database, the
 * pull-to-refresh list whose mode decides which listener call a drag may trigger, and the pay
 * factory's answer when no payment is made. Each test drives the real component under Robolectric.
 * Results are read back through the component's own API, a refresh listener or handler messages.
 */
package com.chinamobile.shandong.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.bean.Bulk;
import com.chinamobile.shandong.pay.PayOrder;
import com.chinamobile.shandong.pay.PayType;
import com.chinamobile.shandong.pay.ZTEPayFactory;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ServerTestRunner.class)
public class OwnPackagesTest {

	@Test
	public void bulkOrdersRoundTripThroughTheDatabase() throws Exception {
		// Cleared first, so the counts do not depend on rows left by earlier runs.
		BulkUtils.deleteOrderList();
		assertEquals(0, BulkUtils.getOrderList().size());
		BulkUtils.putOrder("a", "{}", "2.50", 2);
		// Putting an existing id adds to its count, 2 + 1 = 3, and does not add a row.
		BulkUtils.putOrder("a", "{}", "2.50", 1);
		BulkUtils.putOrder("b", "{}", "10", 1);
		List<Bulk> rows = BulkUtils.getOrderList();
		assertEquals(2, rows.size());
		// The check assumes rows come back in insertion order, with "a" first.
		assertEquals(3, rows.get(0).getShopCount());
		// The update replaces both count and price for "b".
		BulkUtils.updateOrderList("b", 4, "9");
		BulkUtils.deleteOrderListItemId("a");
		rows = BulkUtils.getOrderList();
		assertEquals(1, rows.size());
		assertEquals(4, rows.get(0).getShopCount());
		assertEquals("9", rows.get(0).getOrderPrice());
		BulkUtils.deleteOrderList();
		assertEquals(0, BulkUtils.getOrderList().size());
	}

	@Test
	public void pullingCallsTheListenerTheModeAllows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			rows.add("row " + i);
		}
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(view);
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("up");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// With PULL_FROM_END, a downward drag from 50 to 400 must call neither listener method.
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		drag(view, 50, 400);
		assertEquals(0, calls.size());
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drag(view, 50, 400);
		// The refresh is completed before the next drag, so a further pull can start a new one.
		view.onRefreshComplete();
		view.setMode(PullToRefreshBase.Mode.BOTH);
		// With BOTH set, an upward drag from 400 to 50 is expected to call onPullUpToRefresh; the
		// later drag under DISABLED must add nothing.
		drag(view, 400, 50);
		view.setMode(PullToRefreshBase.Mode.DISABLED);
		drag(view, 400, 50);
		assertEquals("[down, up]", calls.toString());
	}

	/**
	 * Sends one down event, ten move events spaced evenly, and one up event at the same x. From 50
	 * to 400 each step is 35 px: 85, 120 and so on up to 400. Idling afterwards runs any callbacks
	 * the view posted.
	 */
	private static void drag(PullToRefreshListView view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void paymentAnswersUnpaid() {
		final List<Message> results = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the original message once handleMessage
				// returns.
				results.add(Message.obtain(msg));
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZTEPayFactory.getPay(PayType.ALIPAY).pay(activity, new WeakReference<Handler>(handler),
				new PayOrder("SD1", "订单", 9.9, "", "", PayType.ALIPAY, "", "", ""), false);
		// Idling delivers the pay result that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first message is read. Any arg2 other than 9000 counts as the unpaid answer.
		assertEquals(100, results.get(0).what);
		assertNotEquals(9000, results.get(0).arg2);
	}
}
