/*
 * Stand-in server, written for this project: the Orders endpoints. The signed-in account's
 * orders (s.data "orders": those of its store, or bought by it) in their states 1 unpaid,
 * 2 to ship, 3 to receive, 4 done, 5 refund; the moves cancel (1 → gone), pay (1 → 2), urge
 * shipment (2), confirm receipt (3 → 4); the order detail; the logistics and pay-link pages.
 * Amounts are in yuan, except the pay info's, which are in fen.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Orders {
	static final String[] STATUS_NAMES = { "", "待付款", "待发货", "待收货", "已完成", "退款完成" };

	static void register(final StubServer s) {
		// The order list of the tabs of 我的订单 (HttpRequestUrl.NEWGETORDERLIST): one page of the
		// orders in a status, newest first, with the paging figures beside Data.
		s.on("My.GainMyOrderNew", SESSION, r -> {
			List<JSONObject> all = inStatus(s, r, r.getInt("orderStatus", 0));
			int size = Math.max(1, r.getInt("pagesize", 20)), page = r.getInt("pageindex", 1);
			JSONObject o = ok(page(s, all, page, size));
			o.put("PageIndex", page);
			o.put("PageSize", size);
			o.put("TotalCount", all.size());
			o.put("TotalPage", (all.size() + size - 1) / size);
			return o;
		});
		// The older order list (Contents.Url.GetOrderList): the same page, as a bare array.
		s.on("My.Unpaid.GainOrderList", SESSION, r -> {
			List<JSONObject> all = inStatus(s, r, r.getInt("orderStatus", 0));
			return ok(page(s, all, r.getInt("pageindex", 1), Math.max(1, r.getInt("pagesize", 20))));
		});
		// One order by its number (both detail screens, the order share).
		s.on("Home.GainOrder", SESSION, r -> {
			JSONObject o = find(s, r, "orderNo", r.get("orderNo"));
			return o == null ? fail(REFUSED, "订单不存在") : ok(detail(s, o));
		});
		// Cancel an unpaid order: it leaves the account's orders. The order tabs send its number
		// (orderno), the older list its id (orderId).
		s.on("My.Unpaid.DeleteOrder", SESSION, r -> {
			JSONObject o = r.get("orderId") != null ? find(s, r, "id", r.get("orderId")) : find(s, r, "orderNo", r.get("orderno"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.getIntValue("status") != 1) {
				return fail(REFUSED, "只有待付款的订单可以取消");
			}
			s.data.getJSONArray("orders").remove(o);
			return reply(SUCCESS, "订单已取消", o.getString("orderNo"));
		});
		// Urge shipment of an order waiting to be shipped (by its sub-order number); once.
		s.on("My.ToBeShipped.Expedite", SESSION, r -> {
			JSONObject o = find(s, r, "orderNo_sub", r.get("suborderno"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.getIntValue("status") != 2) {
				return fail(REFUSED, "该订单不在待发货状态");
			}
			if (o.getString("urgedTime") != null) {
				return fail(REFUSED, "已于" + o.getString("urgedTime") + "提醒过卖家，请耐心等待");
			}
			o.put("urgedTime", now());
			return reply(SUCCESS, "已提醒卖家尽快发货", o.getString("orderNo"));
		});
		// Confirm receipt of a shipped order (by its sub-order number): it is done.
		s.on("My.Shipped.ConfirmReceipt", SESSION, r -> {
			JSONObject o = find(s, r, "orderNo_sub", r.get("suborderno"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.getIntValue("status") != 3) {
				return fail(REFUSED, "该订单不在待收货状态");
			}
			o.put("status", 4);
			o.put("receiveTime", now());
			return reply(SUCCESS, "已确认收货", o.getString("orderNo"));
		});
		// The pay info of an unpaid order for a payment type: 14 Alipay, 97 UnionPay, or 100 cash on
		// delivery (nothing to pay online: the order goes on to shipping); 0 keeps the order's own.
		s.on("My.Unpaid.GainPayInfo", SESSION, r -> {
			JSONObject o = find(s, r, "orderNo", r.get("orderNo"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.getIntValue("status") != 1) {
				return fail(REFUSED, "该订单不是待付款订单");
			}
			int payment = r.getInt("payment", 0);
			if (payment == 0) {
				payment = o.getIntValue("payment");
			}
			if (payment != 14 && payment != 97 && payment != 100) {
				return fail(REFUSED, "暂不支持该支付方式");
			}
			o.put("payment", String.valueOf(payment));
			if (payment == 100) {
				o.put("status", 2);
			}
			return reply(SUCCESS, payment == 100 ? "已选择货到付款" : "成功", payInfo(s, o, payment));
		});
		// The pay result the app reports (the order tabs and HttpHelper send Home.PayCallBack, the
		// older list My.Unpaid.PayCallBack): trade_status "1" paid in full moves the order to
		// shipping; any other status is recorded and leaves it unpaid.
		StubServer.Handler payCallBack = r -> {
			JSONObject o = find(s, r, "orderNo", r.get("payOrdeNo"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			String state = r.get("trade_status");
			o.put("payStatus", state);
			o.put("payRemark", r.get("appBackremark"));
			if (!"1".equals(state)) {
				return reply(SUCCESS, "支付未完成，订单仍待付款", o.getString("orderNo"));
			}
			if (o.getIntValue("status") != 1) {
				return fail(REFUSED, "该订单不是待付款订单");
			}
			if (r.get("payAmount") == null || fen(total(s, o)).compareTo(new BigDecimal(r.get("payAmount").trim())) != 0) {
				return fail(REFUSED, "支付金额与订单金额不符");
			}
			o.put("status", 2);
			o.put("payTime", now());
			return reply(SUCCESS, "支付成功", o.getString("orderNo"));
		};
		s.on("Home.PayCallBack", SESSION, payCallBack);
		s.on("My.Unpaid.PayCallBack", SESSION, payCallBack);
		// The logistics page of an order (orderStatusUrl).
		s.page("/order/status", q -> {
			JSONObject o = byNo(s, q.get("orderNo"));
			if (o == null) {
				return head("物流信息") + "<p>订单不存在</p></body></html>";
			}
			int st = o.getIntValue("status");
			StringBuilder b = new StringBuilder(head("物流信息")).append("<p>订单号：").append(esc(o.getString("orderNo")))
					.append("</p><p>状态：").append(STATUS_NAMES[st]).append("</p><ul>");
			b.append("<li>").append(esc(o.getString("time"))).append(" 订单已提交</li>");
			if (o.getString("payTime") != null) {
				b.append("<li>").append(esc(o.getString("payTime"))).append(" 订单已付款</li>");
			}
			if (st == 3 || st == 4) {
				b.append("<li>商品已发货，正在送往 ").append(esc(o.getString("address"))).append("</li>");
			}
			if (st == 4) {
				b.append("<li>").append(esc(o.getString("receiveTime") == null ? "" : o.getString("receiveTime")))
						.append(" 已签收</li>");
			}
			if (st == 5) {
				b.append("<li>退款已完成</li>");
			}
			return b.append("</ul></body></html>").toString();
		});
		// The pay link of an unpaid order, shared to the customer (payurl).
		s.page("/order/pay", q -> {
			JSONObject o = byNo(s, q.get("orderNo"));
			if (o == null) {
				return head("订单支付") + "<p>订单不存在</p></body></html>";
			}
			StringBuilder b = new StringBuilder(head("订单支付")).append("<p>订单号：").append(esc(o.getString("orderNo")))
					.append("</p>");
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.size(); i++) {
				JSONObject it = items.getJSONObject(i);
				b.append("<p>").append(esc(name(s, it))).append(" ￥").append(money(price(it))).append(" × ")
						.append(it.getIntValue("num")).append("</p>");
			}
			b.append("<p>合计：￥").append(money(total(s, o))).append("</p><p>")
					.append(o.getIntValue("status") == 1 ? "待付款" : "该订单" + STATUS_NAMES[o.getIntValue("status")])
					.append("</p>");
			return b.append("</body></html>").toString();
		});
	}

	/** The account's orders (its store's, or bought by it) in a status (0: all), newest first. */
	static List<JSONObject> inStatus(StubServer s, Request r, int status) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : mine(s, r)) {
			if (status == 0 || o.getIntValue("status") == status) {
				list.add(o);
			}
		}
		list.sort((a, b) -> String.valueOf(b.getString("time")).compareTo(String.valueOf(a.getString("time"))));
		return list;
	}

	static List<JSONObject> mine(StubServer s, Request r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject store = r.account == null ? null : r.account.getJSONObject("store");
		String sid = store == null ? null : store.getString("Id");
		String phone;
		synchronized (s.sessions) {
			phone = r.token == null ? null : s.sessions.get(r.token);
		}
		JSONArray orders = s.data.getJSONArray("orders");
		for (int i = 0; orders != null && i < orders.size(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if ((sid != null && sid.equals(o.getString("storeId"))) || (phone != null && phone.equals(o.getString("buyer")))) {
				list.add(o);
			}
		}
		return list;
	}

	/** The account's order whose key ("id", "orderNo" or "orderNo_sub") has this value, or null. */
	static JSONObject find(StubServer s, Request r, String key, String value) {
		for (JSONObject o : mine(s, r)) {
			String v = key.equals("orderNo_sub") ? subNo(o) : o.getString(key);
			if (value != null && value.trim().equals(v)) {
				return o;
			}
		}
		return null;
	}

	static JSONObject byNo(StubServer s, String orderNo) {
		JSONArray orders = s.data.getJSONArray("orders");
		for (int i = 0; orders != null && i < orders.size(); i++) {
			if (orders.getJSONObject(i).getString("orderNo").equals(orderNo)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/** Page pageindex (from 1) of size rows; a page before the first or past the last is empty. */
	static JSONArray page(StubServer s, List<JSONObject> all, int pageindex, int size) {
		JSONArray rows = new JSONArray();
		for (int i = (pageindex - 1) * size; pageindex >= 1 && i < all.size() && i < pageindex * size; i++) {
			rows.add(row(s, all.get(i)));
		}
		return rows;
	}

	/** A list row: the keys of the order tabs (bean.DFKorderBean.DFKdateBean) and of the older list. */
	static JSONObject row(StubServer s, JSONObject o) {
		JSONArray items = o.getJSONArray("items");
		JSONObject first = items.getJSONObject(0);
		JSONObject p = product(s, first.getString("productId"));
		String image = image(s, p, first.getString("productId"));
		BigDecimal total = total(s, o);
		JSONObject d = new JSONObject(true);
		d.put("id", o.getIntValue("id"));
		d.put("orderNo", o.getString("orderNo"));
		d.put("orderNo_sub", subNo(o));
		d.put("mainOrderNo", o.getString("orderNo"));
		d.put("status", o.getIntValue("status"));
		d.put("orderStatusName", STATUS_NAMES[o.getIntValue("status")]);
		d.put("storeId", o.getString("storeId"));
		d.put("consignee", o.getString("customer"));
		d.put("phoneNumber", o.getString("customerPhone"));
		d.put("deliveryAddress", o.getString("address"));
		d.put("addtime", o.getString("time"));
		d.put("ADD_TIME", o.getString("time"));
		d.put("productId", first.getIntValue("productId"));
		d.put("product", items.size() > 1 ? name(s, first) + " 等" + items.size() + "件商品" : name(s, first));
		d.put("productImage", image);
		d.put("productImage_300_300", image);
		d.put("productPrice", price(first));
		d.put("quantity", first.getIntValue("num"));
		d.put("order_amount", total);
		d.put("totalPrice", total.intValue());
		d.put("real_amount", o.getIntValue("status") == 1 ? BigDecimal.ZERO : total);
		d.put("paymentid", o.getIntValue("payment"));
		d.put("orderStatusUrl", s.base() + "order/status?orderNo=" + o.getString("orderNo"));
		d.put("payurl", s.base() + "order/pay?orderNo=" + o.getString("orderNo"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject ip = product(s, it.getString("productId"));
			JSONObject pr = new JSONObject(true);
			pr.put("id", it.getIntValue("productId"));
			pr.put("sub_order_no", subNo(o));
			pr.put("productName", name(s, it));
			pr.put("productImage", image(s, ip, it.getString("productId")));
			pr.put("productImage_300_300", image(s, ip, it.getString("productId")));
			pr.put("productPrice", price(it));
			pr.put("quantity", it.getIntValue("num"));
			list.add(pr);
		}
		d.put("productList", list);
		return d;
	}

	/** The order detail: customer, products, amounts, profit and points, times, logistics page. */
	static JSONObject detail(StubServer s, JSONObject o) {
		JSONObject customer = new JSONObject(true);
		customer.put("consignee", o.getString("customer"));
		customer.put("phoneNumber", o.getString("customerPhone"));
		customer.put("buyerRemark", o.getString("remark") == null ? "" : o.getString("remark"));
		customer.put("deliveryAddress", o.getString("address"));
		JSONArray products = new JSONArray();
		JSONArray items = o.getJSONArray("items");
		BigDecimal profit = BigDecimal.ZERO;
		for (int i = 0; i < items.size(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject p = product(s, it.getString("productId"));
			JSONObject pr = new JSONObject(true);
			pr.put("productId", it.getString("productId"));
			pr.put("productName", name(s, it));
			pr.put("productPrice", money(price(it)));
			pr.put("quantity", String.valueOf(it.getIntValue("num")));
			pr.put("productImage", image(s, p, it.getString("productId")));
			pr.put("PREVIEW_URL", s.base() + "shop/product?id=" + it.getString("productId") + "&storeId=" + o.getString("storeId"));
			products.add(pr);
			if (p != null) {
				profit = profit.add(p.getBigDecimal("rebate").multiply(new BigDecimal(it.getIntValue("num"))));
			}
		}
		int st = o.getIntValue("status");
		BigDecimal total = total(s, o);
		JSONObject d = new JSONObject(true);
		d.put("orderNo", o.getString("orderNo"));
		d.put("status", st);
		d.put("orderDescription", STATUS_NAMES[st]);
		d.put("customer", customer);
		d.put("productList", products);
		d.put("totalPrice", money(total));
		d.put("shippingRates", money(o.getBigDecimal("freight") == null ? BigDecimal.ZERO : o.getBigDecimal("freight")));
		d.put("ordersOffers", money(o.getBigDecimal("offers") == null ? BigDecimal.ZERO : o.getBigDecimal("offers")));
		d.put("profit", money(profit));
		d.put("integral", String.valueOf(total.intValue()));
		d.put("orderedTime", o.getString("time"));
		d.put("paymentTime", o.getString("payTime") == null ? "" : o.getString("payTime"));
		d.put("orderStatusUrl", st == 1 ? "" : s.base() + "order/status?orderNo=" + o.getString("orderNo"));
		return d;
	}

	/** The pay info (amounts in fen), under the Contents.HttpResultKey names and HttpHelper's. */
	static JSONObject payInfo(StubServer s, JSONObject o, int payment) {
		JSONObject d = new JSONObject(true);
		String no = o.getString("orderNo");
		String tn = payment == 97 ? "tn=" + no.replaceAll("\\D", "") + o.getString("id") : "";
		JSONObject first = o.getJSONArray("items").getJSONObject(0);
		d.put("PAY_ID", no);
		d.put("PAY_TITLE", name(s, first));
		d.put("PAY_AMOUNT", fen(total(s, o)));
		d.put("PAY_REMARK", "订单" + no);
		d.put("PAY_TN", tn);
		d.put("PAY_FRONTURL", s.base() + "order/status?orderNo=" + no);
		d.put("PAY_BACKURL", s.base() + "api/Home.PayCallBack");
		d.put("PAY_TYPE", payment);
		d.put("payOrdeNo", no);
		d.put("tn", tn);
		d.put("payAmount", fen(total(s, o)));
		d.put("payment", payment);
		return d;
	}

	/** The sub-order number: the order's own, or its number with "01". */
	static String subNo(JSONObject o) {
		return o.getString("orderNo_sub") != null ? o.getString("orderNo_sub") : o.getString("orderNo") + "01";
	}

	static BigDecimal total(StubServer s, JSONObject o) {
		BigDecimal t = BigDecimal.ZERO;
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			t = t.add(price(items.getJSONObject(i)).multiply(new BigDecimal(items.getJSONObject(i).getIntValue("num"))));
		}
		if (o.getBigDecimal("freight") != null) {
			t = t.add(o.getBigDecimal("freight"));
		}
		if (o.getBigDecimal("offers") != null) {
			t = t.subtract(o.getBigDecimal("offers"));
		}
		return t.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	static BigDecimal fen(BigDecimal yuan) {
		return yuan.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP);
	}

	static BigDecimal price(JSONObject item) {
		return item.getBigDecimal("price") == null ? BigDecimal.ZERO : item.getBigDecimal("price");
	}

	static String name(StubServer s, JSONObject item) {
		JSONObject p = product(s, item.getString("productId"));
		return p == null ? "商品" + item.getString("productId") : p.getString("name");
	}

	/**
	 * The product's image; one it lacks is asked for at its address here, which has none (the
	 * screens then show their placeholder: Picasso refuses an empty address).
	 */
	static String image(StubServer s, JSONObject p, String id) {
		String image = p == null ? null : p.getString("image");
		return image == null || image.isEmpty() ? s.base() + "pic/product/" + id + ".jpg" : image;
	}

	static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
