/*
 * Drives the cart, the product spec dialog, checkout, payment results, bulk buying with its local
 * cart, and the pay-type dialog through real activities under Robolectric, all against the stub
 * server that ServerTestRunner runs. The screens call the server off the main thread, so the tests
 * poll with await() until a text, toast, dialog or server record changes. Helpers chain one screen
 * to the next: a screen's click starts an intent, and the next activity is built from that same
 * intent. After the screens act, tests read the server's in-memory data through state() and check
 * it. Several tests change shared server data or static flags, and they put them back in finally
 * blocks so later tests see the original cart, accounts and billing answer.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.ClearShopCartTask;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.util.ChooseInfoDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.PayTypeDialog;
import com.chinamobile.shandong.util.VerifyCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paystub.BillingStandIn;
import stubserver.StubServer;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart-and-checkout jobs through their screens against the stub server: the spec dialog, the
 * cart, checkout and payment (the billing stand-in answers unpaid unless a test says paid), bulk
 * buying with the local cart, and the pay dialogs.
 */
@RunWith(ServerTestRunner.class)
public class CartJobsTest {
	/** A part of the server's state, seen through the java.util interfaces (its JSON classes are not the sandbox's). */
	@SuppressWarnings("unchecked")
	private static <T> T state(String key) throws Exception {
		// Reads the server object's public field data by reflection and looks up the key. The cast
		// to T is unchecked, so a wrong type only shows up as a ClassCastException where the
		// caller uses the result. Map.get returns the stored objects themselves, so writing into a
		// result changes what the server answers next.
		return (T) ((Map<String, Object>) StubServer.class.getField("data").get(ServerTestRunner.SERVER)).get(key);
	}

	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	/** The product detail of a product, loaded. */
	private static GoodsDetailActivity detail(String id, Intent extras) throws Exception {
		// The product id is always set; the caller's extras are merged on top, so a hot-sale flag
		// or activity id travels on the same intent.
		Intent intent = new Intent().putExtra(Contents.IntentKey.ID, id);
		return open(extras == null ? intent : intent.putExtras(extras));
	}

	private static GoodsDetailActivity open(Intent intent) throws Exception {
		// setup() runs the lifecycle up to a visible activity, but the header title only fills
		// once the detail request returns. The wait on a non-empty title therefore marks the
		// product as loaded.
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		await(() -> ((TextView) a.findViewById(R.id.tv_header_title)).getText().length() > 0);
		return a;
	}

