/*
 * Stand-in server, written for this project: the Sales endpoints. Daily orders, turnover and visits
 * of the signed-in store, the day's store ranking, profit (per order: the product's rebate times the
 * number; pending until the order is done, then withdrawable, then withdrawn), withdrawals to the
 * bound bank card, the bank card itself, customers derived from the store's orders, and the area
 * tree of the area picker (when the Address area does not serve it).
 * Seed (data/sales.json): "recentOrders" and "recentVisits" are dated by "daysAgo" (and "clock")
 * and join s.data "orders" and the store's "visits" at start, dated from the current day, so the
 * charts of the last days have figures; "rankStores" names stores without an account; "bankCards"
 * per store id; "withdrawals"; "customerIds" (phone -> id, filled as customers appear); "areaList".
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Sales {
	private static final long DAY = 24L * 60 * 60 * 1000;

	static void register(final StubServer s) {
		seed(s);
		// The day figures of the store: days with sold orders, newest first, paged. Orders and
		// turnover read the same list (orders / amount).
		Handler daily = r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			Map<String, JSONObject> days = days(s, sid);
			JSONObject data = new JSONObject(true);
			data.put("orderList", page(new ArrayList<Object>(days.values()), r));
			data.put("COUNT", days.size());
			return ok(data);
		};
		s.on("My.SalesStatistics.DailyOrders", SESSION, daily);
		s.on("My.SalesStatistics.DailyTurnover", SESSION, daily);
		// The visits of the store per day, newest first.
		s.on("My.SalesStatistics.DailyTVisits", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : visitsByDay(visits(s, sid)).entrySet()) {
				JSONObject d = new JSONObject(true);
				d.put("clickdate", e.getKey());
				d.put("clicks", e.getValue());
				list.add(d);
			}
			JSONObject data = new JSONObject(true);
			data.put("dayvisits", list);
			return ok(data);
		});
		// The stores ranked by their sales of one day ("countdate", yyyy-MM-dd), most money first.
		s.on("My.SalesStatistics.GainSalesOrder", SESSION, r -> {
			String day = r.get("countdate");
			if (day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return fail(REFUSED, "统计日期有误");
			}
			Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
			for (Object x : s.data.getJSONArray("orders")) {
				JSONObject o = (JSONObject) x;
				if (!sold(o) || !o.getString("time").startsWith(day)) {
					continue;
				}
				String sid = o.getString("storeId");
				JSONObject row = stores.get(sid);
				if (row == null) {
					row = new JSONObject(true);
					row.put("STORE_ID", sid);
					row.put("STORE_NAME", storeName(s, sid));
					row.put("SALES", 0);
					row.put("money", 0.0);
					row.put("storeurl", s.base() + "sales/store?storeId=" + sid);
					stores.put(sid, row);
				}
				for (Object i : o.getJSONArray("items")) {
					row.put("SALES", row.getIntValue("SALES") + ((JSONObject) i).getIntValue("num"));
				}
				row.put("money", row.getDoubleValue("money") + amount(o));
			}
			List<JSONObject> rows = new ArrayList<JSONObject>(stores.values());
			rows.sort((a, b) -> Double.compare(b.getDoubleValue("money"), a.getDoubleValue("money")));
			JSONArray list = new JSONArray();
			double total = 0;
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = rows.get(i);
				total += row.getDoubleValue("money");
				row.put("SALE_ORDER", String.valueOf(i + 1));
				row.put("MONEY_COUNT", money(row.getDoubleValue("money")));
				row.put("SALES", String.valueOf(row.getIntValue("SALES")));
				row.remove("money");
				list.add(row);
			}
			JSONObject data = new JSONObject(true);
			data.put("Countorderlist", list);
			data.put("TOTAL_SALES", money(total));
			return ok(data);
		});
		// A store's page, as the ranking rows open it: its name and the products on its shelf.
		s.page("/sales/store", q -> {
			String sid = String.valueOf(q.get("storeId"));
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(storeName(s, sid)))
					.append("</title></head><body><h3>").append(esc(storeName(s, sid))).append("</h3>");
			JSONObject store = s.data.getJSONObject("stores") == null ? null : s.data.getJSONObject("stores").getJSONObject(sid);
			JSONArray shelf = store == null ? null : store.getJSONArray("shelf");
			if (shelf == null || shelf.isEmpty()) {
				b.append("<p>本店暂无商品</p>");
			}
			for (int i = 0; shelf != null && i < shelf.size(); i++) {
				JSONObject p = product(s, shelf.getString(i));
				if (p != null) {
					b.append("<p><a href=\"/shop/product?id=").append(esc(p.getString("id"))).append("&amp;storeId=").append(esc(sid))
							.append("\">").append(esc(p.getString("name"))).append("</a> ￥").append(money(p.getDoubleValue("price")))
							.append("</p>");
				}
			}
			return b.append("</body></html>").toString();
		});
		// Profit: the total, the months (newest first, the current month always there) and the bank
		// card (the bank card screen reads its fields from this reply).
		s.on("My.Profit.MyProfit", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			Map<String, Double> months = new java.util.TreeMap<String, Double>(java.util.Collections.reverseOrder());
			months.put(new SimpleDateFormat("yyyy-MM").format(new Date()), 0.0);
			double total = 0;
			for (JSONObject p : profits(s, sid)) {
				double v = p.getDoubleValue("profit");
				String month = p.getString("addTime").substring(0, 7);
				months.put(month, (months.containsKey(month) ? months.get(month) : 0) + v);
				total += v;
			}
			JSONArray summary = new JSONArray();
			for (Map.Entry<String, Double> e : months.entrySet()) {
				JSONObject m = new JSONObject(true);
				m.put("month", e.getKey());
				m.put("monthProfit", money(e.getValue()));
				summary.add(m);
			}
			JSONObject data = new JSONObject(true);
			data.put("profit", money(total));
			data.put("MONTH_SUMMARY", summary);
			JSONObject card = card(s, sid);
			for (String k : new String[] { "masterName", "bankaccount", "bankname", "bank_province", "bank_city", "bank_area" }) {
				data.put(k, card == null || card.getString(k) == null ? "" : card.getString(k));
			}
			return ok(data);
		});
		// The profit records of one month ("month", yyyy-MM; all months without it), newest first, paged.
		s.on("My.Profit.MyProfitDetails", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			String month = r.get("month");
			List<Object> list = new ArrayList<Object>();
			for (JSONObject p : profits(s, sid)) {
				if (month == null || month.isEmpty() || p.getString("addTime").startsWith(month)) {
					list.add(p);
				}
			}
			return ok(page(list, r));
		});
		// Withdraw: every withdrawable record becomes one withdrawal to the bound card.
		s.on("WithDrawCash", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			JSONObject card = card(s, sid);
			if (card == null || card.getString("bankaccount") == null || card.getString("bankaccount").isEmpty()) {
				return fail(REFUSED, "请先绑定银行卡再提现");
			}
			JSONArray orderIds = new JSONArray();
			double amount = 0;
			for (JSONObject p : profits(s, sid)) {
				if ("2".equals(p.getString("status"))) {
					orderIds.add(p.getString("order_id"));
					amount += p.getDoubleValue("profit");
				}
			}
			if (orderIds.isEmpty()) {
				return fail(REFUSED, "暂无可提现的收益");
			}
			String account = card.getString("bankaccount");
			JSONArray all = list(s, "withdrawals");
			JSONObject w = new JSONObject(true);
			w.put("id", String.valueOf(all.size() + 1));
			w.put("storeId", sid);
			w.put("amount", money(amount));
			w.put("orders", orderIds);
			w.put("bankname", card.getString("bankname"));
			w.put("bankaccount", account);
			w.put("masterName", card.getString("masterName"));
			w.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			all.add(w);
			String bank = card.getString("bankname").split(" ")[0];
			return reply(SUCCESS, "提现申请已提交：￥" + money(amount) + " 将转入" + bank + "尾号"
					+ account.substring(Math.max(0, account.length() - 4)) + "的银行卡", w);
		});
		// Bind or change the store's bank card: holder, number (12 to 19 digits), "bank branch", area.
		s.on("My.BindBankCard.BandBankAccount", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			String name = blank(r.get("realname")), account = blank(r.get("bankaccount")), bank = blank(r.get("bankname"));
			String province = blank(r.get("bank_province")), city = blank(r.get("bank_city")), area = blank(r.get("bank_area"));
			String bad = badCard(name, account, bank);
			if (bad != null) {
				return fail(REFUSED, bad);
			}
			if (province.isEmpty() || city.isEmpty()) {
				return fail(REFUSED, "请选择开户银行所在地区");
			}
			JSONObject card = new JSONObject(true);
			card.put("masterName", name);
			card.put("bankaccount", account);
			card.put("bankname", bank);
			card.put("bank_province", province);
			card.put("bank_city", city);
			card.put("bank_area", area);
			cards(s).put(sid, card);
			return reply(SUCCESS, "银行卡绑定成功", card);
		});
		// The store's customers: one per phone among its orders, the latest order first, paged.
		s.on("My.CustomerManagement.GainCustomerList", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			List<Object> list = new ArrayList<Object>();
			for (JSONObject c : customers(s, sorted(storeOrders(s, sid))).values()) {
				JSONObject row = new JSONObject(true);
				for (String k : new String[] { "id", "consignee", "phoneNumber", "deliveryAddress" }) {
					row.put(k, c.get(k));
				}
				list.add(row);
			}
			return ok(page(list, r));
		});
		// One customer of the store ("customerid"): the latest address and remark, what they bought, and
		// their orders in this store (by their phone), newest first.
		s.on("My.CustomerManagement.GainCustomer", SESSION, r -> {
			String sid = storeId(r);
			if (sid == null) {
				return fail(REFUSED, "您还没有店铺");
			}
			List<JSONObject> all = sorted(storeOrders(s, sid));
			for (JSONObject c : customers(s, all).values()) {
				if (String.valueOf(c.get("id")).equals(r.get("customerid"))) {
					JSONArray orders = new JSONArray();
					for (JSONObject o : all) {
						if (c.getString("phoneNumber").equals(o.getString("customerPhone"))) {
							JSONObject row = new JSONObject(true);
							row.put("productName", Orders.row(s, o).getString("product"));
							row.put("orderNo", o.getString("orderNo"));
							row.put("orderedTime", o.getString("time"));
							row.put("orderStatusName", Orders.STATUS_NAMES[o.getIntValue("status")]);
							orders.add(row);
						}
					}
					c.put("orderList", orders);
					return ok(c);
				}
			}
			return fail(REFUSED, "客户不存在");
		});
	}

	/** Dates the recent orders and visits from today and adds them to the orders and the stores' visits. */
	private static void seed(StubServer s) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		JSONArray orders = list(s, "orders");
		JSONArray recent = s.data.getJSONArray("recentOrders");
		for (int i = 0; recent != null && i < recent.size(); i++) {
			JSONObject o = (JSONObject) recent.getJSONObject(i).clone();
			String d = day.format(new Date(now - DAY * o.getIntValue("daysAgo")));
			o.put("orderNo", "SD" + d.replace("-", "") + o.getString("id").substring(1));
			o.put("time", d + " " + o.getString("clock"));
			if (o.getIntValue("status") >= 2) {
				o.put("payTime", o.getString("time"));
			}
			o.remove("daysAgo");
			o.remove("clock");
			orders.add(o);
		}
		JSONArray visits = s.data.getJSONArray("recentVisits");
		for (int i = 0; visits != null && i < visits.size(); i++) {
			JSONObject v = visits.getJSONObject(i);
			JSONObject d = new JSONObject(true);
			d.put("date", day.format(new Date(now - DAY * v.getIntValue("daysAgo"))));
			d.put("clicks", v.getIntValue("clicks"));
			visits(s, v.getString("storeId")).add(d);
		}
		// The rank shown by the sales screens comes with the sign-in data: myorder is the store's
		// place among totalStores, myorderrate the share of stores it sells more than.
		JSONObject accounts = s.data.getJSONObject("accounts");
		for (String phone : accounts == null ? new java.util.HashSet<String>() : accounts.keySet()) {
			JSONObject store = accounts.getJSONObject(phone).getJSONObject("store");
			if (store != null && store.containsKey("SALES_MYORDER") && !store.containsKey("myorderrate")) {
				int rank = store.getIntValue("SALES_MYORDER"), total = store.getIntValue("totalStores");
				store.put("myorder", String.valueOf(rank));
				store.put("myorderrate", String.format(Locale.ROOT, "%.1f %%", total <= 0 ? 0.0 : (total - rank) * 100.0 / total));
			}
		}
	}

	/** The signed-in account's store id, or null. */
	private static String storeId(Request r) {
		String sid = Data.storeId(r);
		return sid == null || sid.isEmpty() ? null : sid;
	}

	/** The visits of a store (s.data "stores" / id / "visits"), made empty the first time. */
	private static JSONArray visits(StubServer s, String sid) {
		JSONObject store = Shop.storeState(s, sid);
		JSONArray v = store.getJSONArray("visits");
		if (v == null) {
			v = new JSONArray();
			store.put("visits", v);
		}
		return v;
	}

	/** The sold orders of a store per day, newest first: {day, orders, amount}. */
	static Map<String, JSONObject> days(StubServer s, String sid) {
		Map<String, JSONObject> days = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : sorted(storeOrders(s, sid))) {
			if (!sold(o)) {
				continue;
			}
			String day = o.getString("time").substring(0, 10);
			JSONObject d = days.get(day);
			if (d == null) {
				d = new JSONObject(true);
				d.put("day", day);
				d.put("orders", 0);
				d.put("amount", 0.0);
				days.put(day, d);
			}
			d.put("orders", d.getIntValue("orders") + 1);
			d.put("amount", round(d.getDoubleValue("amount") + amount(o)));
		}
		return days;
	}

	/** The clicks of a store's visits (days, or {date or time, clicks}) per day (yyyy/MM/dd), newest first. */
	static Map<String, Integer> visitsByDay(JSONArray visits) {
		Map<String, Integer> days = new java.util.TreeMap<String, Integer>(java.util.Collections.reverseOrder());
		for (int i = 0; visits != null && i < visits.size(); i++) {
			Object v = visits.get(i);
			String day;
			int clicks = 1;
			if (v instanceof JSONObject) {
				JSONObject o = (JSONObject) v;
				day = o.containsKey("date") ? o.getString("date") : o.getString("time");
				if (o.containsKey("clicks")) {
					clicks = o.getIntValue("clicks");
				}
			} else {
				day = String.valueOf(v);
			}
			if (day != null && day.length() >= 10) {
				day = day.substring(0, 10).replace('-', '/');
				days.put(day, (days.containsKey(day) ? days.get(day) : 0) + clicks);
			}
		}
		return days;
	}

	/** A store's orders, in the order of s.data "orders". */
	static List<JSONObject> storeOrders(StubServer s, String sid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object x : list(s, "orders")) {
			if (sid.equals(((JSONObject) x).getString("storeId"))) {
				list.add((JSONObject) x);
			}
		}
		return list;
	}

	/** Newest first. */
	static List<JSONObject> sorted(List<JSONObject> orders) {
		orders.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return orders;
	}

	/** Paid and not refunded: to ship, to receive or done. */
	static boolean sold(JSONObject o) {
		int st = o.getIntValue("status");
		return st >= 2 && st <= 4;
	}

	/** An order's amount: price × num over its items. */
	static double amount(JSONObject o) {
		double m = 0;
		for (Object i : o.getJSONArray("items")) {
			m += ((JSONObject) i).getDoubleValue("price") * ((JSONObject) i).getIntValue("num");
		}
		return m;
	}

	/**
	 * The profit records of a store, newest first: one per sold order, its rebates; status "1"
	 * pending (not done yet), "2" withdrawable (done), "3" withdrawn.
	 */
	private static List<JSONObject> profits(StubServer s, String sid) {
		java.util.Set<String> withdrawn = new java.util.HashSet<String>();
		for (Object x : list(s, "withdrawals")) {
			if (sid.equals(((JSONObject) x).getString("storeId"))) {
				withdrawn.addAll(((JSONObject) x).getJSONArray("orders").toJavaList(String.class));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : sorted(storeOrders(s, sid))) {
			if (!sold(o)) {
				continue;
			}
			double profit = 0;
			StringBuilder des = new StringBuilder();
			for (Object x : o.getJSONArray("items")) {
				JSONObject i = (JSONObject) x;
				JSONObject p = product(s, i.getString("productId"));
				profit += (p == null ? 0 : p.getDoubleValue("rebate")) * i.getIntValue("num");
				des.append(des.length() == 0 ? "" : "，").append(p == null ? i.getString("productId") : p.getString("name"))
						.append(" ×").append(i.getIntValue("num"));
			}
			JSONObject rec = new JSONObject(true);
			rec.put("order_id", o.getString("id"));
			rec.put("order_no", o.getString("orderNo"));
			rec.put("profit", money(profit));
			rec.put("description", des.toString());
			rec.put("addTime", o.getString("time"));
			rec.put("status", withdrawn.contains(o.getString("id")) ? "3" : o.getIntValue("status") == 4 ? "2" : "1");
			list.add(rec);
		}
		return list;
	}

	/** Why a bank card is refused (holder, number of 12 to 19 digits, bank), or null. */
	static String badCard(String name, String account, String bank) {
		if (name.isEmpty()) {
			return "请输入持卡人姓名";
		}
		if (!account.matches("\\d{12,19}")) {
			return "银行卡号应为12到19位数字";
		}
		return bank.isEmpty() ? "请选择开户银行" : null;
	}

	/** The stores' bank cards: store id → card (made empty the first time). */
	static JSONObject cards(StubServer s) {
		JSONObject cards = s.data.getJSONObject("bankCards");
		if (cards == null) {
			cards = new JSONObject(true);
			s.data.put("bankCards", cards);
		}
		return cards;
	}

	private static JSONObject card(StubServer s, String sid) {
		JSONObject cards = s.data.getJSONObject("bankCards");
		return cards == null ? null : cards.getJSONObject(sid);
	}

	/**
	 * The customers of a store by phone, from its orders (newest first): id (kept in "customerIds"),
	 * consignee, phoneNumber, deliveryAddress and buyerRemark of their latest order, and the number
	 * and money of their sold orders.
	 */
	static Map<String, JSONObject> customers(StubServer s, List<JSONObject> orders) {
		JSONObject ids = s.data.getJSONObject("customerIds");
		if (ids == null) {
			ids = new JSONObject(true);
			s.data.put("customerIds", ids);
		}
		Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : orders) {
			String phone = o.getString("customerPhone");
			JSONObject c = map.get(phone);
			if (c == null) {
				if (!ids.containsKey(phone)) {
					ids.put(phone, ids.size() + 1);
				}
				c = new JSONObject(true);
				c.put("id", ids.getIntValue(phone));
				c.put("consignee", o.getString("customer"));
				c.put("phoneNumber", phone);
				c.put("deliveryAddress", o.getString("address"));
				c.put("buyerRemark", o.getString("remark") == null ? "" : o.getString("remark"));
				c.put("count", 0);
				c.put("money", 0.0);
				map.put(phone, c);
			}
			if (sold(o)) {
				c.put("count", c.getIntValue("count") + 1);
				c.put("money", c.getDoubleValue("money") + amount(o));
			}
		}
		for (JSONObject c : map.values()) {
			c.put("totalBuyAmount", String.valueOf(c.remove("count")));
			c.put("totalBuyMoney", money((Double) c.remove("money")));
		}
		return map;
	}

	/** The name of a store: its account's store, else the ranking's names. */
	private static String storeName(StubServer s, String sid) {
		JSONObject accounts = s.data.getJSONObject("accounts");
		for (String phone : accounts == null ? new java.util.HashSet<String>() : accounts.keySet()) {
			JSONObject store = accounts.getJSONObject(phone).getJSONObject("store");
			if (store != null && sid.equals(store.getString("Id"))) {
				return store.getString("STORE_NAME");
			}
		}
		JSONObject names = s.data.getJSONObject("rankStores");
		return names != null && names.containsKey(sid) ? names.getString(sid) : "店铺" + sid;
	}

	/** The page "pageindex" (from 1) of "pagesize" (20 without it) rows. */
	private static JSONArray page(List<Object> all, Request r) {
		int size = Math.max(1, r.getInt("pagesize", 20)), index = Math.max(1, r.getInt("pageindex", 1));
		JSONArray a = new JSONArray();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

}
