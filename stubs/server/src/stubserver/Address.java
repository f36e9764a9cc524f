/*
 * Stand-in server, written for this project: the Address endpoints (the account's address book,
 * the area tree, business halls and in-store bookings).
 * State, seeded from data/address.json: "addressBooks" (account phone → addresses, all values
 * strings, isdefult "1" on at most one), "areas" (provinces {Code, Name, Childs: cities {Code, Name,
 * Childs: counties {Code, Name}}}), "halls" (business halls, each in a county by countyCode) and
 * "bookings" (one per SaveProductPreAgree; each also makes an unpaid order in "orders").
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Address {
	private static final String[] FIELDS = { "receiveUserName", "receiveUserTel", "provice", "provicecode", "city",
			"citycode", "deliveryArea", "deliveryAreacode", "deliveryAddress", "deliveryZip", "pay_usertel",
			"pay_username" };

	static void register(final StubServer s) {
		// The account's address book: the default first, then in the order they were added.
		s.on("Home.ArticleClick.GainBook", SESSION, r -> {
			JSONArray book = book(s, r), list = new JSONArray();
			for (int i = 0; i < book.size(); i++) {
				JSONObject a = book.getJSONObject(i);
				list.add("1".equals(a.getString("isdefult")) ? 0 : list.size(), a.clone());
			}
			return reply(SUCCESS, list.isEmpty() ? "暂无收货地址" : "成功", list);
		});
		// Adds (consignee_id "") or changes an address; isdefult 1 makes it the only default, and the
		// first address of a book is its default. Answers the saved address.
		s.on("Home.ArticleClick.AddEditBook", SESSION, r -> {
			JSONArray book = book(s, r);
			String id = text(r, "consignee_id");
			JSONObject a = id.isEmpty() ? null : find(book, id);
			if (!id.isEmpty() && a == null) {
				return fail(REFUSED, "该收货地址不存在");
			}
			String refused = check(s, r);
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			if (a == null) {
				a = new JSONObject(true);
				a.put("consignee_id", String.valueOf(nextId(s)));
				a.put("isdefult", "0");
				book.add(a);
			}
			for (String f : FIELDS) {
				a.put(f, text(r, f));
			}
			if (r.getInt("isdefult", 0) == 1 || book.size() == 1) {
				makeDefault(book, a);
			} else {
				a.put("isdefult", "0");
			}
			return reply(SUCCESS, id.isEmpty() ? "添加成功" : "修改成功", a.clone());
		});
		// Deletes an address; when it was the default, the first one left becomes the default.
		s.on("Home.ArticleClick.CancelBook", SESSION, r -> {
			JSONArray book = book(s, r);
			JSONObject a = find(book, text(r, "consignee_id"));
			if (a == null) {
				return fail(REFUSED, "该收货地址不存在或已删除");
			}
			book.remove(a);
			if ("1".equals(a.getString("isdefult")) && !book.isEmpty()) {
				book.getJSONObject(0).put("isdefult", "1");
			}
			return reply(SUCCESS, "删除成功", a);
		});
		s.on("Home.ArticleClick.SettingDefaultBook", SESSION, r -> {
			JSONArray book = book(s, r);
			JSONObject a = find(book, text(r, "consignee_id"));
			if (a == null) {
				return fail(REFUSED, "该收货地址不存在");
			}
			makeDefault(book, a);
			return reply(SUCCESS, "设置成功", a.clone());
		});
		// The area tree (asked for without a session, see HttpUtil.getAreaHttp).
		s.on("GainAreaList", SIGNED, r -> ok(s.data.getJSONArray("areas")));
		// The business halls by city and county of the area tree: [{City, CountryList:[{CountryName,
		// HallList:[{Id, HallName, ShopType, Address, MobilePhone}]}]}], places without halls left out.
		s.on("Home.ArticleClick.GainBusinessHallList", SESSION, r -> {
			JSONArray cities = new JSONArray(), areas = s.data.getJSONArray("areas");
			for (int p = 0; p < areas.size(); p++) {
				JSONArray cs = areas.getJSONObject(p).getJSONArray("Childs");
				for (int c = 0; c < cs.size(); c++) {
					JSONArray counties = new JSONArray(), ks = cs.getJSONObject(c).getJSONArray("Childs");
					for (int k = 0; k < ks.size(); k++) {
						JSONArray halls = hallsIn(s, ks.getJSONObject(k).getString("Code"));
						if (!halls.isEmpty()) {
							JSONObject county = new JSONObject(true);
							county.put("CountryName", ks.getJSONObject(k).getString("Name"));
							county.put("HallList", halls);
							counties.add(county);
						}
					}
					if (!counties.isEmpty()) {
						JSONObject city = new JSONObject(true);
						city.put("City", cs.getJSONObject(c).getString("Name"));
						city.put("CountryList", counties);
						cities.add(city);
					}
				}
			}
			return reply(SUCCESS, cities.isEmpty() ? "暂无营业厅" : "成功", cities);
		});
		// Books a bookable (virtual type 7) product at a hall on a day: a booking plus an unpaid
		// order of the store with the product, whose number is answered.
		s.on("Home.ArticleClick.SaveProductPreAgree", SESSION, r -> {
			JSONObject product = product(s, r.get("ProductId")), hall = null;
			JSONArray halls = s.data.getJSONArray("halls");
			for (int i = 0; i < halls.size(); i++) {
				if (halls.getJSONObject(i).getString("Id").equals(r.get("BusinessHallId"))) {
					hall = halls.getJSONObject(i);
				}
			}
			String name = text(r, "Named"), phone = text(r, "MobilePhone"), day = text(r, "PreAgreeDate");
			if (product == null || product.getIntValue("virtualType") != 7) {
				return fail(REFUSED, "该商品不支持预约");
			} else if (hall == null) {
				return fail(REFUSED, "请选择营业厅");
			} else if (name.isEmpty()) {
				return fail(REFUSED, "请填写预约人姓名");
			} else if (!phone.matches("1\\d{10}")) {
				return fail(REFUSED, "预约手机号码格式不正确");
			}
			try {
				LocalDate.parse(day, DateTimeFormatter.ofPattern("uuuu-MM-dd"));
			} catch (Exception e) {
				return fail(REFUSED, "请选择预约日期");
			}
			JSONArray bookings = s.data.getJSONArray("bookings");
			for (int i = 0; i < bookings.size(); i++) {
				JSONObject b = bookings.getJSONObject(i);
				if (b.getString("productId").equals(product.getString("id")) && b.getString("mobilePhone").equals(phone)
						&& b.getString("date").equals(day)) {
					return fail(REFUSED, "该手机号码已预约过" + day + "的此项业务");
				}
			}
			JSONArray orders = list(s, "orders");
			long id = 0;
			for (int i = 0; i < orders.size(); i++) {
				try {
					id = Math.max(id, Long.parseLong(orders.getJSONObject(i).getString("id")));
				} catch (NumberFormatException e) {
				}
			}
			id++;
			Date now = new Date();
			String orderNo = "SD" + new SimpleDateFormat("yyyyMMdd").format(now) + id;
			JSONObject store = r.account.getJSONObject("store");
			String storeId = text(r, "StoreId").isEmpty() && store != null ? store.getString("Id") : text(r, "StoreId");
			JSONArray skus = product.getJSONArray("skus");
			JSONObject item = new JSONObject(true);
			item.put("productId", product.getString("id"));
			item.put("skuId", skus == null || skus.isEmpty() ? "" : skus.getJSONObject(0).getString("id"));
			item.put("num", 1);
			item.put("price", product.get("price"));
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(id));
			o.put("orderNo", orderNo);
			o.put("storeId", storeId);
			o.put("buyer", phone(s, r));
			o.put("customer", name);
			o.put("customerPhone", phone);
			o.put("status", 1);
			o.put("payment", "");
			o.put("remark", "预约" + day + "到" + hall.getString("HallName") + "办理");
			o.put("address", hall.getString("Address"));
			o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			JSONArray items = new JSONArray();
			items.add(item);
			o.put("items", items);
			orders.add(o);
			JSONObject b = new JSONObject(true);
			b.put("id", String.valueOf(bookings.size() + 1));
			b.put("orderNo", orderNo);
			b.put("productId", product.getString("id"));
			b.put("hallId", hall.getString("Id"));
			b.put("named", name);
			b.put("mobilePhone", phone);
			b.put("date", day);
			b.put("storeId", storeId);
			b.put("shareMasterId", text(r, "ShareMasterId"));
			bookings.add(b);
			JSONObject d = new JSONObject(true);
			d.put("OrderNo", orderNo);
			d.put("OrderId", String.valueOf(id));
			return reply(SUCCESS, "预约成功", d);
		});
	}

	/** The signed-in account's address book (made empty when it has none). */
	private static JSONArray book(StubServer s, Request r) {
		JSONObject books = s.data.getJSONObject("addressBooks");
		String phone = phone(s, r);
		if (books.getJSONArray(phone) == null) {
			books.put(phone, new JSONArray());
		}
		return books.getJSONArray(phone);
	}

	private static String phone(StubServer s, Request r) {
		synchronized (s.sessions) {
			return s.sessions.get(r.token);
		}
	}

	private static String text(Request r, String key) {
		return r.get(key) == null ? "" : r.get(key).trim();
	}

	private static JSONObject find(JSONArray book, String id) {
		for (int i = 0; i < book.size(); i++) {
			if (book.getJSONObject(i).getString("consignee_id").equals(id)) {
				return book.getJSONObject(i);
			}
		}
		return null;
	}

	private static void makeDefault(JSONArray book, JSONObject a) {
		for (int i = 0; i < book.size(); i++) {
			JSONObject o = book.getJSONObject(i);
			o.put("isdefult", o.getString("consignee_id").equals(a.getString("consignee_id")) ? "1" : "0");
		}
	}

	/** The next consignee id, above every id of every book. */
	private static long nextId(StubServer s) {
		long max = 3000;
		JSONObject books = s.data.getJSONObject("addressBooks");
		for (String phone : books.keySet()) {
			JSONArray book = books.getJSONArray(phone);
			for (int i = 0; i < book.size(); i++) {
				max = Math.max(max, Long.parseLong(book.getJSONObject(i).getString("consignee_id")));
			}
		}
		return max + 1;
	}

	/** The refusal for a malformed address, or null: names, phone, zip and a county of the area tree. */
	private static String check(StubServer s, Request r) {
		if (text(r, "receiveUserName").isEmpty()) {
			return "请填写收货人姓名";
		} else if (!text(r, "receiveUserTel").matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) {
			return "收货人电话格式不正确";
		} else if (text(r, "deliveryAddress").isEmpty() || text(r, "deliveryAddress").length() > 200) {
			return "请填写详细地址（200字以内）";
		} else if (!text(r, "deliveryZip").matches("\\d{6}")) {
			return "邮政编码应为6位数字";
		}
		JSONObject p = child(s.data.getJSONArray("areas"), text(r, "provicecode"), text(r, "provice"));
		JSONObject c = p == null ? null : child(p.getJSONArray("Childs"), text(r, "citycode"), text(r, "city"));
		JSONObject k = c == null ? null : child(c.getJSONArray("Childs"), text(r, "deliveryAreacode"), text(r, "deliveryArea"));
		return k == null ? "请选择完整的省、市、区县" : null;
	}

	private static JSONObject child(JSONArray list, String code, String name) {
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.getString("Code").equals(code) && o.getString("Name").equals(name)) {
				return o;
			}
		}
		return null;
	}

	private static JSONArray hallsIn(StubServer s, String countyCode) {
		JSONArray all = s.data.getJSONArray("halls"), list = new JSONArray();
		for (int i = 0; i < all.size(); i++) {
			if (all.getJSONObject(i).getString("countyCode").equals(countyCode)) {
				JSONObject h = new JSONObject(true);
				for (String key : new String[] { "Id", "HallName", "ShopType", "Address", "MobilePhone" }) {
					h.put(key, all.getJSONObject(i).getString(key));
				}
				list.add(h);
			}
		}
		return list;
	}
}