	/** Opens the spec dialog with a button of the detail and picks unit, colour and package by position. */
	private static ChooseInfoDialog choose(Activity detail, int button, int unit, int color, int pack) {
		// The cart and buy buttons both show the spec dialog, which is then taken as the latest
		// shown dialog.
		detail.findViewById(button).performClick();
		ChooseInfoDialog d = (ChooseInfoDialog) ShadowDialog.getLatestDialog();
		// Picks and rows pair up by index: choose(a, btn, 0, 1, 0) selects the first unit, the
		// second colour and the first package. Each pick must be within its grid's item count.
		int[] picks = { unit, color, pack };
		int[] rows = { R.id.vc_1, R.id.vc_2, R.id.vc_3 };
		for (int i = 0; i < 3; i++) {
			GridView g = d.findViewById(rows[i]).findViewById(R.id.gv_goodinfo);
			// A null view is passed, with the position used as the id too; the dialog's own item
			// listener does the selecting.
			g.performItemClick(null, picks[i], picks[i]);
		}
		return d;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> cart() throws Exception {
		// The server keeps carts keyed by the account's phone number. This is the sample account's
		// list itself, so adding or clearing rows here changes the server's cart.
		return (List<Map<String, Object>>) CartJobsTest.<Map<String, Object>>state("carts").get("13800000000");
	}

	/** The quantity of a product's sku in the sample owner's cart (0 when not there). */
	private static int cartNum(String productId, String skuId) throws Exception {
		// Both product and sku must match, because one product comes in several skus (101 is used
		// as 1011 and 1012 here). The first matching row wins.
		for (Map<String, Object> row : cart()) {
			if (row.get("productId").equals(productId) && row.get("skuId").equals(skuId)) {
				return ((Number) row.get("num")).intValue();
			}
		}
		return 0;
	}

	private static void idle() {
		// Runs the tasks already queued on the paused main looper, so work posted by a click, and
		// list layout, happen before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void specDialogAddsToCartWithinStockAndBuysNow() throws Exception {
		GoodsDetailActivity a = detail("101", null);
		// The count is taken first because the cart is shared server state that other tests also
		// grow, so the check after the add is relative.
		int before = cartNum("101", "1012");
		// Unit 0, colour 1 and package 0 select sku 1012, whose stock text reads 20.
		ChooseInfoDialog d = choose(a, R.id.btn_cart, 0, 1, 0);
		TextView stock = d.findViewById(R.id.tv_storecount);
		assertEquals("当前库存20件", stock.getText().toString());
		EditText num = d.findViewById(R.id.et_num);
		// Typing 99 is cut back to the stock of 20 by the dialog, so the quantity can't pass the
		// shown stock.
		num.setText("99");
		assertEquals("20", num.getText().toString());
		// From 2, the plus button gives 3, and ok adds exactly those 3 on the server.
		num.setText("2");
		d.findViewById(R.id.ib_add).performClick();
		assertEquals("3", num.getText().toString());
		d.findViewById(R.id.btn_ok).performClick();
		// The add is a server request, so the toast is awaited before the cart is read.
		await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 3, cartNum("101", "1012"));

		// Buy now with the first of each option is sku 1011. It does not touch the cart; it starts
		// checkout with a one-row JSON array in the data extra and isBuy set to true.
		ChooseInfoDialog buy = choose(a, R.id.btn_buy, 0, 0, 0);
		buy.findViewById(R.id.btn_ok).performClick();
		// getNextStartedActivity removes the intent it returns, so later calls only see newer
		// starts.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		JSONObject row = JSONArray.parseArray(next.getStringExtra("data")).getJSONObject(0);
		assertEquals("1011", row.getString("skuid"));
		assertEquals("1", row.getString("goodsnum"));
		assertTrue(next.getBooleanExtra("isBuy", false));
	}

