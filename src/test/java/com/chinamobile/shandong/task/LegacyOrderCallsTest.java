/*
 * Checks the older order, sales report, customer and bank card calls against the test server,
 * deriving every expected value from the server state itself. shopOrders picks the orders of shop
 * 1001 out of state.orders, and the tests count, sum or group these by day before comparing them
 * with what each thread or task replies. Tests that change the state undo it: the added order is
 * deleted, and the bank card is put back in a finally block. Signing in again after each test
 * returns to the sample shop's account after countsSalesPerDay switches to a user without a shop
 * through Calls.signInWithoutShop.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.thread.BandbankaccountThread;
import com.chinamobile.shandong.thread.DeleteOrderThread;
import com.chinamobile.shandong.thread.GetCustomerListThread;
import com.chinamobile.shandong.thread.GetCustomerThread;
import com.chinamobile.shandong.thread.GetOrderListThread;
import com.chinamobile.shandong.thread.GetSalesOrderThread;
import com.chinamobile.shandong.thread.dailyOrdersThread;
import com.chinamobile.shandong.thread.dailyTVisitsThread;
import com.chinamobile.shandong.thread.dailyTurnoverThread;
import com.chinamobile.shandong.thread.getOrderThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.record;
import static com.chinamobile.shandong.task.Calls.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders, sales and customers through the older calls. */
@RunWith(ServerTestRunner.class)
@SuppressWarnings("unchecked")
public class LegacyOrderCallsTest {
	/**
	 * Robolectric's application context, passed to every thread and task here.
	 */
	private final Context C = RuntimeEnvironment.getApplication();
	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	@After
	public void signInAgain() throws Exception {
		ServerTestRunner.signIn();
	}

