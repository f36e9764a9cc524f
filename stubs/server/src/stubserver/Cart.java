/*
 * Stand-in server, written for this project: the Cart endpoints (the cart per account, order
 * creation with its pay info, pay callbacks, SMS codes for coupon orders, hot-sale checks) and
 * the delivery address list the checkout reads.
 * State: "carts" (account phone → cart rows), "orders" (the records of data/orders.json),
 * "smsCodes" / "smsVerified" (phone → last code sent / whether it was checked), seeded from
 * data/cart.json with "hotSale" (activity id → per-person limit and SMS check) and "bulkRules"
 * (the least total of a bulk order under which every product needs its "buyLimit").
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Cart {
	/** The order code the app reads as "placed, paid on delivery" (both checkout screens go on to their result dialog). */
	static final int CASH_ON_DELIVERY = 6033;
	private static final String[] DIMS = { "unit", "color", "package" };
	private static final String[] DIM_TITLES = { "单位", "颜色", "套餐" };
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		// The account's cart: type 1 rows, type 2 gifts and type 3 matched items under their row.
		s.on("MyStore.GainCartList", SESSION, r -> ok(cartData(s, cart(s, r))));
		// Adds Num of a product's sku to the cart (or to its row there), within stock; the gifts come along.
		s.on("Home.ArticleClick.AddToShopCart", SESSION, r -> {
			JSONObject p = product(s, r.get("productId"));
			if (p == null) {
				return fail(REFUSED, "商品不存在");
			}
			JSONObject sku = sku(p, r.get("skuid"));
			if (sku == null) {
				return fail(REFUSED, "请选择商品规格");
			}
			int num = r.getInt("Num", 0);
			if (num < 1) {
				return fail(REFUSED, "购买数量不能少于1件");
			}
			JSONArray cart = cart(s, r);
			JSONObject row = mainRow(cart, p.getString("id"), skuId(sku));
			int total = num + (row == null ? 0 : row.getIntValue("num"));
			if (total > sku.getIntValue("stock")) {
				return fail(REFUSED, "库存不足");
			}
			if (row == null) {
				String storeId = r.get("storeId") == null || r.get("storeId").isEmpty() ? storeIdOf(r) : r.get("storeId");
				row = addRow(s, cart, p.getString("id"), skuId(sku), storeId, total, "1", "0");
				JSONArray gifts = p.getJSONArray("gifts");
				for (int i = 0; gifts != null && i < gifts.size(); i++) {
					Object g = gifts.get(i);
					String giftId = g instanceof JSONObject ? ((JSONObject) g).getString("id") : String.valueOf(g);
					if (product(s, giftId) != null) {
						addRow(s, cart, giftId, "0", storeId, total, "2", row.getString("id"));
					}
				}
			}
			setNum(cart, row, total);
			JSONObject data = cartData(s, cart);
			JSONObject o = reply(SUCCESS, "已加入购物车", data);
			// the spec dialog reads the list under "data"
			o.put("data", data);
			return o;
		});
		// +1 ("add") or −1 (any other type; the cart's minus button sends "plus") on the row of productId/skuid.
		s.on("MyStore.ModifyPrpductNum", SESSION, r -> {
			JSONArray cart = cart(s, r);
			JSONObject row = mainRow(cart, r.get("productId"), r.get("skuid"));
			if (row == null) {
				return fail(REFUSED, "购物车中没有该商品");
			}
			JSONObject p = product(s, row.getString("productId"));
			JSONObject sku = p == null ? null : sku(p, row.getString("skuId"));
			int num = row.getIntValue("num") + ("add".equals(r.get("type")) ? 1 : -1);
			if (num < 1) {
				return fail(REFUSED, "数量最小为1");
			}
			if (sku == null || num > sku.getIntValue("stock")) {
				return fail(REFUSED, "库存不足");
			}
			setNum(cart, row, num);
			return ok(cartData(s, cart));
		});
		// Deletes cart rows by id (productid = "id1,id2"), with the gifts and matched items under them.
		s.on("MyStore.ClearShopCartByProductId", SESSION, r -> {
			JSONArray cart = cart(s, r);
			List<String> ids = new ArrayList<String>();
			for (String id : String.valueOf(r.get("productid")).split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			int before = cart.size();
			for (int i = cart.size() - 1; i >= 0; i--) {
				JSONObject row = cart.getJSONObject(i);
				if (ids.contains(row.getString("id")) || ids.contains(row.getString("parentId"))) {
					cart.remove(i);
				}
			}
			if (cart.size() == before) {
				return fail(REFUSED, "购物车中没有该商品");
			}
			return reply(SUCCESS, "删除成功", cartData(s, cart));
		});
		// Empties the account's cart.
		s.on("MyStore.ClearShopCart", SESSION, r -> {
			JSONArray cart = cart(s, r);
			cart.clear();
			return reply(SUCCESS, "购物车已清空", cartData(s, cart));
		});

		// Creates the order from orderdata (unpaid; cash on delivery goes straight to shipping) and answers its pay info.
		s.on("Home.ArticleClick.CommitOrder", SESSION, r -> {
			JSONObject d;
			try {
				d = JSON.parseObject(r.get("orderdata"));
			} catch (RuntimeException e) {
				d = null;
			}
			if (d == null) {
				return fail(REFUSED, "订单数据有误");
			}
			JSONArray lines = d.getJSONArray("orderProduct");
			if (lines == null || lines.isEmpty()) {
				return fail(REFUSED, "请选择商品");
			}
			int payment = d.getIntValue("payment");
			if (!validPayment(payment)) {
				return fail(REFUSED, "请选择支付方式");
			}
			JSONArray items = new JSONArray();
			boolean coupon = false;
			for (int i = 0; i < lines.size(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject p = product(s, line.getString("productid"));
				if (p == null) {
					return fail(REFUSED, "商品不存在");
				}
				JSONObject sku = sku(p, line.getString("skuid"));
				if (sku == null) {
					return fail(REFUSED, p.getString("name") + "的规格不存在");
				}
				int num = line.getIntValue("quantum");
				if (num < 1) {
					return fail(REFUSED, "购买数量不能少于1件");
				}
				if (num > sku.getIntValue("stock")) {
					return fail(REFUSED, p.getString("name") + "库存不足");
				}
				coupon |= p.getIntValue("virtualType") == 3;
				JSONObject item = new JSONObject(true);
				item.put("productId", p.getString("id"));
				item.put("skuId", skuId(sku));
				item.put("num", num);
				item.put("price", sku.get("price"));
				items.add(item);
			}
			JSONObject info = d.getJSONObject("deliveryInfo");
			info = info == null ? new JSONObject() : info;
			String name = text(info, "ReceiveUserName"), tel = text(info, "ReceiveUserTel");
			if (coupon) {
				if (payment == 100) {
					return fail(REFUSED, "优惠券不支持货到付款");
				}
				JSONObject verified = s.data.getJSONObject("smsVerified");
				if (verified == null || !verified.getBooleanValue(tel)) {
					return fail(REFUSED, "短信验证码错误，请重新获取");
				}
				verified.remove(tel);
			} else if (name.isEmpty() || tel.isEmpty() || text(info, "DeliveryAddress").isEmpty()) {
				return fail(REFUSED, "请填写收货地址");
			}
			JSONArray orders = list(s, "orders");
			long id = 0;
			for (int i = 0; i < orders.size(); i++) {
				id = Math.max(id, orders.getJSONObject(i).getLongValue("id"));
			}
			id++;
			Date now = new Date();
			String storeId = lines.getJSONObject(0).getString("storeid");
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(id));
			o.put("orderNo", "SD" + new SimpleDateFormat("yyyyMMdd").format(now) + id);
			o.put("storeId", storeId == null || "0".equals(storeId) ? storeIdOf(r) : storeId);
			o.put("buyer", phone(s, r));
			o.put("customer", name);
			o.put("customerPhone", tel);
			o.put("status", payment == 100 ? 2 : 1);
			o.put("payment", String.valueOf(payment));
			o.put("remark", text(d, "leaveMessage"));
			o.put("address", text(info, "Provice") + text(info, "City") + text(info, "DeliveryArea") + text(info, "DeliveryAddress"));
			o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			o.put("items", items);
			orders.add(o);
			JSONObject pay = payInfo(s, o);
			return payment == 100 ? reply(CASH_ON_DELIVERY, "下单成功，请在收货时付款", pay) : ok(pay);
		});

		// An SMS code for a coupon order or an order check (smstype 4), kept per phone; the stand-in prints it.
		s.on("My.Unpaid.SendSMSCode", SESSION, r -> {
			String tel = r.get("telphone");
			if (tel == null || !tel.matches("1\\d{10}")) {
				return fail(REFUSED, "请输入正确的手机号码");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			map(s, "smsCodes").put(tel, code);
			map(s, "smsVerified").remove(tel);
			System.out.println("短信验证码 " + code + " 发往 " + tel);
			return reply(SUCCESS, "验证码已发送，请注意查收", "");
		});
		// Checks the last code sent to the phone; a match lets one order of that phone be committed.
		s.on("My.Unpaid.CheckContractStatus", SESSION, r -> {
			String tel = r.get("telphone");
			String code = tel == null ? null : map(s, "smsCodes").getString(tel);
			if (code == null || !code.equals(r.get("veriCode"))) {
				return fail(REFUSED, "短信验证码错误");
			}
			map(s, "smsCodes").remove(tel);
			map(s, "smsVerified").put(tel, true);
			return reply(SUCCESS, "验证通过", "");
		});
		// Hot sale: the products must be in the activity and within its per-person limit; Data says whether an SMS check follows.
		s.on("ActivityCheck", SESSION, r -> {
			JSONObject activity = byId(s.data.getJSONArray("activities"), r.get("ActivityId"));
			JSONObject rule = s.data.getJSONObject("hotSale") == null ? null
					: s.data.getJSONObject("hotSale").getJSONObject(r.get("ActivityId"));
			if (activity == null || rule == null) {
				return refused("活动不存在或已结束");
			}
			String mobile = r.get("Mobile");
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return refused("请先登录");
			}
			JSONArray lines;
			try {
				lines = JSON.parseArray(r.get("Products"));
			} catch (RuntimeException e) {
				lines = null;
			}
			if (lines == null || lines.isEmpty()) {
				return refused("请选择商品");
			}
			for (int i = 0; i < lines.size(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject p = product(s, line.getString("productid"));
				if (p == null || !activity.getJSONArray("products").contains(p.getString("id"))) {
					return refused("该商品不在活动中");
				}
				JSONObject sku = sku(p, line.getString("skuid"));
				if (sku == null || line.getIntValue("quantum") > sku.getIntValue("stock")) {
					return refused(p.getString("name") + "库存不足");
				}
				if (line.getIntValue("quantum") > rule.getIntValue("limit")) {
					return refused("每人限购" + rule.getIntValue("limit") + "件");
				}
			}
			JSONObject d = new JSONObject();
			d.put("NeedVerificationCode", rule.getIntValue("verify"));
			return reply(SUCCESS, "可以购买", d.toJSONString());
		});

	}

	/** The cart rows of the signed-in account (created empty). */
	private static JSONArray cart(StubServer s, Request r) {
		JSONObject carts = map(s, "carts");
		String phone = phone(s, r);
		JSONArray cart = carts.getJSONArray(phone);
		if (cart == null) {
			cart = new JSONArray();
			carts.put(phone, cart);
		}
		return cart;
	}

	/** The type 1 row of a product's sku, or null. */
	private static JSONObject mainRow(JSONArray cart, String productId, String skuId) {
		for (int i = 0; i < cart.size(); i++) {
			JSONObject row = cart.getJSONObject(i);
			if ("1".equals(row.getString("type")) && row.getString("productId").equals(productId)
					&& row.getString("skuId").equals(skuId)) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject addRow(StubServer s, JSONArray cart, String productId, String skuId, String storeId, int num,
			String type, String parentId) {
		long id = 0;
		for (Object c : map(s, "carts").values()) {
			for (int i = 0; i < ((JSONArray) c).size(); i++) {
				id = Math.max(id, ((JSONArray) c).getJSONObject(i).getLongValue("id"));
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("id", String.valueOf(id + 1));
		row.put("productId", productId);
		row.put("skuId", skuId);
		row.put("storeId", storeId);
		row.put("num", num);
		row.put("type", type);
		row.put("parentId", parentId);
		cart.add(row);
		return row;
	}

	/** Sets a row's quantity; its gifts follow it. */
	private static void setNum(JSONArray cart, JSONObject row, int num) {
		row.put("num", num);
		for (int i = 0; i < cart.size(); i++) {
			JSONObject g = cart.getJSONObject(i);
			if ("2".equals(g.getString("type")) && row.getString("id").equals(g.getString("parentId"))) {
				g.put("num", num);
			}
		}
	}

	/** {CartList, totalPrice} as the cart screen reads it: every value a string; gifts are free. */
	private static JSONObject cartData(StubServer s, JSONArray cart) {
		JSONArray list = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < cart.size(); i++) {
			JSONObject row = cart.getJSONObject(i);
			JSONObject p = product(s, row.getString("productId"));
			if (p == null) {
				continue;
			}
			JSONObject sku = sku(p, row.getString("skuId"));
			String type = row.getString("type");
			BigDecimal price = "2".equals(type) ? BigDecimal.ZERO : (sku == null ? p : sku).getBigDecimal("price");
			if (!"2".equals(type)) {
				total = total.add(price.multiply(new BigDecimal(row.getIntValue("num"))));
			}
			JSONObject o = new JSONObject(true);
			o.put("id", row.getString("id"));
			o.put("goodsid", p.getString("id"));
			o.put("type", type);
			o.put("parentid", row.getString("parentId"));
			o.put("skuid", row.getString("skuId"));
			o.put("storeid", row.getString("storeId"));
			o.put("currentPrice", money(price));
			o.put("goodsnum", row.getString("num"));
			o.put("title", p.getString("name"));
			o.put("img_url", image(s, p));
			for (int k = 0; k < DIMS.length; k++) {
				boolean has = sku != null && sku.getString(DIMS[k]) != null;
				o.put(DIMS[k] + "_id", has ? String.valueOf(specId(s, DIMS[k], sku.getString(DIMS[k]))) : "0");
				o.put(DIMS[k] + "_title", has ? sku.getString(DIMS[k]) : "");
				o.put(DIMS[k] + "_basetitle", has ? DIM_TITLES[k] : "");
			}
			list.add(o);
		}
		JSONObject d = new JSONObject(true);
		d.put("CartList", list);
		d.put("totalPrice", money(total));
		return d;
	}

	/** A spec value's id: its place (from 1) among the values of that dimension in the product library. */
	private static int specId(StubServer s, String dim, String value) {
		List<String> values = new ArrayList<String>();
		JSONArray products = s.data.getJSONArray("products");
		for (int i = 0; i < products.size(); i++) {
			JSONArray skus = products.getJSONObject(i).getJSONArray("skus");
			for (int j = 0; skus != null && j < skus.size(); j++) {
				String v = skus.getJSONObject(j).getString(dim);
				if (v != null && !values.contains(v)) {
					values.add(v);
				}
			}
		}
		return values.indexOf(value) + 1;
	}

	/** The pay info of an order: the PAY_* keys the checkout reads, and the keys HttpHelper.onPayCallBack reads. */
	private static JSONObject payInfo(StubServer s, JSONObject o) {
		int payment = o.getIntValue("payment");
		if (payment == 97 && o.getString("tn") == null) {
			o.put("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("id"));
		}
		String tn = payment == 97 ? o.getString("tn") : "";
		JSONArray items = o.getJSONArray("items");
		JSONObject first = product(s, items.getJSONObject(0).getString("productId"));
		String title = (first == null ? "商品" : first.getString("name")) + (items.size() > 1 ? "等" + items.size() + "件商品" : "");
		long fen = amountFen(s, o);
		JSONObject d = new JSONObject(true);
		d.put("PAY_ID", o.getString("orderNo"));
		d.put("PAY_TITLE", title);
		d.put("PAY_AMOUNT", fen);
		d.put("PAY_REMARK", "订单" + o.getString("orderNo") + "：" + title);
		d.put("PAY_TN", tn.isEmpty() ? "" : "tn=" + tn);
		d.put("PAY_FRONTURL", s.base() + "pay/return?orderNo=" + o.getString("orderNo"));
		d.put("PAY_BACKURL", s.base() + "api/Home.PayCallBack");
		d.put("PAY_TYPE", payment);
		d.put("payOrdeNo", o.getString("orderNo"));
		d.put("tn", tn);
		d.put("payAmount", String.valueOf(fen));
		d.put("payment", String.valueOf(payment));
		return d;
	}

	/** An order's amount in fen (price × num over its items). */
	private static long amountFen(StubServer s, JSONObject o) {
		BigDecimal total = BigDecimal.ZERO;
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			total = total.add(item.getBigDecimal("price").multiply(new BigDecimal(item.getIntValue("num"))));
		}
		return total.movePointRight(2).longValue();
	}

	private static boolean validPayment(int payment) {
		return payment == 14 || payment == 16 || payment == 97 || payment == 100;
	}

	/** An order by number that the account bought or that its store sold, or null. */
	private static JSONObject order(StubServer s, Request r, String orderNo) {
		JSONArray orders = list(s, "orders");
		for (int i = 0; orderNo != null && i < orders.size(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (orderNo.equals(o.getString("orderNo"))
					&& (phone(s, r).equals(o.getString("buyer")) || storeIdOf(r).equals(o.getString("storeId")))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The keys of the product detail that bulk buying reads (the spec dialog stores the detail in the
	 * local cart): BuyLimit, TotalMinPrice and the StoreID the bulk checkout orders for.
	 */
	static void bulkDetail(StubServer s, Request r, String productId, JSONObject d) {
		d.put("BuyLimit", buyLimit(s, productId));
		JSONObject rules = s.data.getJSONObject("bulkRules");
		d.put("TotalMinPrice", money(rules == null ? BigDecimal.ZERO : rules.getBigDecimal("totalMinPrice")));
		d.put("StoreID", storeIdOf(r));
	}

	/** A bulk product's least quantity per order: its "buyLimit" in the product library (1 when it has none). */
	static int buyLimit(StubServer s, String productId) {
		JSONObject p = product(s, productId);
		return p == null || p.get("buyLimit") == null ? 1 : p.getIntValue("buyLimit");
	}

	/** A product's image; one on this server when it has none (Picasso refuses an empty address; it shows its placeholder). */
	private static String image(StubServer s, JSONObject p) {
		String image = p.getString("image");
		return image == null || image.isEmpty() ? s.base() + "pic/product" + p.getString("id") + ".png" : image;
	}

	/** A refusal the spec dialog shows: it reads "message". */
	private static JSONObject refused(String message) {
		JSONObject o = fail(REFUSED, message);
		o.put("message", message);
		return o;
	}

	/** A product's sku by id; "0" (none chosen) only for a product without skus (then the product itself). */
	private static JSONObject sku(JSONObject p, String skuId) {
		JSONArray skus = p.getJSONArray("skus");
		if (skus == null || skus.isEmpty()) {
			return skuId == null || "0".equals(skuId) ? p : null;
		}
		for (int i = 0; i < skus.size(); i++) {
			if (skus.getJSONObject(i).getString("id").equals(skuId)) {
				return skus.getJSONObject(i);
			}
		}
		return null;
	}

	private static String skuId(JSONObject sku) {
		return sku.containsKey("skus") ? "0" : sku.getString("id");
	}

	/** The signed-in account's phone (its key in "accounts"). */
	private static String phone(StubServer s, Request r) {
		synchronized (s.sessions) {
			return String.valueOf(s.sessions.get(r.token));
		}
	}

	private static String storeIdOf(Request r) {
		return storeId(r) == null ? "" : storeId(r);
	}

	/** A top-level object of the state (created empty). */
	private static JSONObject map(StubServer s, String key) {
		JSONObject m = s.data.getJSONObject(key);
		if (m == null) {
			m = new JSONObject();
			s.data.put(key, m);
		}
		return m;
	}

	/** A text field of the app's JSON; missing, empty or the app's "null" give "". */
	private static String text(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	private static String money(BigDecimal v) {
		return (v == null ? BigDecimal.ZERO : v).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
