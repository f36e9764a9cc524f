/*
 * Stand-in server, written for this project: the Shop endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

class Shop {
	static void register(final StubServer s) {
		// My shop's shelf (MyShopFragment, SearchActivity, AddGroupProductActivity): one page of the shelf's products,
		// filtered by keywords and category, sorted by sort (ShopGoodsSort) in the direction sequence
		// (0 from high to low / newest first, 1 ascending). Rows under Data and under "product".
		s.on("MyStore.GetStoreProductList", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String sid = storeIdOf(r);
			final int sort = r.getInt("sort", 0);
			final boolean asc = r.getInt("sequence", 0) == 1;
			String keywords = r.get("keywords") == null ? "" : r.get("keywords").trim().toLowerCase();
			String categoryId = r.get("categoryId");
			int pageindex = Math.max(1, r.getInt("pageindex", 1));
			int pagesize = Math.max(1, r.getInt("pagesize", 10));
			JSONArray shelf = store.getJSONArray("shelf");
			final List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < shelf.size(); i++) {
				JSONObject p = product(s, shelf.getString(i));
				if (p == null) {
					continue;
				}
				if (!keywords.isEmpty() && !p.getString("name").toLowerCase().contains(keywords)) {
					continue;
				}
				if (categoryId != null && !categoryId.isEmpty() && !inCategory(s, p, categoryId)) {
					continue;
				}
				list.add(p);
			}
			// default: the latest put on the shelf first (asc: in shelf order)
			final List<JSONObject> shelfOrder = new ArrayList<JSONObject>(list);
			if (sort == 0 || sort == 7) {
				if (!asc) {
					Collections.reverse(list);
				}
			} else {
				Comparator<JSONObject> c = new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						int k;
						switch (sort) {
						case 1: k = Long.compare(a.getLongValue("sales"), b.getLongValue("sales")); break;
						case 2: k = Double.compare(a.getDoubleValue("price"), b.getDoubleValue("price")); break;
						case 3: k = Double.compare(a.getDoubleValue("rebate"), b.getDoubleValue("rebate")); break;
						case 4: k = Long.compare(a.getLongValue("stock"), b.getLongValue("stock")); break;
						case 5: k = String.valueOf(a.getString("addTime")).compareTo(String.valueOf(b.getString("addTime"))); break;
						default: k = Long.compare(a.getLongValue("praise"), b.getLongValue("praise")); break;
						}
						if (!asc) {
							k = -k;
						}
						return k != 0 ? k : Integer.compare(shelfOrder.indexOf(a), shelfOrder.indexOf(b));
					}
				};
				Collections.sort(list, c);
			}
			JSONObject descriptions = store.getJSONObject("descriptions");
			JSONArray page = new JSONArray();
			for (int i = (pageindex - 1) * pagesize; i < list.size() && i < pageindex * pagesize; i++) {
				page.add(shelfRow(s, list.get(i), sid, descriptions));
			}
			JSONObject o = ok(page);
			// a copy, so the reply is written out twice instead of as a reference
			o.put("product", JSON.parseArray(page.toJSONString()));
			return o;
		});
		// Takes products off the store's shelf (and out of its groups): productIds = "id1,id2".
		s.on("MyStore.DeleteProduct", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String ids = r.get("productIds");
			if (ids == null || ids.trim().isEmpty()) {
				return fail(REFUSED, "请选择要删除的商品");
			}
			JSONArray shelf = store.getJSONArray("shelf");
			JSONArray removed = new JSONArray();
			for (String id : ids.split(",")) {
				id = id.trim();
				if (!id.isEmpty() && removeId(shelf, id)) {
					removed.add(id);
					JSONArray groups = store.getJSONArray("groups");
					for (int i = 0; groups != null && i < groups.size(); i++) {
						JSONArray gp = groups.getJSONObject(i).getJSONArray("products");
						if (gp != null) {
							removeId(gp, id);
						}
					}
					if (store.getJSONObject("descriptions") != null) {
						store.getJSONObject("descriptions").remove(id);
					}
				}
			}
			if (removed.isEmpty()) {
				return fail(REFUSED, "商品不在店铺中");
			}
			JSONObject d = new JSONObject(true);
			d.put("productIds", removed);
			d.put("count", shelf.size());
			return reply(SUCCESS, "删除成功", d);
		});
		// The store's own description of a product on its shelf.
		s.on("ws/EditProduct", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String id = r.get("productid");
			if (id == null || !containsId(store.getJSONArray("shelf"), id)) {
				return fail(REFUSED, "商品不在店铺中");
			}
			String description = r.get("description") == null ? "" : r.get("description").trim();
			JSONObject descriptions = store.getJSONObject("descriptions");
			if (descriptions == null) {
				descriptions = new JSONObject(true);
				store.put("descriptions", descriptions);
			}
			descriptions.put(id, description);
			JSONObject d = new JSONObject(true);
			d.put("id", id);
			d.put("description", description);
			return reply(SUCCESS, "商品描述已保存", d);
		});
		// The activities page of the "活动" tab (Contents.Url.CoustomActivityIndex + storeId, token).
		s.page("/activity/index", q -> {
			String sid = q.get("storeId") == null ? "" : q.get("storeId");
			JSONArray shelf = shelfOf(s, sid);
			StringBuilder b = new StringBuilder(pageHead("活动"));
			JSONArray activities = s.data.getJSONArray("activities");
			if (activities == null || activities.isEmpty()) {
				b.append("<p>暂时没有活动</p>");
			}
			for (int i = 0; activities != null && i < activities.size(); i++) {
				JSONObject a = activities.getJSONObject(i);
				JSONArray ps = a.getJSONArray("products");
				int inShop = 0;
				for (int k = 0; ps != null && k < ps.size(); k++) {
					if (containsId(shelf, ps.getString(k))) {
						inShop++;
					}
				}
				b.append("<div class=\"item\"><a href=\"detail?id=").append(esc(a.getString("id"))).append("&amp;storeId=")
						.append(esc(sid)).append("\">").append(esc(a.getString("name"))).append("</a><br><small>共 ")
						.append(ps == null ? 0 : ps.size()).append(" 件商品，本店已上架 ").append(inShop).append(" 件</small></div>");
			}
			return b.append("</body></html>").toString();
		});
		// One activity: its products, those on the store's shelf marked.
		s.page("/activity/detail", q -> {
			String sid = q.get("storeId") == null ? "" : q.get("storeId");
			JSONArray shelf = shelfOf(s, sid);
			JSONObject a = null;
			JSONArray activities = s.data.getJSONArray("activities");
			for (int i = 0; activities != null && i < activities.size(); i++) {
				if (activities.getJSONObject(i).getString("id").equals(q.get("id"))) {
					a = activities.getJSONObject(i);
				}
			}
			if (a == null) {
				return pageHead("活动") + "<p>活动不存在</p><p><a href=\"index?storeId=" + esc(sid) + "\">返回活动列表</a></p></body></html>";
			}
			StringBuilder b = new StringBuilder(pageHead(a.getString("name")));
			JSONArray ps = a.getJSONArray("products");
			for (int k = 0; ps != null && k < ps.size(); k++) {
				JSONObject p = product(s, ps.getString(k));
				if (p == null) {
					continue;
				}
				b.append("<div class=\"item\"><a href=\"/shop/product?id=").append(esc(p.getString("id"))).append("&amp;storeId=")
						.append(esc(sid)).append("\">").append(esc(p.getString("name"))).append("</a><br><span class=\"price\">￥")
						.append(money(p.getDoubleValue("price"))).append("</span> <small>")
						.append(containsId(shelf, p.getString("id")) ? "本店已上架" : "本店未上架").append("</small></div>");
			}
			return b.append("<p><a href=\"index?storeId=").append(esc(sid)).append("\">返回活动列表</a></p></body></html>").toString();
		});
		// A product as the store shows it (the shelf rows' url, shared and opened in WebActivity).
		s.page("/shop/product", q -> {
			JSONObject p = product(s, q.get("id"));
			if (p == null) {
				return pageHead("商品") + "<p>商品不存在</p></body></html>";
			}
			JSONObject store = s.data.getJSONObject("stores") == null ? null : s.data.getJSONObject("stores").getJSONObject(String.valueOf(q.get("storeId")));
			String own = store == null || store.getJSONObject("descriptions") == null ? null : store.getJSONObject("descriptions").getString(p.getString("id"));
			return pageHead(p.getString("name")) + "<p class=\"price\">￥" + money(p.getDoubleValue("price")) + "</p>"
					+ (own == null || own.isEmpty() ? "" : "<p>" + esc(own) + "</p>") + "<p>" + esc(p.getString("description"))
					+ "</p><p><small>库存 " + p.getIntValue("stock") + "　销量 " + p.getIntValue("sales") + "</small></p></body></html>";
		});
	}

	/** The signed-in account's store id, or null. */
	private static String storeIdOf(StubServer.Request r) {
		JSONObject store = r.account == null ? null : r.account.getJSONObject("store");
		return store == null ? null : store.getString("Id");
	}

	/** The signed-in account's store state in s.data "stores" (made empty the first time), or null without a store. */
	private static JSONObject shelfStore(StubServer s, StubServer.Request r) {
		String sid = storeIdOf(r);
		if (sid == null || sid.isEmpty()) {
			return null;
		}
		JSONObject stores = s.data.getJSONObject("stores");
		if (stores == null) {
			stores = new JSONObject(true);
			s.data.put("stores", stores);
		}
		JSONObject store = stores.getJSONObject(sid);
		if (store == null) {
			store = new JSONObject(true);
			stores.put(sid, store);
		}
		if (store.getJSONArray("shelf") == null) {
			store.put("shelf", new JSONArray());
		}
		if (store.getJSONArray("groups") == null) {
			store.put("groups", new JSONArray());
		}
		return store;
	}

	/** The shelf of a store id (empty when unknown). */
	private static JSONArray shelfOf(StubServer s, String sid) {
		JSONObject stores = s.data.getJSONObject("stores");
		JSONObject store = stores == null ? null : stores.getJSONObject(sid);
		JSONArray shelf = store == null ? null : store.getJSONArray("shelf");
		return shelf == null ? new JSONArray() : shelf;
	}

	/** Whether a list of ids (strings or numbers) holds the id. */
	private static boolean containsId(JSONArray ids, String id) {
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (String.valueOf(ids.get(i)).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Removes the id from a list of ids (strings or numbers); whether it was there. */
	private static boolean removeId(JSONArray ids, String id) {
		boolean found = false;
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (String.valueOf(ids.get(i)).equals(id)) {
				ids.remove(i);
				found = true;
			}
		}
		return found;
	}

	/** A product of the library by id, or null. */
	private static JSONObject product(StubServer s, String id) {
		JSONArray products = s.data.getJSONArray("products");
		for (int i = 0; id != null && products != null && i < products.size(); i++) {
			if (id.equals(products.getJSONObject(i).getString("id"))) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whether the product is in the category or in one of its sub-categories. */
	private static boolean inCategory(StubServer s, JSONObject p, String categoryId) {
		String c = p.getString("categoryId");
		if (categoryId.equals(c)) {
			return true;
		}
		JSONArray categories = s.data.getJSONArray("categories");
		for (int i = 0; categories != null && i < categories.size(); i++) {
			JSONObject cat = categories.getJSONObject(i);
			if (cat.getString("id").equals(c)) {
				return categoryId.equals(cat.getString("parentId"));
			}
		}
		return false;
	}

	/** A shelf row as the shop screens read it. */
	private static JSONObject shelfRow(StubServer s, JSONObject p, String sid, JSONObject descriptions) {
		String id = p.getString("id");
		String image = p.getString("image") == null ? "" : p.getString("image");
		JSONObject row = new JSONObject(true);
		row.put("id", id);
		row.put("productName", p.getString("name"));
		row.put("productPrice", money(p.getDoubleValue("price")));
		row.put("productImage", image);
		row.put("productImage_300_300", image);
		row.put("rebates", money(p.getDoubleValue("rebate")));
		row.put("Superb", String.valueOf(p.getIntValue("praise")));
		row.put("stock", String.valueOf(p.getIntValue("stock")));
		row.put("sales", String.valueOf(p.getIntValue("sales")));
		row.put("categoryId", p.getString("categoryId"));
		row.put("addTime", p.getString("addTime"));
		row.put("description", descriptions == null || descriptions.getString(id) == null ? "" : descriptions.getString(id));
		row.put("url", s.base() + "shop/product?id=" + id + "&storeId=" + sid);
		return row;
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static String pageHead(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}.item{background:#fff;"
				+ "border-bottom:1px solid #eee;padding:10px 0}a{color:#1565C0;text-decoration:none}.price{color:#E53935}</style>"
				+ "</head><body><h3>" + esc(title) + "</h3>";
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
