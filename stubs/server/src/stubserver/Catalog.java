/*
 * Stand-in server, written for this project: the Catalog endpoints (home page, categories, brands,
 * product lists and search, product detail and praise, activities, subjects) and their web pages.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Catalog {
	static void register(final StubServer s) {
		// Home banners: type "0" a web page (ADVERTISE_URL), "1" an activity (productID = activity id), "3" a product.
		s.on("Home.GainAdvertisementList", SIGNED, r -> {
			JSONArray list = new JSONArray();
			for (JSONObject b : each(s.data.getJSONArray("banners"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", b.getString("id"));
				o.put("title", b.getString("title"));
				o.put("ADVERTISE_IMAGE", pic(s, b.getString("image")));
				o.put("ADVERTISE_TYPE", b.getString("type"));
				o.put("ADVERTISE_URL", b.getString("url") == null ? "" : s.base() + b.getString("url"));
				o.put("productID", b.getString("activityId") != null ? b.getString("activityId") : str(b.getString("productId")));
				list.add(o);
			}
			return both(ok(list));
		});
		// The top categories with their sub-categories and brands, in the shapes the callers read.
		s.on("Home.GetCategory", SIGNED, r -> {
			JSONArray list = new JSONArray(), old = new JSONArray();
			for (JSONObject c : each(s.data.getJSONArray("categories"))) {
				if (!"0".equals(c.getString("parentId"))) {
					continue;
				}
				String id = c.getString("id");
				JSONObject o = new JSONObject(true);
				o.put("Id", num(id));
				o.put("Name", c.getString("name"));
				o.put("Pid", 0);
				o.put("CategoryId", num(id));
				o.put("CategoryName", c.getString("name"));
				o.put("CategoryImgUrl", str(c.getString("image")));
				o.put("CategoryContent", "共" + inCategory(s, id, "0").size() + "件商品");
				JSONArray childs = new JSONArray(), subs = new JSONArray();
				for (JSONObject k : each(s.data.getJSONArray("categories"))) {
					if (id.equals(k.getString("parentId"))) {
						JSONObject ch = new JSONObject(true);
						ch.put("Id", num(k.getString("id")));
						ch.put("Name", k.getString("name"));
						ch.put("Pid", num(id));
						ch.put("CategoryId", num(k.getString("id")));
						ch.put("CategoryName", k.getString("name"));
						ch.put("CategoryImgUrl", str(k.getString("image")));
						childs.add(ch);
						JSONObject sc = new JSONObject(true);
						sc.put("subCategoryId", k.getString("id"));
						sc.put("subCategoryName", k.getString("name"));
						sc.put("subCategoryParentId", id);
						sc.put("subCategorySortId", "0");
						subs.add(sc);
					}
				}
				o.put("Childs", childs);
				JSONArray brands = new JSONArray();
				for (JSONObject b : each(s.data.getJSONArray("brands"))) {
					boolean has = false;
					for (JSONObject p : inCategory(s, id, "0")) {
						has |= b.getString("id").equals(p.getString("brandId"));
					}
					if (has) {
						JSONObject bo = new JSONObject(true);
						bo.put("BRAND_ID", num(b.getString("id")));
						bo.put("BRAND_NAME", b.getString("name"));
						bo.put("CategoryId", num(id));
						brands.add(bo);
					}
				}
				o.put("BRAND_ARRAY", brands);
				list.add(o);
				JSONObject oc = new JSONObject(true);
				oc.put("categoryId", id);
				oc.put("categoryName", c.getString("name"));
				oc.put("categoryParentId", "0");
				oc.put("categorySortId", id);
				oc.put("subCategory", subs);
				old.add(oc);
			}
			JSONObject o = both(ok(list));
			o.put("category", old);
			return o;
		});
		// Each brand with the categories it has products in.
		s.on("Home.GetBrandCategory", SIGNED, r -> {
			JSONArray list = new JSONArray(), old = new JSONArray();
			for (JSONObject b : each(s.data.getJSONArray("brands"))) {
				JSONArray cats = new JSONArray();
				List<String> seen = new ArrayList<String>();
				for (JSONObject p : each(s.data.getJSONArray("products"))) {
					JSONObject c = category(s, p.getString("categoryId"));
					if (b.getString("id").equals(p.getString("brandId")) && c != null && !seen.contains(c.getString("id"))) {
						seen.add(c.getString("id"));
						JSONObject co = new JSONObject(true);
						co.put("CategoryId", num(c.getString("id")));
						co.put("CategoryName", c.getString("name"));
						cats.add(co);
					}
				}
				JSONObject o = new JSONObject(true);
				o.put("BRAND_ID", num(b.getString("id")));
				o.put("BRAND_NAME", b.getString("name"));
				o.put("Categorys", cats);
				list.add(o);
				JSONArray oldCats = new JSONArray();
				for (int i = 0; i < cats.size(); i++) {
					JSONObject oc = new JSONObject(true);
					oc.put("categoryId", cats.getJSONObject(i).getString("CategoryId"));
					oc.put("categoryName", cats.getJSONObject(i).getString("CategoryName"));
					oc.put("categorySortId", cats.getJSONObject(i).getString("CategoryId"));
					oldCats.add(oc);
				}
				JSONObject ob = new JSONObject(true);
				ob.put("id", b.getString("id"));
				ob.put("businessName", b.getString("name"));
				ob.put("businessSortId", b.getString("id"));
				ob.put("category", oldCats);
				old.add(ob);
			}
			JSONObject reply = ok(list);
			// AddGoodsActivity reads the brands as "business" [{id, businessName, category: [...]}].
			reply.put("business", old);
			return reply;
		});
		// Today's recommendations, one page (pageIndex, pagesize 6), flage "1" for those on the caller's shelf.
		s.on("Home.TodayRecommed", SIGNED, r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; s.data.getJSONArray("recommend") != null && i < s.data.getJSONArray("recommend").size(); i++) {
				JSONObject p = product(s, s.data.getJSONArray("recommend").getString(i));
				if (p != null) {
					list.add(p);
				}
			}
			int page = Math.max(1, r.getInt("pageIndex", 1));
			JSONArray rows = rows(s, r, page(list, page, Math.max(1, r.getInt("pagesize", 6))));
			return reply(SUCCESS, rows.isEmpty() ? "没有更多推荐商品了" : "成功", rows);
		});
		// Search the whole library by name: keyword, pageIndex (pagesize 5).
		s.on("Home.SearchWithAllProducts", SIGNED, r -> {
			String key = str(r.get("keyword")).trim().toLowerCase();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : each(s.data.getJSONArray("products"))) {
				if (!key.isEmpty() && p.getString("name").toLowerCase().contains(key)) {
					list.add(p);
				}
			}
			int page = Math.max(1, r.getInt("pageIndex", 1));
			JSONArray rows = rows(s, r, page(list, page, Math.max(1, r.getInt("pagesize", 5))));
			return reply(SUCCESS, rows.isEmpty() ? (page == 1 ? "没有找到相关商品" : "没有更多商品了") : "成功", rows);
		});
		// A category's products (0 = all, a top category includes its children), of brand jgid (0 = all),
		// whose name holds keywords (if given), sorted by sortid (2 price, 3 sales, 4 rebate, 5 stock, 6 newest; else library order) in the
		// direction sequence (0 high to low, 1 low to high), one page (pageIndex, pagesize 20).
		s.on("Home.ClassGetProductByList", SIGNED, r -> {
			String brand = str(r.get("jgid")).trim();
			String key = str(r.get("keywords")).trim().toLowerCase();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : inCategory(s, str(r.get("categoryId")).trim(), brand)) {
				if (p.getString("name").toLowerCase().contains(key)) {
					list.add(p);
				}
			}
			final int sort = r.getInt("sortid", 0);
			final boolean asc = r.getInt("sequence", 0) == 1;
			final List<JSONObject> order = new ArrayList<JSONObject>(list);
			if (sort >= 2 && sort <= 6) {
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						String[] keys = { "price", "sales", "rebate", "stock", "addTime" };
						String k = keys[sort - 2];
						int c = sort == 6 ? str(a.getString(k)).compareTo(str(b.getString(k)))
								: Double.compare(a.getDoubleValue(k), b.getDoubleValue(k));
						c = asc ? c : -c;
						return c != 0 ? c : Integer.compare(order.indexOf(a), order.indexOf(b));
					}
				});
			}
			int page = Math.max(1, r.getInt("pageIndex", 1));
			JSONArray rows = rows(s, r, page(list, page, Math.max(1, r.getInt("pagesize", 20))));
			return both(reply(SUCCESS, rows.isEmpty() ? "没有更多商品了" : "成功", rows));
		});
		// One product in full (Id), as the detail screens read it.
		s.on("Home.ArticleClick.GetProductById", SIGNED, r -> {
			JSONObject p = product(s, r.get("Id") != null ? r.get("Id") : r.get("id"));
			if (p == null) {
				return fail(REFUSED, "商品不存在");
			}
			return both(ok(detail(s, r, p)));
		});
		// Praise a product (Id): once per account; the new count comes back as curCount.
		s.on("Home.ArticleClick.Zan", SESSION, r -> {
			JSONObject p = product(s, r.get("Id") != null ? r.get("Id") : r.get("id"));
			if (p == null) {
				return fail(REFUSED, "商品不存在");
			}
			JSONArray by = p.getJSONArray("praisedBy");
			if (by == null) {
				by = new JSONArray();
				p.put("praisedBy", by);
			}
			String who = phoneOf(s, r.account);
			if (by.contains(who)) {
				return fail(REFUSED, "您已经赞过该商品了");
			}
			by.add(who);
			p.put("praise", p.getIntValue("praise") + 1);
			JSONObject d = new JSONObject(true);
			d.put("curCount", String.valueOf(p.getIntValue("praise")));
			d.put("STATUS", "1");
			return reply(SUCCESS, "点赞成功", d);
		});
		// An activity's products (id).
		s.on("Home.GainActivityById", SIGNED, r -> {
			JSONObject a = byId(s.data.getJSONArray("activities"), r.get("id"));
			if (a == null) {
				return fail(REFUSED, "活动不存在");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; a.getJSONArray("products") != null && i < a.getJSONArray("products").size(); i++) {
				JSONObject p = product(s, a.getJSONArray("products").getString(i));
				if (p == null) {
					continue;
				}
				JSONObject o = new JSONObject(true);
				o.put("Id", num(a.getString("id")));
				o.put("productId", num(p.getString("id")));
				o.put("title", p.getString("name"));
				o.put("img_url", str(p.getString("image")));
				o.put("sell_price", money(p.getDoubleValue("price")));
				o.put("rebates", money(p.getDoubleValue("rebate")));
				o.put("link_url", s.base() + "catalog/product?id=" + p.getString("id"));
				o.put("flage", containsId(Shop.shelfOf(s, storeId(r)), p.getString("id")) ? "1" : "0");
				o.put("activityName", a.getString("name"));
				o.put("ADVERTISE_URL", s.base() + "catalog/activity?id=" + a.getString("id") + "&productId=" + p.getString("id"));
				o.put("ADVERTISE_IMAGE", str(a.getString("image")));
				list.add(o);
			}
			return ok(list);
		});
		// The activities as home banners: type 1 or 2 those of that type, any other all of them.
		s.on("Home.GainActivitiesWithBaoKuanOrTeHui", OPEN, r -> {
			String type = str(r.get("type"));
			JSONArray list = new JSONArray();
			for (JSONObject a : each(s.data.getJSONArray("activities"))) {
				if ((type.equals("1") || type.equals("2")) && !type.equals(a.getString("type"))) {
					continue;
				}
				JSONObject o = new JSONObject(true);
				o.put("id", num(a.getString("id")));
				o.put("type", num(a.getString("type")));
				o.put("activityName", a.getString("name"));
				o.put("coverImage", str(a.getString("image")));
				o.put("activityImage", str(a.getString("image")));
				o.put("ADVERTISE_IMAGE", str(a.getString("image")));
				o.put("ActivityShareUrl", s.base() + "catalog/activity?id=" + a.getString("id"));
				o.put("activityUrl", s.base() + "catalog/activity?id=" + a.getString("id"));
				list.add(o);
			}
			return ok(list);
		});
		// The subjects, each with its products.
		s.on("home.GainThematicActivitiesList", OPEN, r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : each(s.data.getJSONArray("subjects"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", num(t.getString("id")));
				o.put("name", t.getString("title"));
				o.put("coverImage", str(t.getString("image")));
				o.put("activityImage", str(t.getString("image")));
				o.put("type", 3);
				o.put("status", 1);
				JSONArray ps = new JSONArray();
				for (int i = 0; t.getJSONArray("products") != null && i < t.getJSONArray("products").size(); i++) {
					JSONObject p = product(s, t.getJSONArray("products").getString(i));
					if (p != null) {
						JSONObject d = new JSONObject(true);
						d.put("Id", num(p.getString("id")));
						d.put("ActivityId", num(t.getString("id")));
						d.put("ProductName", p.getString("name"));
						d.put("SellPrice", p.getDoubleValue("price"));
						d.put("MarketPrice", p.getDoubleValue("marketPrice"));
						d.put("Rebates", p.getDoubleValue("rebate"));
						d.put("Stock", p.getIntValue("stock"));
						d.put("Sales", p.getIntValue("sales"));
						d.put("Superb", p.getIntValue("praise"));
						d.put("Image_300_300", str(p.getString("image")));
						d.put("virtual_type", p.getIntValue("virtualType"));
						d.put("PreviewUrl", s.base() + "catalog/product?id=" + p.getString("id"));
						ps.add(d);
					}
				}
				o.put("ActivitiesProducts", ps);
				list.add(o);
			}
			return ok(list);
		});

		// Web pages: a banner, a product's description, its comments, a product's link page (virtual_type 8),
		// the placeholder picture, an activity.
		s.page("/catalog/banner", q -> {
			JSONObject b = byId(s.data.getJSONArray("banners"), q.get("id"));
			if (b == null) {
				return head("活动") + "<p>活动不存在</p></body></html>";
			}
			List<JSONObject> list = new ArrayList<JSONObject>(each(s.data.getJSONArray("products")));
			Collections.sort(list, (x, y) -> str(y.getString("addTime")).compareTo(str(x.getString("addTime"))));
			StringBuilder h = new StringBuilder(head(b.getString("title")));
			for (int i = 0; i < list.size() && i < 3; i++) {
				h.append(item(list.get(i)));
			}
			return h.append("</body></html>").toString();
		});
		s.page("/catalog/product", q -> {
			JSONObject p = product(s, q.get("id"));
			if (p == null) {
				return head("商品") + "<p>商品不存在</p></body></html>";
			}
			return head(p.getString("name")) + "<p>" + esc(p.getString("description")) + "</p><p>库存 " + p.getIntValue("stock")
					+ "　已售 " + p.getIntValue("sales") + "</p></body></html>";
		});
		s.page("/catalog/comments", q -> {
			JSONObject p = product(s, q.get("id"));
			JSONArray comments = p == null ? null : p.getJSONArray("comments");
			StringBuilder h = new StringBuilder(head(p == null ? "评价" : p.getString("name") + " 的评价"));
			if (comments == null || comments.isEmpty()) {
				h.append("<p>暂时没有评论内容</p>");
			}
			for (int i = 0; comments != null && i < comments.size(); i++) {
				JSONObject c = comments.getJSONObject(i);
				h.append("<div class=\"item\"><small>").append(esc(c.getString("user"))).append("　").append(esc(c.getString("time")))
						.append("</small><p>").append(esc(c.getString("text"))).append("</p></div>");
			}
			return h.append("</body></html>").toString();
		});
		s.page("/catalog/link", q -> {
			JSONObject p = product(s, q.get("id"));
			if (p == null || p.getIntValue("virtualType") != 8) {
				return head("办理") + "<p>业务不存在</p></body></html>";
			}
			return head(p.getString("name") + " 办理") + "<p>" + esc(p.getString("description")) + "</p><p class=\"price\">￥"
					+ money(p.getDoubleValue("price")) + "</p><p>请到营业厅或拨打 10086 办理</p></body></html>";
		});
		s.page("/catalog/placeholder", q -> "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"300\">"
				+ "<rect width=\"300\" height=\"300\" fill=\"#DDDDDD\"/></svg>");
		s.page("/catalog/activity", q -> {
			JSONObject a = byId(s.data.getJSONArray("activities"), q.get("id"));
			if (a == null) {
				return head("活动") + "<p>活动不存在</p></body></html>";
			}
			StringBuilder h = new StringBuilder(head(a.getString("name")));
			for (int i = 0; a.getJSONArray("products") != null && i < a.getJSONArray("products").size(); i++) {
				JSONObject p = product(s, a.getJSONArray("products").getString(i));
				if (p != null && (q.get("productId") == null || q.get("productId").equals(p.getString("id")))) {
					h.append(item(p));
				}
			}
			return h.append("</body></html>").toString();
		});
	}

	/** The product as GoodsDetailActivity, RoamGoodsDetailActivity and ChooseInfoDialog read it. */
	private static JSONObject detail(StubServer s, StubServer.Request r, JSONObject p) {
		String id = p.getString("id");
		JSONObject brand = byId(s.data.getJSONArray("brands"), p.getString("brandId"));
		String image = str(p.getString("image"));
		JSONObject d = new JSONObject(true);
		d.put("Id", num(id));
		d.put("ProductName", p.getString("name"));
		d.put("SellPrice", p.getDoubleValue("price"));
		d.put("MarketPrice", p.getDoubleValue("marketPrice"));
		d.put("Rebates", money(p.getDoubleValue("rebate")));
		d.put("Stock", p.getIntValue("stock"));
		d.put("Sales", p.getIntValue("sales"));
		d.put("Superb", String.valueOf(p.getIntValue("praise")));
		d.put("Image_300_300", pic(s, image));
		d.put("ImageUrl", pic(s, image));
		JSONArray albums = new JSONArray();
		JSONObject al = new JSONObject(true);
		al.put("thumb_path", image);
		al.put("original_path", image);
		albums.add(al);
		d.put("Albums", albums);
		d.put("Url", s.base() + "catalog/product?id=" + id);
		d.put("PreviewUrl", s.base() + "shop/product?id=" + id + "&storeId=" + str(storeId(r)));
		d.put("CommentUrl", s.base() + "catalog/comments?id=" + id);
		d.put("CommentCount", String.valueOf(p.getJSONArray("comments") == null ? 0 : p.getJSONArray("comments").size()));
		d.put("JgName", brand == null ? "" : brand.getString("name"));
		d.put("JgPhone", brand == null ? "" : brand.getString("phone"));
		JSONArray gifts = new JSONArray();
		for (int i = 0; p.getJSONArray("gifts") != null && i < p.getJSONArray("gifts").size(); i++) {
			JSONObject g = product(s, p.getJSONArray("gifts").getString(i));
			if (g != null) {
				JSONObject go = new JSONObject(true);
				go.put("Id", num(g.getString("id")));
				go.put("ProductName", g.getString("name"));
				go.put("ImageUrl", str(g.getString("image")));
				go.put("SellPrice", g.getDoubleValue("price"));
				gifts.add(go);
			}
		}
		d.put("Gifts", gifts);
		d.put("IsAdded", containsId(Shop.shelfOf(s, storeId(r)), id) ? 1 : 0);
		d.put("virtual_type", p.getIntValue("virtualType"));
		d.put("Link_url", str(p.getString("link")).isEmpty() ? "" : s.base() + p.getString("link"));
		d.put("CurrentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		d.put("ReturnMoney7day", p.getIntValue("virtualType") == 0 ? 1 : 0);
		JSONArray skus = new JSONArray();
		List<String> units = new ArrayList<String>(), colors = new ArrayList<String>(), packs = new ArrayList<String>();
		for (JSONObject k : each(p.getJSONArray("skus"))) {
			JSONObject o = new JSONObject(true);
			o.put("Id", k.getString("id"));
			o.put("Price", money(k.getDoubleValue("price")));
			o.put("Stock", String.valueOf(k.getIntValue("stock")));
			o.put("Sku_Img", "");
			dimension(o, "Unit", "单位", str(k.getString("unit")), units);
			dimension(o, "Color", "颜色", str(k.getString("color")), colors);
			dimension(o, "Package", "套餐", str(k.getString("package")), packs);
			skus.add(o);
		}
		d.put("Skus", skus);
		Cart.bulkDetail(s, r, id, d);
		return d;
	}

	/** One spec of a SKU: X_Id (0 when the SKU has none), X_Basetitle and X_Title. */
	private static void dimension(JSONObject o, String x, String title, String value, List<String> seen) {
		if (!value.isEmpty() && !seen.contains(value)) {
			seen.add(value);
		}
		o.put(x + "_Id", value.isEmpty() ? "0" : String.valueOf(seen.indexOf(value) + 1));
		o.put(x + "_Basetitle", title);
		o.put(x + "_Title", value);
	}

	/** Product rows as the list screens read them (each name the callers use). */
	private static JSONArray rows(StubServer s, StubServer.Request r, List<JSONObject> products) {
		JSONArray shelf = Shop.shelfOf(s, storeId(r));
		String sid = str(storeId(r));
		JSONArray rows = new JSONArray();
		for (JSONObject p : products) {
			String id = p.getString("id"), image = str(p.getString("image"));
			JSONObject o = new JSONObject(true);
			o.put("id", num(id));
			o.put("Id", num(id));
			o.put("ID", id);
			o.put("productName", p.getString("name"));
			o.put("productPrice", money(p.getDoubleValue("price")));
			o.put("rebates", money(p.getDoubleValue("rebate")));
			o.put("stock", String.valueOf(p.getIntValue("stock")));
			o.put("sales", String.valueOf(p.getIntValue("sales")));
			o.put("BuyLimit", String.valueOf(p.getIntValue("buyLimit")));
			o.put("productImage", image);
			o.put("productImage_300_300", image);
			o.put("productImage_688_320", image);
			o.put("productDescription", str(p.getString("description")));
			o.put("flage", containsId(shelf, id) ? "1" : "0");
			o.put("storeid", sid);
			o.put("url", s.base() + "shop/product?id=" + id + "&storeId=" + sid);
			o.put("PREVIEW_URL", s.base() + "shop/product?id=" + id + "&storeId=" + sid);
			rows.add(o);
		}
		return rows;
	}

	/** The products of a category ("" or "0" all; a top category with its children) and brand ("" or "0" all). */
	private static List<JSONObject> inCategory(StubServer s, String categoryId, String brandId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : each(s.data.getJSONArray("products"))) {
			boolean inCat = categoryId.isEmpty() || categoryId.equals("0") || inCategory(s, p, categoryId);
			boolean ofBrand = brandId.isEmpty() || brandId.equals("0") || brandId.equals(p.getString("brandId"));
			if (inCat && ofBrand) {
				list.add(p);
			}
		}
		return list;
	}

	/** Whether the product is in the category or in one of its sub-categories. */
	static boolean inCategory(StubServer s, JSONObject p, String categoryId) {
		JSONObject cat = category(s, p.getString("categoryId"));
		return categoryId.equals(p.getString("categoryId")) || cat != null && categoryId.equals(cat.getString("parentId"));
	}

	private static List<JSONObject> page(List<JSONObject> list, int page, int size) {
		int from = Math.min(list.size(), (page - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static JSONObject category(StubServer s, String id) {
		return byId(s.data.getJSONArray("categories"), id);
	}

	private static JSONObject product(StubServer s, String id) {
		return byId(s.data.getJSONArray("products"), id);
	}

	/** A record by id, the id trimmed. */
	private static JSONObject byId(JSONArray list, String id) {
		return Data.byId(list, id == null ? null : id.trim());
	}

	private static List<JSONObject> each(JSONArray list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; list != null && i < list.size(); i++) {
			out.add(list.getJSONObject(i));
		}
		return out;
	}


	/** The reply with its Data also under "data" (read by HttpResultKey.data): a copy, so it is written out twice. */
	private static JSONObject both(JSONObject o) {
		o.put("data", JSON.parse(JSON.toJSONString(o.get("Data"))));
		return o;
	}

	/** The reply with its Message also under "message" (read by HttpResultKey.message). */
	private static JSONObject lower(JSONObject o) {
		o.put("message", o.get("Message"));
		return o;
	}

	/** A numeric id as a number, anything else as it is. */
	private static Object num(String id) {
		try {
			return Integer.valueOf(id);
		} catch (Exception e) {
			return id;
		}
	}

	/**
	 * An image URL for the screens that load it with Picasso, which refuses an empty one: the
	 * placeholder picture page when the record has no image.
	 */
	private static String pic(StubServer s, String image) {
		return image == null || image.isEmpty() ? s.base() + "catalog/placeholder" : image;
	}

	private static String str(String v) {
		return v == null ? "" : v;
	}

	private static String item(JSONObject p) {
		return "<div class=\"item\">" + esc(p.getString("name")) + "<br><span class=\"price\">￥" + money(p.getDoubleValue("price"))
				+ "</span></div>";
	}

	private static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}.item{border-bottom:1px solid #eee;"
				+ "padding:10px 0}.price{color:#E53935}</style></head><body><h3>" + esc(title) + "</h3>";
	}
}
