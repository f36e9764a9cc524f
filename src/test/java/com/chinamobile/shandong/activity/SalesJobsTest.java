/*
 * Checks the sales screens against the stub server's own data. Each expected figure is recomputed
 * from the server's orders, products and accounts, which map and list read by reflection, and is
 * then compared with what a screen shows. signIn signs in and copies the stored store JSON into
 * SALES_JSON. sold, money and profit compute the expected order counts, sales totals and rebates
 * of store 1001, and day and month build the date prefixes that pick orders by their time text.
 * open starts a screen and waits until LoadingDialog has closed. Tests that change server data put
 * it back in finally blocks.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

import static com.chinamobile.shandong.ServerTestRunner.SERVER;
import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sales jobs of "my info": statistics, my sales and profit, withdrawal, bank card, customers. */
@RunWith(ServerTestRunner.class)
public class SalesJobsTest {
	/**
	 * Set in signIn after the runner signs in, so it reads the preferences that the sign-in wrote.
	 */
	private SharedPreferencesHelper prefs;

	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
		prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		// LoginLogoutAction keeps the whole store of the sign-in reply as the sales data.
		prefs.putStringValue(Contents.Shared.SALES_JSON, prefs.getStringValue(Contents.Shared.myshop));
		// Clears toasts left by earlier tests so awaitToast and getTextOfLatestToast see only this
		// test's toasts.
		ShadowToast.reset();
	}

	@Test
	public void salesStatisticsShowRankChartsDetailAndYesterdaysRanking() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleActivity.class)
				.putExtra(Contents.IntentKey.SALES_JSON, prefs.getStringValue(Contents.Shared.SALES_JSON));
		SaleActivity sale = open(SaleActivity.class, intent);
		// The rank of the sign-in data, and the share of stores it sells more than.
		Map<?, ?> store = (Map<?, ?>) ((Map<?, ?>) map("accounts").get("13800000000")).get("store");
		// The rank and store count may be held as numbers or strings, so both pass through
		// String.valueOf before parsing.
		int rank = Integer.parseInt(String.valueOf(store.get("SALES_MYORDER")));
		int stores = Integer.parseInt(String.valueOf(store.get("totalStores")));
		assertEquals(String.valueOf(rank), text(sale, R.id.tv_top100));
		// Example: rank 5 among 20 stores gives (20 - 5) * 100 / 20 = 75.0, shown as
		// "您的销量超过了75.0%". Locale.ROOT keeps the decimal point a dot.
		assertEquals("您的销量超过了" + String.format(Locale.ROOT, "%.1f", (stores - rank) * 100.0 / stores) + "%",
				text(sale, R.id.tvProfit));
		View orders = sale.findViewById(R.id.ll_my_sales_order);
		// Each list holds the sold orders whose time starts with that date; day(1) is the date 24
		// hours before now, in yyyy-MM-dd form.
		List<Map<String, Object>> today = sold(day(0)), yesterday = sold(day(1));
		// The chart's last point is today's order count.
		List<?> labels = (List<?>) field(orders.findViewById(R.id.view_chart), "textValues");
		// textValues is read from the chart view by reflection. Index 4 is its fifth label, and
		// values print as doubles, so 3 orders shows as "3.0".
		assertEquals(today.size() + ".0", labels.get(4));

		orders.findViewById(R.id.ll_my_sales_detail).performClick();
		SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class,
				shadowOf(sale).getNextStartedActivity()).setup().get();
		// Advancing the main looper by 300 ms runs the work the detail screen posts within that
		// time, before its text is read.
		shadowOf(detail.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(String.valueOf(today.size()), text(detail, R.id.ll_my_sales_text7));
		assertEquals(String.valueOf(yesterday.size()), text(detail, R.id.ll_my_sales_text6));
		// The LinkedHashSet keeps one entry per distinct date, taken from the first 10 characters
		// of time, over all sold orders; the detail list must have one row per date.
		Set<String> days = new LinkedHashSet<String>();
		for (Map<String, Object> o : sold("")) {
			days.add(((String) o.get("time")).substring(0, 10));
		}
		ListView list = (ListView) detail.findViewById(R.id.listview);
		assertEquals(days.size(), list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The first row must be today's date, so the list runs newest first.
		assertEquals(day(0), text(first, R.id.tv_time).trim());

		sale.findViewById(R.id.ll_sales_order).performClick();
		SalesOrderActivity ranking = open(SalesOrderActivity.class, shadowOf(sale).getNextStartedActivity());
		list = (ListView) ranking.findViewById(R.id.listview);
		Object name = store.get("STORE_NAME");
		View mine = null;
		// Scans every row for the store's name; the last match wins. If no row matches, mine stays
		// null and the assert on it throws.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.tv_name).trim().equals(name)) {
				mine = row;
			}
		}
		double money = 0;
		for (Map<String, Object> o : yesterday) {
			money += money(o);
		}
		// Yesterday's sales total to two places, with ".00" cut: 1798.00 is expected as "1798",
		// while 899.50 stays "899.50".
		assertEquals(String.format(Locale.ROOT, "%.2f", money).replace(".00", ""), text(mine, R.id.tv_sales_num).trim());
		mine.performClick();
		Intent page = shadowOf(ranking).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra(Contents.IntentKey.url).endsWith("storeId=1001"));

		// a store the server no longer has: the refusals are shown and the loading dialog still closes
		Map<String, Object> account = (Map<String, Object>) map("accounts").get("13800000000");
		// The account's store is nulled in the live server data; the finally block puts the old
		// value back so later tests still see the store.
		Object kept = account.put("store", null);
		try {
			open(SaleActivity.class, intent);
			// With no store the screen shows this toast. open still returns here because it waits
			// only for LoadingDialog to close.
			assertEquals("您还没有店铺", ShadowToast.getTextOfLatestToast());
		} finally {
			account.put("store", kept);
		}
	}

	@Test
	public void mySalesPageLoadsWithNoCachedSalesWhenShownBeforeItsView() throws Exception {
		// Both caches are cleared, so the fragment has nothing cached and must show the figure
		// loaded from the server.
		prefs.putStringValue(Contents.Shared.SALES_JSON, null);
		prefs.putStringValue(Contents.Shared.PROFIT_JSON, null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MySalesFragment page = new MySalesFragment();
		// a pager's first page: shown before its view is made
		page.setUserVisibleHint(true);
		// commit is asynchronous; the await gives the transaction time to run and the view to
		// appear before the text is compared.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// The empty prefix matches every order time, so profit("") is the rebate over all sold
		// orders.
		String total = "￥" + fmt(profit(""));
		await(() -> page.getView() != null && total.equals(text(page.getView(), R.id.tv_sales_profit_total)));
	}

	@Test
	public void mySalesShowCachedThenFreshProfitAndTheMonths() throws Exception {
		prefs.putStringValue(Contents.Shared.PROFIT_JSON, "{\"profit\":\"0.01\",\"MONTH_SUMMARY\":[]}");
		MySalesActivity sales;
		synchronized (SERVER) {
			// The server answers one request at a time, under this lock: the cached figure shows first.
			sales = Robolectric.buildActivity(MySalesActivity.class).setup().get();
			// While this test holds the lock the server cannot reply, so the screen can still show
			// only the cached 0.01.
			assertEquals("￥0.01", text(sales, R.id.tv_sales_profit_total));
		}
		// month() is today's yyyy-MM, so the second figure is this month's rebate alone.
		String total = "￥" + fmt(profit("")), month = "￥" + fmt(profit(month()));
		// After the lock is released the reply arrives and replaces the cached total.
		await(() -> total.equals(text(sales, R.id.tv_sales_profit_total)));
		assertEquals(month, text(sales, R.id.tv_sales_profit_month));

		sales.findViewById(R.id.ll_scroll).performClick();
		TotalProfitActivity months = Robolectric.buildActivity(TotalProfitActivity.class,
				shadowOf(sales).getNextStartedActivity()).setup().get();
		ListView list = (ListView) months.findViewById(R.id.lv_totalprofit);
		View row = list.getAdapter().getView(0, null, list);
		// Rows on the months list put a space after the currency sign, unlike the totals above.
		assertEquals("￥ " + fmt(profit(month())), text(row, R.id.tv_profit_money));
		// substring(5) drops the "yyyy-" part and leaves the two-digit month.
		assertEquals(month().substring(5), text(row, R.id.tv_item_month));
		row.findViewById(R.id.tv_profit_detail).performClick();
		Intent next = shadowOf(months).getNextStartedActivity();
		assertEquals(ProfitDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(month(), next.getStringExtra("month"));

		// The older fragment form shows the same figures.
		prefs.putStringValue(Contents.Shared.PROFIT_JSON, "{\"profit\":\"0.01\",\"MONTH_SUMMARY\":[]}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MySalesFragment fragment = new MySalesFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions creates the view first, so here the visible hint comes after
		// the view exists, the opposite order to the test above.
		host.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		await(() -> total.equals(text(fragment.getView(), R.id.tv_sales_profit_total)));
		assertEquals(month, text(fragment.getView(), R.id.tv_sales_profit_month));
		fragment.getView().findViewById(R.id.ll_total_profit).performClick();
		assertEquals(TotalProfitActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profitDetailListsTheMonthOpensAnOrderAndWithdraws() throws Exception {
		// An order of our own, done this month: its profit is withdrawable.
		Object own = serverJson("{\"id\":\"5901\",\"orderNo\":\"SD5901\",\"storeId\":\"1001\",\"status\":4,"
				+ "\"customer\":\"测试\",\"customerPhone\":\"13700005901\",\"remark\":\"\",\"address\":\"济南\",\"time\":\""
				+ day(0) + " 00:01:00\",\"items\":[{\"productId\":\"102\",\"skuId\":\"1021\",\"num\":2,\"price\":899}]}");
		List<Object> all = list("orders");
		// The live orders list is changed; the finally block removes the order again.
		all.add(own);
		try {
			ProfitDetailActivity detail = open(ProfitDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ProfitDetailActivity.class).putExtra("month", month()));
			ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ll_pullview)).getRefreshableView();
			// The pull list's own header row comes first.
			assertEquals(Math.min(20, sold(month()).size()) + 1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(1, null, list);
			// The row reads "订单号：" followed by the number; the prefix is cut so the number can be
			// compared with the intent extra.
			String orderNo = text(row, R.id.profit_order).substring("订单号：".length());
			row.findViewById(R.id.ll_profit_info).performClick();
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(ActOrderInfo.class.getName(), next.getComponent().getClassName());
			assertEquals(orderNo, next.getStringExtra(Contents.IntentKey.ORDER_NO));

			detail.findViewById(R.id.ll_bg_profit).performClick();
			// awaitToast matches only the start of the toast, because the toast goes on to show
			// the amount.
			awaitToast("提现申请已提交");
			List<Object> withdrawals = list("withdrawals");
			Map<?, ?> w = (Map<?, ?>) withdrawals.get(withdrawals.size() - 1);
			// The newest withdrawal record must include order 5901, and its amount must appear in
			// the toast.
			assertTrue(((List<?>) w.get("orders")).contains("5901"));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("￥" + w.get("amount")));
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				View r = list.getAdapter().getView(i, null, list);
				// After the withdrawal every order row hides ll_profit2; the loop starts at 1 to
				// skip the header row.
				assertEquals(View.GONE, r.findViewById(R.id.ll_profit2).getVisibility());
			}
			// Nothing is left to withdraw.
			ShadowToast.reset();
			detail.findViewById(R.id.ll_bg_profit).performClick();
			awaitToast("暂无可提现的收益");
		} finally {
			all.remove(own);
		}
	}

	@Test
	public void withdrawWithoutABankCardIsRefused() throws Exception {
		// Store 1001's card is taken out of the live data; the finally block puts it back even if
		// an assert fails.
		Object card = map("bankCards").remove("1001");
		try {
			ProfitDetailActivity detail = open(ProfitDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ProfitDetailActivity.class).putExtra("month", month()));
			ShadowToast.reset();
			detail.findViewById(R.id.ll_bg_profit).performClick();
			awaitToast("请先绑定银行卡再提现");
		} finally {
			map("bankCards").put("1001", card);
		}
	}

	@Test
	public void bankCardFromRegistrationShowsChangesIsRefusedThenSavedAndGoesOn() throws Exception {
		Map<?, ?> card = (Map<?, ?>) map("bankCards").get("1001");
		AddBankNumActivity bank = open(AddBankNumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddBankNumActivity.class).putExtra(Contents.IntentKey.ADDBANK, true));
		assertEquals(card.get("masterName"), text(bank, R.id.et_person_name));
		assertEquals(card.get("bankaccount"), text(bank, R.id.et_bank_num));
		// The server keeps the bank name and branch as one string joined by a space, and the
		// screen shows them in two fields.
		assertEquals(card.get("bankname"), text(bank, R.id.account_bank_view) + " " + text(bank, R.id.et_bank_branch));
		assertEquals(View.GONE, bank.findViewById(R.id.ll_back).getVisibility());

		bank.findViewById(R.id.account_bank_view).performClick();
		// Advancing the looper by 400 ms lets the bank list popup appear before it is fetched.
		shadowOf(bank.getMainLooper()).idleFor(Duration.ofMillis(400));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView banks = (ListView) pop.getContentView().findViewById(R.id.listview);
		// performItemClick with the row's view at position 3 acts as a tap on the fourth bank.
		banks.performItemClick(banks.getAdapter().getView(3, null, banks), 3, 0);
		assertEquals("中国建设银行", text(bank, R.id.account_bank_view));

		bank.findViewById(R.id.tv_address).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		Spinner city = (Spinner) area.findViewById(R.id.sp_city);
		// The city spinner fills asynchronously; the wait makes sure that position 2 exists before
		// it is selected.
		await(() -> city.getAdapter() != null && city.getAdapter().getCount() > 2);
		select(city, 2);
		Spinner county = (Spinner) area.findViewById(R.id.sp_county);
		select(county, 1);
		// The three parts are joined with '/': the screen shows them joined by spaces, and the
		// server stores them in three fields.
		String place = ((Spinner) area.findViewById(R.id.sp_province)).getSelectedItem() + "/" + city.getSelectedItem() + "/"
				+ county.getSelectedItem();
		area.findViewById(R.id.btn_ok).performClick();
		assertEquals(place.replace('/', ' '), text(bank, R.id.tv_address));

		((EditText) bank.findViewById(R.id.et_person_name)).setText("王小明");
		((EditText) bank.findViewById(R.id.et_bank_branch)).setText("青岛香港中路支行");
		// An 8-digit number is refused, and the server's card must stay exactly as it was.
		save(bank, "12345678");
		awaitToast("银行卡号应为12到19位数字");
		assertEquals(card, map("bankCards").get("1001"));

		// A 19-digit number is accepted and saved.
		save(bank, "6217000010001234567");
		awaitToast("银行卡信息保存成功");
		Map<?, ?> saved = (Map<?, ?>) map("bankCards").get("1001");
		assertEquals("6217000010001234567", saved.get("bankaccount"));
		assertEquals("中国建设银行 青岛香港中路支行", saved.get("bankname"));
		assertEquals(place, saved.get("bank_province") + "/" + saved.get("bank_city") + "/" + saved.get("bank_area"));
		// After this save the screen starts ActMain and finishes itself.
		assertEquals(ActMain.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bank.isFinishing());
	}

	@Test
	public void bankCardScreenSurvivesAFailedLoad() throws Exception {
		String base = Contents.URL_HTTP;
		// Nothing is expected to listen on port 1 of the loopback address, so the load fails.
		// URL_HTTP is static and shared by every test, so the finally block restores it.
		Contents.URL_HTTP = "http://127.0.0.1:1/api/";
		try {
			Robolectric.buildActivity(AddBankNumActivity.class).setup();
			awaitToast(RuntimeEnvironment.getApplication().getString(R.string.common_network_timeout));
		} finally {
			Contents.URL_HTTP = base;
		}
	}

	@Test
	public void customersListOpensOneWithTotalsCallAndSms() throws Exception {
		CustomerActivity customers = open(CustomerActivity.class, null);
		// Distinct phone numbers over every order of store 1001, whatever its status: the list
		// must have one row per customer.
		Set<Object> phones = new LinkedHashSet<Object>();
		for (Object x : list("orders")) {
			if ("1001".equals(((Map<?, ?>) x).get("storeId"))) {
				phones.add(((Map<?, ?>) x).get("customerPhone"));
			}
		}
		ListView list = (ListView) customers.findViewById(R.id.listview);
		assertEquals(phones.size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String phone = text(row, R.id.tv_phoneNumber);
		row.performClick();
		CustomerInfoActivity info = open(CustomerInfoActivity.class, shadowOf(customers).getNextStartedActivity());
		assertEquals(text(row, R.id.tv_consignee), text(info, R.id.tv_name));
		assertEquals(phone, text(info, R.id.tv_phoneNumber));
		int count = 0;
		double money = 0;
		// The count and the money cover only sold orders, while the order list checked below
		// covers every status.
		for (Map<String, Object> o : sold("")) {
			if (phone.equals(o.get("customerPhone"))) {
				count++;
				money += money(o);
			}
		}
		// Example: two sold orders of 899 each give "2笔    ￥1798.00".
		assertEquals(count + "笔    ￥" + fmt(money), text(info, R.id.tv_sales));
		// the customer's orders in this store, newest first
		int orders = 0;
		Map<?, ?> newest = null;
		for (Object x : list("orders")) {
			Map<?, ?> o = (Map<?, ?>) x;
			if ("1001".equals(o.get("storeId")) && phone.equals(o.get("customerPhone"))) {
				orders++;
				// Time strings are compared as text, which orders yyyy-MM-dd HH:mm:ss values by
				// time. On equal times the order found first is kept.
				newest = newest == null || ((String) o.get("time")).compareTo((String) newest.get("time")) > 0 ? o : newest;
			}
		}
		ListView bought = info.findViewById(R.id.customer_info_listview);
		assertEquals(orders, bought.getAdapter().getCount());
		View first = bought.getAdapter().getView(0, null, bought);
		assertEquals("订单号：" + newest.get("orderNo"), text(first, R.id.tv_ordernumber));
		assertEquals(newest.get("time"), text(first, R.id.tv_deliver_time));

		info.findViewById(R.id.img_call).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
		info.findViewById(R.id.img_sms).performClick();
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + phone, sms.getDataString());
	}

	/** Starts a screen and waits until its loading dialog is gone. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		// Idling runs the screen's posted work first, so a loading dialog it shows is already up
		// before the await checks that it has closed.
		shadowOf(a.getMainLooper()).idle();
		await(() -> !LoadingDialog.isShowing());
		return a;
	}

	private void save(AddBankNumActivity bank, String number) {
		((EditText) bank.findViewById(R.id.et_bank_num)).setText(number);
		((EditText) bank.findViewById(R.id.et_bank_num_retype)).setText(number);
		// The toast is cleared so the awaitToast that follows waits for this save's toast. Both
		// number fields hold the same number, so only the number rule can refuse the save.
		ShadowToast.reset();
		bank.findViewById(R.id.tv_save_info).performClick();
		// Saving asks for confirmation; the positive button of that dialog sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
	}

	/** Picks a spinner entry as a user does: the selection and its listener. */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		AdapterView.OnItemSelectedListener l = spinner.getOnItemSelectedListener();
		if (l != null) {
			// The listener gets no view and the position as its id. It may run twice if
			// setSelection has already fired it.
			l.onItemSelected(spinner, null, position, position);
		}
	}

	private static void awaitToast(String start) throws Exception {
		// Matches the start of the latest toast, so toasts that add details after a fixed opening
		// still match.
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not on its
		// superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String day(int daysAgo) {
		// The multiplication is done in long. The date is formatted in the default time zone, and
		// one day is counted as 24 hours back from now.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	private static String month() {
		// The first 7 characters of today's date, yyyy-MM.
		return day(0).substring(0, 7);
	}

	private static String fmt(double v) {
		// Two places with a dot decimal: 1798 becomes "1798.00".
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** The server's state, read through Map and List: its JSON classes are the server's own. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(String key) throws Exception {
		// data is a public field of StubServer read by name. The casts work because the server's
		// JSON objects and arrays implement Map and List.
		return (Map<String, Object>) ((Map<String, Object>) StubServer.class.getField("data").get(SERVER)).get(key);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(String key) throws Exception {
		return (List<Object>) ((Map<String, Object>) StubServer.class.getField("data").get(SERVER)).get(key);
	}

	/** A JSON object of the server's own classes. */
	private static Object serverJson(String text) throws Exception {
		// The class is loaded through the server's class loader, so the result is the same JSON
		// object class that the server's lists hold.
		return Class.forName("com.alibaba.fastjson.JSON", true, StubServer.class.getClassLoader())
				.getMethod("parseObject", String.class).invoke(null, text);
	}

	/** The sold orders (paid, not refunded) of the sample store whose time starts with prefix. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> sold(String prefix) throws Exception {
		List<Map<String, Object>> sold = new ArrayList<Map<String, Object>>();
		for (Object x : list("orders")) {
			Map<String, Object> o = (Map<String, Object>) x;
			int status = ((Number) o.get("status")).intValue();
			// Statuses 2 to 4 count as sold. An empty prefix matches every order.
			if ("1001".equals(o.get("storeId")) && status >= 2 && status <= 4 && ((String) o.get("time")).startsWith(prefix)) {
				sold.add(o);
			}
		}
		return sold;
	}

	private static double money(Map<String, Object> order) {
		double m = 0;
		for (Object i : (List<?>) order.get("items")) {
			// Sums price times count over the items: two items at 899 give 1798.
			m += ((Number) ((Map<?, ?>) i).get("price")).doubleValue() * ((Number) ((Map<?, ?>) i).get("num")).intValue();
		}
		return m;
	}

	/** The rebates of the sold orders whose time starts with prefix. */
	private static double profit(String prefix) throws Exception {
		double p = 0;
		for (Map<String, Object> o : sold(prefix)) {
			for (Object x : (List<?>) o.get("items")) {
				Map<?, ?> i = (Map<?, ?>) x;
				for (Object y : list("products")) {
					// Each item's product is looked up by id, and its rebate is multiplied by the
					// item count. equals also compares types, so ids must be strings on both
					// sides, and every product with a matching id adds to the total.
					if (((Map<?, ?>) y).get("id").equals(i.get("productId"))) {
						p += ((Number) ((Map<?, ?>) y).get("rebate")).doubleValue() * ((Number) i.get("num")).intValue();
					}
				}
			}
		}
		return p;
	}
}
