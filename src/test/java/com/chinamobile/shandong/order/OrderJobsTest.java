/*
 * Drives the order screens against the test server, each test seeding its own orders straight into
 * the server's data and removing them afterwards. addOrder builds an order with fastjson, reparses
 * it through the server class loader's fastjson so the server holds its own objects, and records
 * it in added for removeOrders; every read or change of the orders list locks on
 * ServerTestRunner.SERVER. orderNos rebuilds the order a list should show (store 1001, one status,
 * newest first), which tests compare with adapter rows. Screens are built with Robolectric;
 * helpers idle the main looper and send real taps or touch gestures, and await polls until
 * asynchronous loads land.
 */
package com.chinamobile.shandong.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.activity.ActOrder;
import com.chinamobile.shandong.activity.MyInfoFragment;
import com.chinamobile.shandong.activity.OrderFragment;
import com.chinamobile.shandong.activity.OrderInfoActivity;
import com.chinamobile.shandong.activity.OrderShareActivity;
import com.chinamobile.shandong.activity.WebActivity;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.PayTypeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import paystub.BillingStandIn;
import paystub.BillingStandInActivity;
import stubserver.StubServer;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of 我的订单 and the order screens, against the stub server, on orders of their own. */
@RunWith(ServerTestRunner.class)
public class OrderJobsTest {
	/**
	 * Static, so it keeps counting across the per-test instances of this class: ids, numbers and
	 * times of seeded orders never repeat within a run, and each new order is newer than the last.
	 */
	private static int seq;
	/**
	 * The exact objects this test put into the server's list, so removeOrders can remove them by
	 * reference.
	 */
	private final List<Object> added = new ArrayList<Object>();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	@After
	public void removeOrders() throws Exception {
		// Resets the payment outcome so a test that set it to true can't make a later test's
		// payment succeed.
		BillingStandIn.paid = false;
		// The same lock addOrder, orderNos and refusedMovesShowTheServerMessage hold, so the list
		// isn't changed while another holder of the lock iterates it.
		synchronized (ServerTestRunner.SERVER) {
			orders().removeAll(added);
		}
	}

	/** The server's orders (its own JSON objects, seen as maps: its classes are not the sandbox's). */
	@SuppressWarnings("unchecked")
	private static List<Object> orders() throws Exception {
		// Reads the public field data of SERVER, a map, and takes its orders entry; the cast holds
		// only if that entry is a List.
		return (List<Object>) ((Map<String, Object>) StubServer.class.getField("data").get(ServerTestRunner.SERVER)).get("orders");
	}

	private static String str(Map<String, Object> o, String key) {
		// A missing key stays null instead of becoming the text "null", so tests can check that
		// urgedTime or payTime has been set; a numeric status 2 becomes "2".
		return o.get(key) == null ? null : String.valueOf(o.get(key));
	}