	/** The list row of the cart screen holding a product (its view, scrolled to and laid out). */
	private static View cartRow(ShoppingCart c, String productId) {
		// Items are the cart's JSON rows, and null items are skipped before the cast. setSelection
		// scrolls, idle lays the list out, and the child index is the position minus the first
		// visible one, since a ListView only holds views for visible positions.
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.pull_shopping_cart)).getRefreshableView();
		for (int pos = 0; pos < list.getCount(); pos++) {
			Object item = list.getItemAtPosition(pos);
			if (item != null && ((JSONObject) item).getString("goodsid").equals(productId)) {
				list.setSelection(pos);
				idle();
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row of " + productId);
	}

	/** The rows of a list without its header and footer views. */
	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so both are subtracted: 5 with one
		// header and one footer gives 3 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a view (id 0: the view itself). */
	private static String text(View parent, int id) {
		// Passing 0 lets callers read a view they already found, as in text(d.findViewById(...),
		// 0).
		return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
	}

	@Test
	public void cartShowsTicksChangesAndChecksOut() throws Exception {
		GoodsDetailActivity detail = detail("102", null);
		detail.findViewById(R.id.iv_tocart).performClick();
		// The cart icon on the detail starts the cart screen, which is built from that intent.
		final ShoppingCart c = Robolectric.buildActivity(ShoppingCart.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView list = ((PullToRefreshListView) c.findViewById(R.id.pull_shopping_cart)).getRefreshableView();
		await(() -> rows(list) > 0);
		// Only rows of type 1 are counted, because the list shows one row per main item and other
		// rows appear inside it, as 102's row shows its Type-C cable.
		int mains = 0;
		for (Map<String, Object> row : cart()) {
			mains += "1".equals(row.get("type")) ? 1 : 0;
		}
		assertEquals(mains, rows(list));
		View row = cartRow(c, "102");
		assertTrue(text(row, R.id.tv_good_gift).contains("数据线 Type-C"));
		// unticking 102 (2 × 899, its matched charger 69) takes its line off the total
		double total = yuan(text(c, R.id.tvPrice));
		row.findViewById(R.id.cb_select).performClick();
		assertEquals(total - 1867, yuan(text(c, R.id.tvPrice)), 0.001);

		final int n = cartNum("104", "1042");
		// Plus on 104 is a server update. The row is looked up again on each poll, because the
		// list rebuilds its child views.
		cartRow(c, "104").findViewById(R.id.ib_add).performClick();
		await(() -> text(cartRow(c, "104"), R.id.et_num).equals("" + (n + 1)));
		assertEquals(n + 1, cartNum("104", "1042"));
		// 104 stays ticked, so its unit price of 129 joins the total once the quantity goes up.
		assertEquals(total - 1867 + 129, yuan(text(c, R.id.tvPrice)), 0.001);
		cartRow(c, "104").findViewById(R.id.ib_minus).performClick();
		await(() -> text(cartRow(c, "104"), R.id.et_num).equals("" + n));
		assertEquals(n, cartNum("104", "1042"));

		// Only ticked rows go to checkout: 104 is in the data extra, while the unticked 102 is
		// not.
		c.findViewById(R.id.btn_pay_bill).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		String data = next.getStringExtra("data");
		assertTrue(data.contains("\"goodsid\":\"104\"") && !data.contains("\"goodsid\":\"102\""));
		// The info icon opens the product detail with the product's id.
		cartRow(c, "104").findViewById(R.id.iv_good_info).performClick();
		assertEquals("104", shadowOf(c).getNextStartedActivity().getStringExtra(Contents.IntentKey.ID));
	}

	/** Puts a product's sku into the sample owner's cart as the spec dialog does. */
	private static void addToCart(String productId, String skuId, int num) throws Exception {
		// These are the same keys the spec dialog sends to AddToShopCart: store 1001, and the
		// quantity as a string under Num.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("productId", productId);
		p.put("skuid", skuId);
		p.put("storeId", "1001");
		p.put("isReturnDataList", "1");
		p.put("Num", "" + num);
		// Success is a substring match for ResultCode 1000 in the raw JSON reply.
		assertTrue(HttpUtil.getHttp(Contents.Url.AddToShopCart, p).contains("\"ResultCode\":1000"));
	}

	private static ShoppingCart openCart() throws Exception {
		// Built without an intent. It waits for at least one data row, so it needs a non-empty
		// cart to return.
		final ShoppingCart c = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		await(() -> rows(((PullToRefreshListView) c.findViewById(R.id.pull_shopping_cart)).getRefreshableView()) > 0);
		return c;
	}

	@Test
	public void cartDeletesOneByLongPressAndTheTickedOnes() throws Exception {
		addToCart("108", "1081", 1);
		addToCart("109", "1091", 1);
		final ShoppingCart c = openCart();
		// A long press on the product area asks for confirmation, and here the negative button is
		// the one that deletes.
		cartRow(c, "108").findViewById(R.id.ll_product).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> cartNum("108", "1081") == 0 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));

		// The right title switches the screen to edit mode, which shows the delete button.
		c.findViewById(R.id.tv_right_title).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_pay_del).getVisibility());
		cartRow(c, "109").findViewById(R.id.cb_select).performClick();
		int others = cart().size();
		c.findViewById(R.id.btn_pay_del).performClick();
		await(() -> cartNum("109", "1091") == 0);
		// The size check shows exactly one row went, so only the ticked 109 was deleted.
		assertEquals(others - 1, cart().size());
	}

	@Test
	public void clearShopCartTaskEmptiesTheCart() throws Exception {
		// The rows are copied first because the task empties the sample account's cart; they are
		// added back afterwards for the tests that follow.
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(cart());
		// A one-element array lets the anonymous handler write the message code; 0 means no
		// message has arrived yet.
		final int[] what = new int[1];
		new ClearShopCartTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		}).execute();
		await(() -> what[0] != 0);
		try {
			assertEquals(202, what[0]);
			assertTrue(cart().isEmpty());
		} finally {
			// This is in finally, so the cart is refilled even when an assertion fails.
			cart().addAll(kept);
		}
	}

	/** Buy now from the product detail (the first unit, colour and package): the intent it starts. */
	private static Intent buyNowIntent(String productId, Intent extras) throws Exception {
		final GoodsDetailActivity a = detail(productId, extras);
		choose(a, R.id.btn_buy, 0, 0, 0).findViewById(R.id.btn_ok).performClick();
		// The start may follow a server round trip, such as the hot-sale check, so it is awaited
		// with peek, which keeps the intent for the get that follows.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The checkout screen of an intent, its addresses loaded. */
	private static ConfirmOrderActivity confirm(Intent intent) throws Exception {
		ConfirmOrderActivity o = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		// The screen counts as ready once the loading dialog is gone, which covers the address
		// request.
		await(() -> !LoadingDialog.isShowing());
		return o;
	}

	/** A row of a list by its adapter position, from the end when negative (scrolled to and laid out). */
	private static View row(ListView list, int position) {
		// Negative positions count back from the last data row before the footers: with a count of
		// 10 and 1 footer, -1 gives 10 - 1 - 1 = 8. Non-negative positions skip the headers, so 0
		// is the first data row.
		int pos = position < 0 ? list.getCount() - list.getFooterViewsCount() + position : position + list.getHeaderViewsCount();
		list.setSelection(pos);
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static View row(Activity a, int listId, int position) {
		return row(((PullToRefreshListView) a.findViewById(listId)).getRefreshableView(), position);
	}

	/** Commits the checkout screen with a payment mode and a message; the pay dialog that ends it. */
	private static Dialog commit(ConfirmOrderActivity o, int payMode, String message) throws Exception {
		// Row 1 of the checkout list holds the payment choices, and the last data row holds the
		// message field. The pay dialog only appears after the commit round trip, so it is
		// awaited.
		row(o, R.id.pull_confirm_order, 1).findViewById(payMode).performClick();
		((EditText) row(o, R.id.pull_confirm_order, -1).findViewById(R.id.et_leave_message)).setText(message);
		o.findViewById(R.id.btn_pay_bill).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** The server's order record by number. */
	private static Map<String, Object> order(String orderNo) throws Exception {
		// A linear search by order number; it fails the test rather than return null.
		for (Map<String, Object> o : CartJobsTest.<List<Map<String, Object>>>state("orders")) {
			if (o.get("orderNo").equals(orderNo)) {
				return o;
			}
		}
		throw new AssertionError("no order " + orderNo);
	}

	/** The default delivery address the server lists for the signed-in account. */
	private static JSONObject defaultAddress() throws Exception {
		// Asks the server's address list directly, outside any screen. The first entry with
		// isdefult equal to 1 wins.
		JSONArray list = JSON.parseObject(HttpUtil.getHttp(Contents.Url.GainBookList,
				new HashMap<String, Object>())).getJSONArray("Data");
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getIntValue("isdefult") == 1) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no default address");
	}

	@Test
	public void checkoutCommitsUnpaidAndReportsTheFailedPayment() throws Exception {
		ConfirmOrderActivity o = confirm(buyNowIntent("101", null));
		JSONObject address = defaultAddress();
		// Row 0 is the receiver block, filled from the default address.
		View receiver = row(o, R.id.pull_confirm_order, 0);
		assertEquals(address.getString("receiveUserName"), text(receiver, R.id.tv_consignee));
		// With an address present, tapping the block opens address selection and passes the
		// current address id.
		receiver.findViewById(R.id.ll_receiver_info).performClick();
		Intent select = shadowOf(o).getNextStartedActivity();
		assertEquals(SelectAddressActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(address.getString("consignee_id"), select.getStringExtra("AddressId"));

		Dialog d = commit(o, R.id.cb_select_alipay, "请周末送货");
		assertEquals("支付失败", text(d.findViewById(R.id.tvContent1), 0));
		assertEquals(address.getString("receiveUserTel"), text(d.findViewById(R.id.tvTel), 0));
		// The amount shown is for one of sku 1011.
		assertEquals("￥3299.0", text(d.findViewById(R.id.tvMoney), 0));
		final Map<String, Object> order = order(text(d.findViewById(R.id.tvOrderNo), 0));
		assertEquals(1, order.get("status"));
		assertEquals("请周末送货", order.get("remark"));
		// The order record keeps the typed message as remark, and the chosen sku in its items.
		assertTrue(order.get("items").toString().contains("\"skuId\":\"1011\""));
		// payStatus is set after the dialog shows, so it is awaited rather than read at once.
		await(() -> "2".equals(order.get("payStatus")));
		// the button, now 支付, pays the committed order again and commits no second one
		int orders = CartJobsTest.<List<Object>>state("orders").size();
		o.findViewById(R.id.btn_pay_bill).performClick();
		// The wait needs a new dialog instance, not the first one that is still the latest.
		await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof PayDialog);
		assertEquals(orders, CartJobsTest.<List<Object>>state("orders").size());
	}

	@Test
	public void paidOrderGoesToShippingAndViewOrderOpensIt() throws Exception {
		ConfirmOrderActivity o = confirm(buyNowIntent("102", null));
		// The flag is set just before the commit, and finally always turns it back for later
		// tests.
		BillingStandIn.paid = true;
		try {
			Dialog d = commit(o, R.id.cb_select_alipay, "");
			assertEquals("支付成功", text(d.findViewById(R.id.tvContent1), 0));
			String no = text(d.findViewById(R.id.tvOrderNo), 0);
			final Map<String, Object> order = order(no);
			// The status changes after the payment, so it is awaited.
			await(() -> Integer.valueOf(2).equals(order.get("status")));
			assertEquals("1", order.get("payStatus"));
			// The negative button of the success dialog opens the order detail, carrying the order
			// number.
			d.findViewById(R.id.btn_tip_dialog_negative).performClick();
			Intent view = shadowOf(o).getNextStartedActivity();
			assertEquals(ActOrderInfo.class.getName(), view.getComponent().getClassName());
			assertEquals(no, view.getStringExtra(Contents.IntentKey.ORDER_NO));
		} finally {
			BillingStandIn.paid = false;
		}
	}

	@Test
	public void cashOnDeliveryEndsInItsResultDialog() throws Exception {
		Dialog d = commit(confirm(buyNowIntent("104", null)), R.id.cb_select_arrivepay, "");
		assertEquals("下单成功", text(d.findViewById(R.id.tvContent1), 0));
		Map<String, Object> order = order(text(d.findViewById(R.id.tvOrderNo), 0));
		// 100 is the same payment value PayTypeDialog sets for its ll_huodao choice.
		assertEquals("100", order.get("payment"));
		assertEquals(2, order.get("status"));
	}

	@Test
	public void couponOrderCommitsOnlyWithTheRightSmsCode() throws Exception {
		Intent hotSale = new Intent().putExtra(Contents.IntentKey.ISHOTSALE, true).putExtra(Contents.IntentKey.ACTIVITY_ID, 2);
		ConfirmOrderActivity o = confirm(buyNowIntent("106", hotSale));
		// Under hot-sale activity 2, row 0 holds the phone and SMS code fields.
		View coupon = row(o, R.id.pull_confirm_order, 0);
		((EditText) coupon.findViewById(R.id.et_aggrement_phone)).setText("13812345678");
		coupon.findViewById(R.id.btn_agreement_getverifycode).performClick();
		await(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server sent is read from its state, keyed by phone number.
		String code = (String) CartJobsTest.<Map<String, Object>>state("smsCodes").get("13812345678");
		EditText typed = coupon.findViewById(R.id.et_aggrement_code);
		// Whichever of the two six-digit strings differs from the real code is typed, so the first
		// attempt is wrong whatever the server sent.
		typed.setText(code.equals("000000") ? "111111" : "000000");
		row(o, R.id.pull_confirm_order, 1).findViewById(R.id.cb_select_alipay).performClick();
		o.findViewById(R.id.btn_pay_bill).performClick();
		await(() -> "短信验证码错误，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		typed.setText(code);
		o.findViewById(R.id.btn_pay_bill).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		// The order is tied to the typed phone, which the pay dialog shows in its address line.
		assertEquals("13812345678", text(d.findViewById(R.id.tvAddress), 0));
		assertEquals("13812345678", order(text(d.findViewById(R.id.tvOrderNo), 0)).get("customerPhone"));
		// the resend countdown's timer thread would post to this screen during the tests that follow
		java.lang.reflect.Field timer = ConfirmOrderActivity.class.getDeclaredField("timer");
		// The field is private, so it has to be made accessible before it can be read.
		timer.setAccessible(true);
		((java.util.Timer) timer.get(o)).cancel();
	}

	@Test
	public void checkoutWithoutAddressAsksForOne() throws Exception {
		// The buy intent is made while the sample account is still signed in, before the switch to
		// the new account.
		Intent buy = buyNowIntent("102", null);
		// a new account of this test alone, a record of the state's own JSON type, taken out again at the end
		Map<String, Object> accounts = state("accounts");
		@SuppressWarnings("unchecked")
		Map<String, Object> account = accounts.getClass().asSubclass(Map.class).newInstance();
		account.put("password", "123456");
		account.put("nickname", "新店主");
		accounts.put("13700000009", account);
		try {
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put(Contents.HttpKey.Username, "13700000009");
			p.put(Contents.HttpKey.Password, "123456");
			// Signing in as the new account replaces the global token, so the checkout screen
			// loads that account's addresses.
			Contents.TOKEN = JSON.parseObject(HttpUtil.getHttp(Contents.Url.VerifyAccount, p))
					.getJSONObject("Data").getString("token");
			ConfirmOrderActivity o = confirm(buy);
			row(o, R.id.pull_confirm_order, 1).findViewById(R.id.cb_select_alipay).performClick();
			o.findViewById(R.id.btn_pay_bill).performClick();
			// No await is needed: the missing address is caught on the click itself, before any
			// request.
			assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
			row(o, R.id.pull_confirm_order, 0).findViewById(R.id.ll_receiver_info).performClick();
			Intent add = shadowOf(o).getNextStartedActivity();
			assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
			// page_from tells the address screen that checkout opened it.
			assertEquals("CommitOrder", add.getStringExtra("page_from"));
		} finally {
			accounts.remove("13700000009");
		}
	}

	/** The bulk-buying screen of the bulk category with its products; the local order store starts expired (empty). */
	private static ActivityController<ActBulkBuying> bulk() throws Exception {
		// A start time of 0 makes the local order store count as expired and start empty.
		BulkUtils.setCurDate(0);
		// Category 4 is passed under the id extra, and the grid is awaited until its products
		// load.
		ActivityController<ActBulkBuying> c = Robolectric.buildActivity(ActBulkBuying.class,
				new Intent().putExtra(Contents.HttpResultKey.id, 4)).setup();
		final GridView grid = ((PullToRefreshGridView) c.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		await(() -> grid.getCount() > 0);
		return c;
	}

	/** Orders a quantity of a bulk product through its detail and spec dialog, back on the bulk screen. */
	private static void bulkOrder(ActBulkBuying b, String productId, String quantity) throws Exception {
		GridView grid = ((PullToRefreshGridView) b.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Every cell whose Id matches gets clicked; the loop does not stop at the first one.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((JSONObject) grid.getItemAtPosition(i)).getString("Id").equals(productId)) {
				grid.performItemClick(null, i, i);
			}
		}
		Intent open = shadowOf(b).getNextStartedActivity();
		GoodsDetailActivity d = open(open);
		ChooseInfoDialog dialog = choose(d, R.id.btn_buy, 0, 0, 0);
		((EditText) dialog.findViewById(R.id.et_num)).setText(quantity);
		dialog.findViewById(R.id.btn_ok).performClick();
		// Moves the main looper clock on by 500 ms, so work the detail posts with a delay after ok
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Robolectric does not pass results between separately built activities, so the detail's
		// result code and intent are handed to the bulk screen by hand.
		shadowOf(b).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	private static ActShopCartLocal localCart(ActBulkBuying b) {
		b.findViewById(R.id.balance_btn).performClick();
		// The settle button starts the local cart screen, which is built from that intent.
		return Robolectric.buildActivity(ActShopCartLocal.class, shadowOf(b).getNextStartedActivity()).setup().get();
	}

	@Test
	public void bulkOrderGoesThroughTheLocalCartToCheckout() throws Exception {
		ActBulkBuying b = bulk().get();
		bulkOrder(b, "111", "10");
		assertEquals("成功放入结算车", ShadowToast.getTextOfLatestToast());
		assertEquals("已选购1件商品。", text(b, R.id.balance_txt));
		ActShopCartLocal l = localCart(b);
		ListView list = l.findViewById(R.id.pull_refresh_list);
		// 10 at 59 each gives 590.0; one plus gives 11 × 59 = 649.0, and the local store records
		// 11 as well.
		assertEquals("小计:  ¥590.0", text(row(list, 0), R.id.price));
		row(list, 0).findViewById(R.id.ib_add).performClick();
		assertEquals("11", text(row(list, 0), R.id.et_num));
		assertEquals("小计:  ¥649.0", text(row(list, 0), R.id.price));
		assertEquals(11, BulkUtils.getOrderList().get(0).getShopCount());
		row(list, 0).findViewById(R.id.ib_minus).performClick();
		// After minus brings it back to 10 and the row is ticked, the button counts one ticked row
		// and the total reads 590.00.
		row(list, 0).findViewById(R.id.cb_select).performClick();
		assertEquals("去结算(1)", text(l, R.id.balance_btn));
		assertEquals("合计：¥590.00", text(l, R.id.balance_title));

		l.findViewById(R.id.balance_btn).performClick();
		// The bulk checkout screen is built from the local cart's intent, and it fills the
		// receiver from the default address.
		ActConfirmOrder o = Robolectric.buildActivity(ActConfirmOrder.class, shadowOf(l).getNextStartedActivity()).setup().get();
		await(() -> !LoadingDialog.isShowing());
		assertEquals(defaultAddress().getString("receiveUserName"), text(o, R.id.tv_consignee));
		o.findViewById(R.id.btn_pay_bill).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		final Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("支付失败", text(d.findViewById(R.id.tvContent1), 0));
		final Map<String, Object> order = order(text(d.findViewById(R.id.tvOrderNo), 0));
		assertTrue(order.get("items").toString().contains("\"num\":10"));
		// payStatus 3 is awaited because it is set after the dialog shows.
		await(() -> "3".equals(order.get("payStatus")));
		// paying again asks for the same order's pay info (GainPayInfo), no second order
		d.findViewById(R.id.btn_tip_dialog_positive).performClick();
		int orders = CartJobsTest.<List<Object>>state("orders").size();
		o.findViewById(R.id.btn_pay_bill).performClick();
		await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof PayDialog);
		// The second dialog shows the same order number, and the order count is unchanged.
		assertEquals(order.get("orderNo"), text(ShadowDialog.getLatestDialog().findViewById(R.id.tvOrderNo), 0));
		assertEquals(orders, CartJobsTest.<List<Object>>state("orders").size());
	}

	@Test
	public void localCartKeepsStockMinimumBuyLimitAndExpires() throws Exception {
		ActivityController<ActBulkBuying> c = bulk();
		ActBulkBuying b = c.get();
		// Row 0 is product 111 and row 1 is product 112; the minus and plus checks below depend on
		// this order.
		bulkOrder(b, "111", "2");
		bulkOrder(b, "112", "127");
		ActShopCartLocal l = localCart(b);
		ListView list = l.findViewById(R.id.pull_refresh_list);
		row(list, 0).findViewById(R.id.ib_minus).performClick();
		// 2 minus 1 gives 1; a second minus would go below 1, so it is refused with a toast.
		row(list, 0).findViewById(R.id.ib_minus).performClick();
		assertEquals("不能小于1", ShadowToast.getTextOfLatestToast());
		// 127 already reaches 112's stock, so plus is refused.
		row(list, 1).findViewById(R.id.ib_add).performClick();
		assertEquals("超过最大库存！", ShadowToast.getTextOfLatestToast());
		// Ticking row 0 at a quantity of 1 and checking out is refused, because that product needs
		// at least 5.
		row(list, 0).findViewById(R.id.cb_select).performClick();
		l.findViewById(R.id.balance_btn).performClick();
		assertEquals("批量采购 充电宝 10000mAh未达到起购数量：5", ShadowToast.getTextOfLatestToast());

		// The long-click listener is called directly with row 0's view, and the negative button
		// confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// One row is left, nothing is ticked, and the store counts one order.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("去结算(0)", text(l, R.id.balance_btn));
		assertEquals(1, BulkUtils.getOrderCount());

		// Sets the store's start time 16 minutes back. Pausing and resuming makes the bulk screen
		// read the store again, which is now expired and empty.
		BulkUtils.setCurDate(System.currentTimeMillis() - 16 * 60 * 1000);
		c.pause().resume();
		assertEquals("还未选购商品。", text(b, R.id.balance_txt));
		assertEquals(0, BulkUtils.getOrderList().size());
	}

	@Test
	public void hotSaleIsCheckedFirstAndItsOrderConfirmedBySms() throws Exception {
		Intent notIn = new Intent().putExtra(Contents.IntentKey.ISHOTSALE, true).putExtra(Contents.IntentKey.ACTIVITY_ID, 2);
		choose(detail("101", notIn), R.id.btn_buy, 0, 0, 0).findViewById(R.id.btn_ok).performClick();
		// Activity 2 does not hold product 101, so buy now ends with this toast and starts
		// nothing.
		await(() -> "该商品不在活动中".equals(ShadowToast.getTextOfLatestToast()));

		Intent hotSale = new Intent().putExtra(Contents.IntentKey.ISHOTSALE, true).putExtra(Contents.IntentKey.ACTIVITY_ID, 1);
		Intent buy = buyNowIntent("101", hotSale);
		// Activity 1 holds 101, and its buy intent asks checkout for an SMS code.
		assertTrue(buy.getBooleanExtra("isNeedVerifyCode", false));
		ConfirmOrderActivity o = confirm(buy);
		row(o, R.id.pull_confirm_order, 1).findViewById(R.id.cb_select_alipay).performClick();
		o.findViewById(R.id.btn_pay_bill).performClick();
		// With isNeedVerifyCode set, the click shows the verify dialog instead of committing.
		Dialog verify = ShadowDialog.getLatestDialog();
		assertTrue(verify instanceof VerifyCodeDialog);
		verify.findViewById(R.id.btn_get_verify_code).performClick();
		// Waits until the server has recorded a code for the sample phone; the map itself may be
		// absent before the first send.
		await(() -> state("smsCodes") != null && CartJobsTest.<Map<String, Object>>state("smsCodes").get("13800000000") != null);
		((EditText) verify.findViewById(R.id.et_verify_code)).setText((String) CartJobsTest.<Map<String, Object>>state("smsCodes").get("13800000000"));
		verify.findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
	}

	@Test
	public void cartPlusBeyondStockShowsOutOfStock() throws Exception {
		Map<String, Object> row = null;
		for (Map<String, Object> r : cart()) {
			// Picks the cart row whose id is 4; if several match, the last one wins. The test then
			// uses it as product 104's row.
			row = "4".equals(r.get("id")) ? r : row;
		}
		Object num = row.get("num");
		// Raises the stored quantity to 20, so the next plus goes past the stock. The old value is
		// kept for the finally block.
		row.put("num", 20);
		try {
			ShoppingCart c = openCart();
			cartRow(c, "104").findViewById(R.id.ib_add).performClick();
			await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
			// The server refuses the plus with a toast, and the stored quantity stays at 20.
			assertEquals(20, row.get("num"));
		} finally {
			row.put("num", num);
		}
	}

	@Test
	public void payTypeDialogShowsTheChosenType() throws Exception {
		// A bare activity serves as the dialog's context.
		PayTypeDialog d = new PayTypeDialog(Robolectric.buildActivity(Activity.class).setup().get());
		final boolean[] confirmed = { false };
		d.setPositiveBtnListener(v -> confirmed[0] = true);
		d.show();
		// Each choice sets payment: ll_yinlian gives 97 and colours its label top_background_red,
		// and ll_huodao gives 100.
		d.findViewById(R.id.ll_yinlian).performClick();
		assertEquals(97, d.payment);
		TextView yinlian = d.findViewById(R.id.tv_yinlian);
		assertEquals(d.getContext().getResources().getColor(R.color.top_background_red), yinlian.getCurrentTextColor());
		d.findViewById(R.id.ll_huodao).performClick();
		assertEquals(100, d.payment);
		// The positive button calls the listener that was set before show.
		d.findViewById(R.id.btn_common_dialog_positive).performClick();
		assertTrue(confirmed[0]);
	}

	private static double yuan(String price) {
		// Drops the first character, the currency sign, so "￥3299.0" gives 3299.0. Callers must
		// pass text with exactly one leading sign.
		return Double.parseDouble(price.substring(1));
	}
}