	/** The sample shop's orders in the state. */
	private static List<Map<String, Object>> shopOrders() throws Exception {
		// Collects the shop's orders in the order they appear in state.orders; storeId is compared
		// as the string 1001, so an order whose storeId is absent or not that string is skipped.
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : list("orders")) {
			if ("1001".equals(o.get("storeId"))) {
				found.add(o);
			}
		}
		return found;
	}

	@Test
	public void readsOrdersAndDeletesOne() throws Exception {
		Map<String, Object> first = shopOrders().get(0);
		String id = (String) first.get("id");
		// The same order is read through the async task, which takes the id as a string, and
		// through the thread, which takes it parsed to an int; both answer with code 26.
		assertEquals(first.get("orderNo"), data(post(h -> new GetOrderAsyncTask(C, h).execute(id)), 26).getString("orderNo"));
		assertEquals(id, data(post(h -> new getOrderThread(h, Integer.parseInt(id), C).start()), 26).getString("id"));
		refused(post(h -> new GetOrderAsyncTask(C, h).execute("9999")), 26, "订单不存在");

		// Status 2 orders are the ones the list call filtered on status 2 must return, so its
		// total must equal this count.
		int toShip = 0;
		for (Map<String, Object> o : shopOrders()) {
			toShip += ((Number) o.get("status")).intValue() == 2 ? 1 : 0;
		}
		// 2 is passed as the status filter, and the first row must have that status; status 9 is
		// refused.
		JSONObject d = data(post(h -> new GetOrderListThread(h, 1, 2, C).start()), 12);
		assertEquals(toShip, d.getInt("total"));
		assertEquals(2, d.getJSONArray("orderList").getJSONObject(0).getInt("status"));
		refused(post(h -> new GetOrderListThread(h, 1, 9, C).start()), 12, "订单状态有误");

		// A status-1 copy of a shop order under the unused id 5901 is added, so a deletion can be
		// tested without removing sample data; the copy keeps the shop's storeId.
		Map<String, Object> mine = Calls.copy(first);
		mine.put("id", "5901");
		mine.put("orderNo", "SD5901");
		mine.put("status", 1);
		list("orders").add(mine);
		data(post(h -> new DeleteOrderThread(h, 5901, C).start()), 44);
		assertNull(record("orders", "5901"));
		// Deleting it a second time finds nothing.
		refused(post(h -> new DeleteOrderThread(h, 5901, C).start()), 44, "订单不存在");
		// Every status-2 order of the shop is refused deletion, so this loop removes nothing.
		for (Map<String, Object> o : shopOrders()) {
			if (((Number) o.get("status")).intValue() == 2) {
				refused(post(h -> new DeleteOrderThread(h, Integer.parseInt((String) o.get("id")), C).start()), 44, "该订单不能删除");
			}
		}
	}

	@Test
	public void countsSalesPerDay() throws Exception {
		// Expected per-day results: the number of sold orders and their turnover.
		Map<String, Integer> orders = new HashMap<String, Integer>();
		Map<String, Double> turnover = new HashMap<String, Double>();
		for (Map<String, Object> o : shopOrders()) {
			// The day key is the first ten characters of time, matched against each reply row's
			// day field.
			String day = ((String) o.get("time")).substring(0, 10);
			int status = ((Number) o.get("status")).intValue();
			double sum = 0;
			for (Object i : (List<Object>) o.get("items")) {
				Map<String, Object> item = (Map<String, Object>) i;
				// An order's sum is price times num over its items; for example, two items at 9.5
				// and one at 20 give 39.0.
				sum += ((Number) item.get("price")).doubleValue() * ((Number) item.get("num")).intValue();
			}
			// the sold orders: paid, not refunded
			if (status >= 2 && status <= 4) {
				// The first order seen for a day starts its count at 1.
				orders.put(day, orders.containsKey(day) ? orders.get(day) + 1 : 1);
				turnover.put(day, (turnover.containsKey(day) ? turnover.get(day) : 0) + sum);
			}
		}
		JSONArray rows = data(post(h -> new dailyOrdersThread(h, C).start()), 20).getJSONArray("orderList");
		// One row per day with sold orders, each with that day's count; the second assertion
		// requires the day strings to be strictly decreasing in string order, so no day repeats.
		assertEquals(orders.size(), rows.length());
		for (int i = 0; i < rows.length(); i++) {
			assertEquals((int) orders.get(rows.getJSONObject(i).getString("day")), rows.getJSONObject(i).getInt("orders"));
			assertTrue(i == 0 || rows.getJSONObject(i - 1).getString("day").compareTo(rows.getJSONObject(i).getString("day")) > 0);
		}
		rows = data(post(h -> new dailyTurnoverThread(h, C).start()), 22).getJSONArray("orderList");
		assertEquals(turnover.size(), rows.length());
		for (int i = 0; i < rows.length(); i++) {
			// Turnover is compared with a 0.001 tolerance because both sides are sums of doubles.
			assertEquals(turnover.get(rows.getJSONObject(i).getString("day")), rows.getJSONObject(i).getDouble("amount"), 0.001);
		}
		// The visits report is checked only for having a dayvisits array.
		data(post(h -> new dailyTVisitsThread(h, C).start()), 21).getJSONArray("dayvisits");

		// Any day with sold orders works, and the sales-order call's COUNT for it must match the
		// per-day count.
		String day = orders.keySet().iterator().next();
		JSONObject d = data(post(h -> new GetSalesOrderThread(h, day, C).start()), 36);
		assertEquals((int) orders.get(day), d.getInt("COUNT"));
		// A day written as 12/02 fails the date format check.
		refused(post(h -> new GetSalesOrderThread(h, "12/02", C).start()), 36, "日期格式有误");
		// Without a shop, all three daily reports are refused with the same message.
		Calls.signInWithoutShop();
		refused(post(h -> new dailyOrdersThread(h, C).start()), 20, "您还没有开店");
		refused(post(h -> new dailyTVisitsThread(h, C).start()), 21, "您还没有开店");
		refused(post(h -> new dailyTurnoverThread(h, C).start()), 22, "您还没有开店");
	}

	@Test
	public void listsCustomersAndBindsTheBankCard() throws Exception {
		// The shop's distinct customer phones; the customer list must have one row per phone.
		List<String> phones = new ArrayList<String>();
		for (Map<String, Object> o : shopOrders()) {
			if (!phones.contains(o.get("customerPhone"))) {
				phones.add((String) o.get("customerPhone"));
			}
		}
		// The list is read from the whole reply's Data array and rebuilt from its text into a new
		// JSONArray.
		JSONArray rows = new JSONArray(Calls.json(post(h -> new GetCustomerListThread(h, C).start())).getJSONArray("Data").toString());
		assertEquals(phones.size(), rows.length());
		JSONObject c = rows.getJSONObject(0);
		// The first customer's id fetches that customer (code 13), whose orders must be exactly
		// the shop orders with the same phone.
		JSONObject d = data(post(h -> new GetCustomerThread(h, c.getInt("id"), C).start()), 13);
		assertEquals(c.getString("phoneNumber"), d.getString("phoneNumber"));
		int orders = 0;
		for (Map<String, Object> o : shopOrders()) {
			orders += c.getString("phoneNumber").equals(o.get("customerPhone")) ? 1 : 0;
		}
		assertEquals(orders, d.getJSONArray("orders").length());
		// Id 999 is not a customer.
		refused(post(h -> new GetCustomerThread(h, 999, C).start()), 13, "客户不存在");

		// state.bankCards may be absent, so a map is put in first; the card can then be read back
		// and restored afterwards.
		if (Calls.state().get("bankCards") == null) {
			Calls.state().put("bankCards", Calls.copy(new HashMap<String, Object>()));
		}
		Map<String, Object> cards = (Map<String, Object>) Calls.state().get("bankCards");
		// Whatever was stored under 1001 before, or null, is kept so that finally can restore it
		// whether or not the assertions pass.
		Object before = cards.get("1001");
		try {
			// Binding stores the account number on the 1001 entry; a 4-digit number is outside
			// 12-19 digits, and an empty holder name is refused.
			data(post(h -> new BandbankaccountThread(h, "王小二", "6222020200112233445", "工商银行 济南分行", C).start()), 35);
			assertEquals("6222020200112233445", ((Map<String, Object>) cards.get("1001")).get("bankaccount"));
			refused(post(h -> new BandbankaccountThread(h, "王小二", "6222", "工商银行", C).start()), 35, "银行卡号应为12到19位数字");
			refused(post(h -> new BandbankaccountThread(h, "", "6222020200112233445", "工商银行", C).start()), 35, "请输入持卡人姓名");
		} finally {
			// Removing the key rather than putting null leaves no 1001 entry when there was none
			// before.
			if (before == null) {
				cards.remove("1001");
			} else {
				cards.put("1001", before);
			}
		}
	}
}