	/** A new order of the sample store, newer than any before: two headphones (258.00) and the items given. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> addOrder(int status, String... items) throws Exception {
		// Pre-increment: the first order of a run has n = 1, giving id 90001 and number TS90001.
		int n = ++seq;
		// The ordered form keeps keys in insertion order.
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(90000 + n));
		o.put("orderNo", "TS" + (90000 + n));
		o.put("storeId", "1001");
		o.put("buyer", "13800000000");
		o.put("customer", "测试客户" + n);
		o.put("customerPhone", "1360000" + (1000 + n));
		o.put("status", status);
		o.put("payment", "14");
		o.put("remark", "留言" + n);
		o.put("address", "济南市测试路" + n + "号");
		// Minutes since midnight spread into hours and minutes, zero-padded so string order is
		// time order: n = 75 gives 2030-01-01 01:15:00; padding stays two digits while n is below
		// 6000.
		o.put("time", String.format("2030-01-01 %02d:%02d:00", n / 60, n % 60));
		JSONArray list = new JSONArray();
		// Every order starts with this line: two of product 104 at 129 each, the 258 the price
		// assertions expect; an extra item of 1 × 69 brings the total to 327.
		list.add(JSONObject.parseObject("{\"productId\":\"104\",\"skuId\":\"1041\",\"num\":2,\"price\":129}"));
		for (String item : items) {
			list.add(JSONObject.parseObject(item));
		}
		o.put("items", list);
		// Calls parseObject reflectively through the server's class loader so the stored map is
		// the server's own JSON class; the sandbox's classes would not match what the server
		// expects.
		Map<String, Object> order = (Map<String, Object>) Class.forName("com.alibaba.fastjson.JSON", true, StubServer.class.getClassLoader())
				.getMethod("parseObject", String.class).invoke(null, o.toJSONString());
		synchronized (ServerTestRunner.SERVER) {
			orders().add(order);
		}
		// The same reference the server holds is returned, so tests reading str(o, ...) see fields
		// the server writes later, such as payStatus, urgedTime and payTime.
		added.add(order);
		return order;
	}

	/** The sample store's order numbers in a status, newest first, as the state holds them. */
	@SuppressWarnings("unchecked")
	private List<String> orderNos(int status) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (ServerTestRunner.SERVER) {
			for (Object x : orders()) {
				Map<String, Object> o = (Map<String, Object>) x;
				// Status is compared as text, so a number 2 and a string "2" both match.
				if ("1001".equals(str(o, "storeId")) && String.valueOf(status).equals(str(o, "status"))) {
					list.add(o);
				}
			}
		}
		// b before a sorts the time strings in descending order, newest first.
		list.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		List<String> nos = new ArrayList<String>();
		for (Map<String, Object> o : list) {
			nos.add(str(o, "orderNo"));
		}
		return nos;
	}

	private static List<String> rows(BaseOrderFragment f) {
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < f.mAdapter.getCount(); i++) {
			// getNewItem(i) is the order object behind adapter row i; the list's header view is
			// not counted here.
			nos.add(f.mAdapter.getNewItem(i).orderNo);
		}
		return nos;
	}

	private static BaseOrderFragment shown(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The visible hint marks the tab ActOrder opened; throws if no order tab is visible.
			if (f instanceof BaseOrderFragment && f.getUserVisibleHint()) {
				return (BaseOrderFragment) f;
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** 我的订单 opened on a tab, once its first row is the order numbered first. */
	private BaseOrderFragment openTab(int selected, final String first) throws Exception {
		// Tests use selected 0 for status 1, 1 for status 2, 2 for status 3 and 3 for status 4.
		ActOrder a = Robolectric.buildActivity(ActOrder.class, new Intent(app, ActOrder.class).putExtra("selected", selected)).setup().get();
		final BaseOrderFragment f = shown(a);
		// The list loads asynchronously; since the order just seeded is the newest, it becomes row
		// 0 once the load has landed.
		await(() -> f.mAdapter.getCount() > 0 && first.equals(f.mAdapter.getNewItem(0).orderNo));
		return f;
	}

	/** The list row (as laid out) of adapter row index: the list's row 0 is its header. */
	private static View row(BaseOrderFragment f, int index) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = f.mPullListView.getRefreshableView();
		// List position 0 is the header, so adapter row i is list position i + 1; getChildAt
		// counts only laid-out children, hence the first visible position is subtracted. Row 0
		// with nothing scrolled is child 1.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	private static void click(View root, int id, String label) {
		TextView v = (TextView) root.findViewById(id);
		// Checking the label first makes the test stop if the button at that id carries a
		// different action for this order.
		assertEquals(label, v.getText().toString());
		v.performClick();
	}

	/** A finger pull on the list: down at its top, or up at its end. */
	private static void pull(PullToRefreshBase<ListView> v, boolean down) {
		ListView list = v.getRefreshableView();
		// A hundred scrolls of 200 pixels bring the list to its top or its end before the gesture.
		for (int i = 0; i < 100; i++) {
			list.scrollListBy(down ? -200 : 200);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The finger starts mid-view and moves twice by d, 300 pixels in all: downward to refresh,
		// upward to load the next page.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, d = down ? 150 : -150;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 2 * d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 2 * d, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Trimmed, and null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().trim();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Fails if the screen started something other than c, before building c from that intent.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole stream one token; on an empty body next() throws
			// NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void shortcutOpensItsTabThatReloadsAndPages() throws Exception {
		// Twenty status-2 orders ensure the first page, 20 rows, is filled by this test's own
		// orders.
		for (int i = 0; i < 20; i++) {
			addOrder(2);
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyInfoFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The tv_wait_deliver shortcut must start ActOrder on the DFHFragment tab.
		host.findViewById(R.id.tv_wait_deliver).performClick();
		ActOrder a = start(ActOrder.class, shadowOf(host).getNextStartedActivity());
		final BaseOrderFragment f = shown(a);
		assertTrue(f instanceof DFHFragment);
		final List<String> all = orderNos(2);
		await(() -> f.mAdapter.getCount() == 20);
		assertEquals(all.subList(0, 20), rows(f));
		// Pulling up at the end loads the remaining status-2 orders; the first 20 rows must not
		// change.
		pull(f.mPullListView, false);
		await(() -> f.mAdapter.getCount() == all.size());
		assertEquals(all, rows(f));
		String newest = str(addOrder(2), "orderNo");
		// Pulling down reloads from the first page: the list shrinks back to 20 rows with the
		// order just added on top.
		pull(f.mPullListView, true);
		await(() -> f.mAdapter.getCount() == 20 && newest.equals(f.mAdapter.getNewItem(0).orderNo));
	}

	@Test
	public void cancelUnpaidOrder() throws Exception {
		final String no = str(addOrder(1), "orderNo");
		final BaseOrderFragment f = openTab(0, no);
		click(row(f, 0), R.id.action_a, "取消订单");
		// The neutral button is the one that confirms cancelling in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(() -> !rows(f).contains(no));
		assertEquals("订单已取消", toast());
		assertTrue(!orderNos(1).contains(no));
	}

	@Test
	public void payUnpaidOrderEndsInTheFailureDialog() throws Exception {
		Map<String, Object> o = addOrder(1);
		BaseOrderFragment f = openTab(0, str(o, "orderNo"));
		click(row(f, 0), R.id.action_b, "确认付款");
		Dialog type = ShadowDialog.getLatestDialog();
		assertTrue(type instanceof PayTypeDialog);
		type.findViewById(R.id.ll_zhifubao).performClick();
		type.findViewById(R.id.btn_common_dialog_positive).performClick();
		// With BillingStandIn.paid false, the payment ends in the failure dialog and the server
		// marks payStatus "2" while status stays 1.
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && "2".equals(str(o, "payStatus")));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("支付失败", text(d.getWindow().getDecorView(), R.id.tvContent1));
		// 2 × 129 = 258, shown here with one decimal.
		assertEquals("￥258.0", text(d.getWindow().getDecorView(), R.id.tvMoney));
		assertEquals(str(o, "orderNo"), text(d.getWindow().getDecorView(), R.id.tvOrderNo));
		assertEquals(1, Integer.parseInt(str(o, "status")));
	}

	@Test
	public void urgeShipment() throws Exception {
		Map<String, Object> o = addOrder(2);
		BaseOrderFragment f = openTab(1, str(o, "orderNo"));
		click(row(f, 0), R.id.action_b, "催发货");
		await(() -> "已提醒卖家尽快发货".equals(toast()));
		// The server records when the order was urged.
		assertNotNull(str(o, "urgedTime"));
	}

	@Test
	public void confirmReceiptMovesTheOrderToDone() throws Exception {
		Map<String, Object> o = addOrder(3);
		final String no = str(o, "orderNo");
		final BaseOrderFragment f = openTab(2, no);
		click(row(f, 0), R.id.action_b, "确认收货");
		await(() -> !rows(f).contains(no));
		assertEquals("已确认收货", toast());
		// Confirmed receipt moves the order to status 4, where it is the newest and so first.
		assertEquals(no, orderNos(4).get(0));
	}

	@Test
	public void viewLogisticsOpensTheStatusPage() throws Exception {
		String no = str(addOrder(3), "orderNo");
		BaseOrderFragment f = openTab(2, no);
		click(row(f, 0), R.id.action_a, "查看物流");
		Intent web = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra(Contents.IntentKey.url);
		assertEquals(ServerTestRunner.SERVER.base() + "order/status?orderNo=" + no, url);
		// The page is fetched from the server and must carry the status text of a status-3 order.
		assertTrue(page(url).contains("待收货"));
	}

	@Test
	public void tapOrderOpensItsDetail() throws Exception {
		String older = str(addOrder(4), "orderNo");
		// Two status-4 orders; the second is newer, so it is row 0 and the older one is adapter
		// row 1.
		BaseOrderFragment f = openTab(3, str(addOrder(4), "orderNo"));
		ListView list = f.mPullListView.getRefreshableView();
		// List position 2 is adapter row 1 once the header at position 0 is counted.
		list.performItemClick(row(f, 1), 2, 1);
		Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(ActOrderInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(older, detail.getStringExtra(Contents.IntentKey.ORDER_NO));
		assertEquals(4, detail.getIntExtra(Contents.IntentKey.order_type, 0));
	}

	@Test
	public void orderDetailShowsTheOrder() throws Exception {
		// One extra item of 1 × 69 on top of the 258 of headphones makes 327.00.
		Map<String, Object> o = addOrder(1, "{\"productId\":\"105\",\"skuId\":\"1051\",\"num\":1,\"price\":69}");
		String no = str(o, "orderNo");
		final ActOrderInfo a = Robolectric.buildActivity(ActOrderInfo.class, new Intent(app, ActOrderInfo.class)
				.putExtra(Contents.IntentKey.ORDER_NO, no).putExtra(Contents.IntentKey.order_type, 1)).setup().get();
		await(() -> text(a.getWindow().getDecorView(), R.id.tv_orderCode).contains(no));
		View v = a.getWindow().getDecorView();
		assertEquals("待付款", text(v, R.id.tv_type_title));
		assertEquals(str(o, "customer"), text(v, R.id.tv_consignee));
		assertEquals(str(o, "customerPhone"), text(v, R.id.tv_phoneNumber));
		assertTrue(text(v, R.id.tv_buyerRemark).endsWith(str(o, "remark")));
		assertEquals(str(o, "address"), text(v, R.id.tv_deliveryAddress));
		assertTrue(text(v, R.id.tv_totalPrice).endsWith("327.00"));
		assertTrue(text(v, R.id.tv_orderedTime).endsWith(str(o, "time")));
		LinearLayout items = (LinearLayout) a.findViewById(R.id.order_item);
		// Two rows, the default item and the extra one, which is the second child.
		assertEquals(2, items.getChildCount());
		assertEquals("快充充电器 18W", text(items.getChildAt(1), R.id.title));
		assertEquals("x 1", text(items.getChildAt(1), R.id.info));
	}

	@Test
	public void olderDetailCallsTextsCopiesAndShowsLogistics() throws Exception {
		Map<String, Object> o = addOrder(3);
		final String no = str(o, "orderNo"), phone = str(o, "customerPhone");
		final OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class)
				.putExtra(Contents.IntentKey.ORDER_NO, no).putExtra(Contents.IntentKey.order_type, 3)).setup().get();
		await(() -> no.equals(text(a.getWindow().getDecorView(), R.id.tv_orderCode)));
		View v = a.getWindow().getDecorView();
		assertEquals("已发货", text(v, R.id.tv_type_title));
		assertEquals("258.00", text(v, R.id.tv_totalPrice));
		// Profit and points come from the server's reply for this order.
		assertEquals("30.00", text(v, R.id.tv_order_profit));
		assertEquals("258", text(v, R.id.tv_order_integral));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.ll_poduct_goods)).getChildCount());
		a.findViewById(R.id.tv_phoneNumber).performClick();
		// In this dialog the negative button texts the customer and the positive one calls; idling
		// lets the click's start request be recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("smsto:" + phone, shadowOf(a).getNextStartedActivity().getData().toString());
		a.findViewById(R.id.tv_phoneNumber).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getData().toString());
		// A long press on the order number puts the number on the clipboard.
		a.findViewById(R.id.tv_orderCode).performLongClick();
		assertEquals(no, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		a.findViewById(R.id.tv_check_shipnfo).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ServerTestRunner.SERVER.base() + "order/status?orderNo=" + no, web.getStringExtra(Contents.IntentKey.url));
	}

	@Test
	public void orderShareSharesAndOpensTheDetail() throws Exception {
		final String no = str(addOrder(2), "orderNo");
		final OrderShareActivity a = Robolectric.buildActivity(OrderShareActivity.class, new Intent(app, OrderShareActivity.class)
				.putExtra(Contents.IntentKey.orderid, no).putExtra(Contents.IntentKey.order_type, 2)).setup().get();
		// The activity takes its order number from the orderid extra and shows it at the end of
		// tv_order_info once loaded.
		await(() -> text(a.getWindow().getDecorView(), R.id.tv_order_info).endsWith(no));
		assertEquals("￥258.00", text(a.getWindow().getDecorView(), R.id.tv_order_price));
		assertEquals("￥30.00", text(a.getWindow().getDecorView(), R.id.tv_order_rebate));
		a.findViewById(R.id.tv_order_share).performClick();
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		panel.findViewById(R.id.ll_share_wx_f).performClick();
		await(() -> "分享成功".equals(toast()));
		a.findViewById(R.id.img_product).performClick();
		ActOrderInfo detail = start(ActOrderInfo.class, shadowOf(a).getNextStartedActivity());
		// Strips everything up to the last whitespace, leaving only the order number.
		assertEquals(no, text(detail.getWindow().getDecorView(), R.id.tv_orderCode).trim().replaceAll(".*\\s", ""));
		assertEquals("已付款", text(detail.getWindow().getDecorView(), R.id.tv_type_title));
		shadowOf(Looper.getMainLooper()).idle();
		// The loading dialog opened for the detail must be closed once the main looper is idle.
		assertTrue(!LoadingDialog.isShowing());
	}

	@Test
	public void aRefusedOrderShareSaysSoAndNeitherOpensNorShares() throws Exception {
		// No order has this number, so the server refuses and the screen shows that as a toast.
		final OrderShareActivity a = Robolectric.buildActivity(OrderShareActivity.class, new Intent(app, OrderShareActivity.class)
				.putExtra(Contents.IntentKey.orderid, "no-such-order").putExtra(Contents.IntentKey.order_type, 2)).setup().get();
		await(() -> "订单不存在".equals(toast()));
		// Reset so the next toast can only come from the tap below.
		ShadowToast.reset();
		a.findViewById(R.id.img_product).performClick();
		assertEquals("订单不存在", toast());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		a.findViewById(R.id.tv_order_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Either no dialog or one without the share option.
		assertTrue(d == null || d.findViewById(R.id.ll_share_wx_f) == null);
	}

	@Test
	public void olderListPagesAndOpensTheDetail() throws Exception {
		for (int i = 0; i < 20; i++) {
			addOrder(1);
		}
		final List<String> all = orderNos(1);
		final ListView list = showOlderList();
		// Twenty rows of this test's orders plus one header: 21 entries, newest at position 1.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		assertEquals(all.get(0), ((org.json.JSONObject) list.getItemAtPosition(1)).getString(Contents.HttpResultKey.orderNo));
		pull((PullToRefreshBase<ListView>) list.getParent(), false);
		// After loading more, all status-1 orders are shown, the oldest at position all.size().
		await(() -> list.getAdapter().getCount() == all.size() + 1);
		assertEquals(all.get(all.size() - 1), ((org.json.JSONObject) list.getItemAtPosition(all.size())).getString("orderNo"));
		// Scrolls back to the top so that row 1 is laid out again; it holds the second newest
		// order, all.get(1).
		list.setSelection(0);
		row(list, 1).findViewById(R.id.ll_info).performClick();
		Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(1), detail.getStringExtra(Contents.IntentKey.ORDER_NO));
	}

	@Test
	public void olderListSharesPaysAndDeletes() throws Exception {
		Map<String, Object> o = addOrder(1);
		final String no = str(o, "orderNo");
		final ListView list = showOlderList();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		row(list, 0).findViewById(R.id.btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_sms).performClick();
		Intent sms = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		// The text message ends with the order's pay link.
		assertTrue(sms.getStringExtra("sms_body").endsWith(ServerTestRunner.SERVER.base() + "order/pay?orderNo=" + no));
		row(list, 0).findViewById(R.id.btn_pay).performClick();
		Dialog type = ShadowDialog.getLatestDialog();
		type.findViewById(R.id.ll_zhifubao).performClick();
		type.findViewById(R.id.btn_common_dialog_positive).performClick();
		// Paying fails as in the tab test while BillingStandIn.paid is false.
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && "2".equals(str(o, "payStatus")));
		assertEquals("支付失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent1));
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
		// Done once the toast appears and position 1 no longer holds the deleted order.
		await(() -> "订单已取消".equals(toast()) && !no.equals(((org.json.JSONObject) list.getItemAtPosition(1)).optString("orderNo")));
		assertTrue(!orderNos(1).contains(no));
	}

	@Test
	public void olderListShareCopiesAndPreviewsThePayLink() throws Exception {
		Map<String, Object> o = addOrder(1);
		String pay = ServerTestRunner.SERVER.base() + "order/pay?orderNo=" + str(o, "orderNo");
		final ListView list = showOlderList();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		row(list, 0).findViewById(R.id.btn_share).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_copy_info, "复制链接");
		assertEquals(pay, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("链接已复制", toast());
		// Copying the link closes the share dialog.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		row(list, 0).findViewById(R.id.btn_share).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_pre, "预览");
		Intent web = start(WebActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity()).getIntent();
		assertEquals(pay, web.getStringExtra(Contents.IntentKey.url));
	}

	/** OrderFragment shown with the unpaid orders; its inner list. */
	private ListView showOlderList() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OrderFragment f = new OrderFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		f.resumeView(1);
		// The list lives inside the PullToRefreshBase with id pull_refresh_list.
		return (ListView) ((PullToRefreshBase<?>) host.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static View row(ListView list, int index) {
		shadowOf(Looper.getMainLooper()).idle();
		// The same header offset as the other row helper, for a plain ListView.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	@Test
	public void refusedMovesShowTheServerMessage() throws Exception {
		Map<String, Object> o = addOrder(2);
		BaseOrderFragment f = openTab(1, str(o, "orderNo"));
		click(row(f, 0), R.id.action_b, "催发货");
		await(() -> str(o, "urgedTime") != null && "已提醒卖家尽快发货".equals(toast()));
		click(row(f, 0), R.id.action_b, "催发货");
		// A second urge is refused; the message repeats the time the server recorded for the first
		// one.
		await(() -> ("已于" + str(o, "urgedTime") + "提醒过卖家，请耐心等待").equals(toast()));
		final Map<String, Object> gone = addOrder(1);
		final BaseOrderFragment unpaid = openTab(0, str(gone, "orderNo"));
		synchronized (ServerTestRunner.SERVER) {
			// Taken off the server after the tab has shown it, so the cancel below reaches an
			// order the server no longer has.
			orders().remove(gone);
		}
		click(row(unpaid, 0), R.id.action_a, "取消订单");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(() -> "订单不存在".equals(toast()));
		// A refused cancel leaves the row where it was.
		assertEquals(str(gone, "orderNo"), rows(unpaid).get(0));
	}

	@Test
	public void unionPayResultReachesTheUnpaidTab() throws Exception {
		Map<String, Object> o = addOrder(1);
		BaseOrderFragment f = openTab(0, str(o, "orderNo"));
		click(row(f, 0), R.id.action_b, "确认付款");
		Dialog type = ShadowDialog.getLatestDialog();
		// The ll_yinlian option starts an activity for a result instead of finishing in place.
		type.findViewById(R.id.ll_yinlian).performClick();
		type.findViewById(R.id.btn_common_dialog_positive).performClick();
		final Activity a = f.getActivity();
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		BillingStandInActivity billing = start(BillingStandInActivity.class, pay.intent);
		// The billing activity's result is handed back to the order screen, which then shows the
		// outcome.
		shadowOf(a).receiveResult(pay.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && "2".equals(str(o, "payStatus")));
		assertEquals("支付失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent1));
	}

	@Test
	public void paidOrderGoesToShipping() throws Exception {
		// The next payment succeeds; removeOrders sets this back to false.
		BillingStandIn.paid = true;
		Map<String, Object> o = addOrder(1);
		BaseOrderFragment f = openTab(0, str(o, "orderNo"));
		click(row(f, 0), R.id.action_b, "确认付款");
		Dialog type = ShadowDialog.getLatestDialog();
		type.findViewById(R.id.ll_zhifubao).performClick();
		type.findViewById(R.id.btn_common_dialog_positive).performClick();
		// A successful payment moves the order to status 2 and the server records payTime.
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && Integer.parseInt(str(o, "status")) == 2);
		assertEquals("支付成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent1));
		assertNotNull(str(o, "payTime"));
	}
}
