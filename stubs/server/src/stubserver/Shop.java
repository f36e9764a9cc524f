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

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Shop {
	/** The image of products that have none: a small grey square (PNG). */
	private static final String PLACEHOLDER = "placeholder.png";
	private static final String PLACEHOLDER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGO4iwMwDC0JAMOIpcECFZwhAAAAAElFTkSuQmCC";

	static void register(final StubServer s) {
		// My shop's shelf (MyShopFragment, SearchActivity, AddGroupProductActivity): one page of the shelf's products,
		// filtered by keywords and category, sorted by sort (ShopGoodsSort) in the direction sequence
		// (0 from high to low / newest first, 1 ascending). Rows under Data and under "product".
		s.on("MyStore.GetStoreProductList", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String sid = storeId(r);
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
				if (categoryId != null && !categoryId.isEmpty() && !Catalog.inCategory(s, p, categoryId)) {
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
			JSONArray removed = unshelve(store, java.util.Arrays.asList(ids.split(",")));
			if (removed.isEmpty()) {
				return fail(REFUSED, "商品不在店铺中");
			}
			return reply(SUCCESS, "删除成功", shelfChange(store, removed));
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
		// Sign-in hands the account's store record to the app (EditShopActivity reads every key
		// below, the shop tab shares storeUrl): the store's page at this server, and from the shop
		// state what the record lacks.
		JSONObject accounts = s.data.getJSONObject("accounts");
		for (String phone : accounts == null ? new java.util.HashSet<String>() : accounts.keySet()) {
			JSONObject store = accounts.getJSONObject(phone).getJSONObject("store");
			if (store != null) {
				JSONObject st = storeState(s, store.getString("Id"));
				store.put("storeUrl", s.base() + "shop/index?storeId=" + store.getString("Id"));
				putIfAbsent(store, "operatingTime", st.getString("operatingTime"));
				putIfAbsent(store, "OTHER_CONTACTS", st.getString("otherContacts"));
				putIfAbsent(store, "IS_SHOW_PHONE_NUM", st.getIntValue("isShowPhoneNo"));
				putIfAbsent(store, "THEME_ID", st.getString("themeId"));
			}
		}
		// The product library (AddNewGoodsActivity, ActAddGoods, AddGoodsActivity): the products not yet on
		// the signed-in store's shelf, filtered by brand (jgid) and category (catalogueid, either level;
		// "0" or "" for all) and keywords, sorted by sort (AddGoodSort: 1 stock, 2 rebates, 3 price,
		// 4 sales, else library order) in the direction sequence (1 ascending, else descending), one page
		// of pageindex/pagesize. The rows go under Data ("" when there are none: the callers take an
		// empty Data as the end), "data" and "product".
		s.on("MyStore.SelectGoods.Sort", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			JSONArray shelf = store == null ? new JSONArray() : store.getJSONArray("shelf");
			String jgid = r.get("jgid") == null ? "" : r.get("jgid").trim();
			String catalogueid = r.get("catalogueid") == null ? "" : r.get("catalogueid").trim();
			String keywords = r.get("keywords") == null ? "" : r.get("keywords").trim().toLowerCase();
			final int sort = r.getInt("sort", 0);
			final boolean asc = r.getInt("sequence", 0) == 1;
			int pageindex = Math.max(1, r.getInt("pageindex", 1));
			int pagesize = Math.max(1, r.getInt("pagesize", 10));
			final List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray products = s.data.getJSONArray("products");
			for (int i = 0; i < products.size(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (containsId(shelf, p.getString("id"))
						|| !jgid.isEmpty() && !jgid.equals("0") && !jgid.equals(p.getString("brandId"))
						|| !catalogueid.isEmpty() && !catalogueid.equals("0") && !Catalog.inCategory(s, p, catalogueid)
						|| !keywords.isEmpty() && !p.getString("name").toLowerCase().contains(keywords)) {
					continue;
				}
				list.add(p);
			}
			if (sort >= 1 && sort <= 4) {
				final List<JSONObject> order = new ArrayList<JSONObject>(list);
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						String key = sort == 1 ? "stock" : sort == 2 ? "rebate" : sort == 3 ? "price" : "sales";
						int k = Double.compare(a.getDoubleValue(key), b.getDoubleValue(key));
						return k != 0 ? (asc ? k : -k) : Integer.compare(order.indexOf(a), order.indexOf(b));
					}
				});
			}
			JSONArray page = new JSONArray();
			for (int i = (pageindex - 1) * pagesize; i < list.size() && i < pageindex * pagesize; i++) {
				JSONObject row = shelfRow(s, list.get(i), storeId(r), null);
				// the share id 0 as "0/0/1.html", the part WebActivity rewrites after an add
				row.put("url", row.getString("url") + "&share=0/0/1.html");
				page.add(row);
			}
			JSONObject o = reply(SUCCESS, page.isEmpty() ? "没有符合条件的商品" : "成功", page.isEmpty() ? "" : page);
			o.put("data", JSON.parseArray(page.toJSONString()));
			o.put("product", JSON.parseArray(page.toJSONString()));
			return o;
		});
		// Puts library products on the shelf: productIds = "id1,id2". Besides the envelope, the callers
		// read "result" and "message" at the top.
		s.on("MyStore.SelectGoods.OnTheShelf", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return withResult(fail(REFUSED, "您还没有开店"));
			}
			String ids = r.get("productIds") == null ? "" : r.get("productIds");
			JSONArray added = shelve(s, store, java.util.Arrays.asList(ids.split(",")));
			if (added.isEmpty()) {
				return withResult(fail(REFUSED, ids.trim().isEmpty() ? "请选择要添加的商品" : "商品已在店铺中"));
			}
			return withResult(reply(SUCCESS, "已添加到我的店铺", shelfChange(store, added)));
		});
		// The shop's shelf for the share-mode picker (AddGoodsActivity): rows under "product" (and Data),
		// the most praised first for sort 6 (ShopGoodsSort.goods_sort_rec), else in shelf order.
		s.on("ws/GetProductList", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			final List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray shelf = store.getJSONArray("shelf");
			for (int i = 0; i < shelf.size(); i++) {
				if (product(s, shelf.getString(i)) != null) {
					list.add(product(s, shelf.getString(i)));
				}
			}
			if (r.getInt("sort", 0) == 6) {
				final List<JSONObject> order = new ArrayList<JSONObject>(list);
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						int k = Long.compare(b.getLongValue("praise"), a.getLongValue("praise"));
						return k != 0 ? k : Integer.compare(order.indexOf(a), order.indexOf(b));
					}
				});
			}
			JSONArray rows = new JSONArray();
			for (JSONObject p : list) {
				rows.add(shelfRow(s, p, storeId(r), store.getJSONObject("descriptions")));
			}
			JSONObject o = ok(rows);
			o.put("product", JSON.parseArray(rows.toJSONString()));
			return o;
		});
		// The categories of the products on the shelf (the shop tab's and AddGroupProductActivity's
		// category menu): "Category" as [{categoryId, categoryName}], in category order.
		s.on("ws/getProductCategory", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray shelf = store.getJSONArray("shelf");
			JSONArray categories = s.data.getJSONArray("categories");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < categories.size(); i++) {
				JSONObject c = categories.getJSONObject(i);
				for (int k = 0; k < shelf.size(); k++) {
					JSONObject p = product(s, shelf.getString(k));
					if (p != null && c.getString("id").equals(p.getString("categoryId"))) {
						JSONObject row = new JSONObject(true);
						row.put("categoryId", c.getString("id"));
						row.put("categoryName", c.getString("name"));
						rows.add(row);
						break;
					}
				}
			}
			JSONObject o = ok(rows);
			o.put("Category", JSON.parseArray(rows.toJSONString()));
			return o;
		});
		// The shop themes (EditShopActivity): Data as [{id, THEME_NAME, THEME_THUMBNAIL}].
		s.on("GainThemeList", SESSION, r -> {
			JSONArray themes = s.data.getJSONArray("themes");
			JSONArray rows = new JSONArray();
			for (int i = 0; themes != null && i < themes.size(); i++) {
				JSONObject t = themes.getJSONObject(i);
				JSONObject row = new JSONObject(true);
				row.put("id", t.getString("id"));
				row.put("THEME_NAME", t.getString("name"));
				row.put("THEME_THUMBNAIL", t.getString("thumbnail"));
				rows.add(row);
			}
			return ok(rows);
		});
		// Saves the shop's information (EditShopActivity): into the account's store record (what the next
		// sign-in hands out) and the shop state. Data (and "data", which the screen reads) as the screen
		// merges it into its stored shop.
		s.on("MyStore.EditStore", SESSION, r -> {
			JSONObject st = shelfStore(s, r);
			if (st == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String name = r.get("storeName") == null ? "" : r.get("storeName").trim();
			if (name.isEmpty()) {
				return fail(REFUSED, "店铺名称不能为空");
			}
			String themeId = r.get("themeId") == null ? "" : r.get("themeId").trim();
			if (theme(s, themeId) == null) {
				themeId = st.getString("themeId");
			}
			String logo = r.get("StoreLogo") == null || r.get("StoreLogo").equals("null") ? "" : r.get("StoreLogo");
			String weixin = r.get("weixinNum") == null ? "" : r.get("weixinNum").trim();
			String other = r.get("otherContacts") == null ? "" : r.get("otherContacts").trim();
			int showPhone = r.getInt("isShowPhoneNo", 1) == 2 ? 2 : 1;
			st.put("themeId", themeId);
			st.put("isShowPhoneNo", String.valueOf(showPhone));
			st.put("otherContacts", other);
			JSONObject store = r.account.getJSONObject("store");
			store.put("storeName", name);
			store.put("STORE_NAME", name);
			store.put("storeLogo", logo);
			store.put("WECHAT_NUM", weixin);
			store.put("OTHER_CONTACTS", other);
			store.put("IS_SHOW_PHONE_NUM", showPhone);
			store.put("THEME_ID", themeId);
			JSONObject d = new JSONObject(true);
			d.put("storeName", name);
			d.put("WECHAT_NUM", weixin);
			d.put("storeLogo", logo);
			d.put("OTHER_CONTACTS", other);
			d.put("IS_SHOW_PHONE_NUM", showPhone);
			d.put("themeID", Integer.parseInt(themeId));
			JSONObject o = reply(SUCCESS, "店铺信息已保存", d);
			o.put("data", JSON.parseObject(d.toJSONString()));
			return o;
		});
		// The image upload (UploadImageTask: multipart/form-data to /pic/<Contents.Url.upload>, with
		// appid and the other fields in the query) and the uploaded images, kept in memory. Both need the
		// request body or answer bytes, which the protocol part's endpoints and pages do not give, so they
		// are handlers of their own (StubServer.raw).
		final java.util.Map<String, byte[]> images = new java.util.HashMap<String, byte[]>();
		s.raw("/pic/MyStore.VPFileUpload", ex -> {
			JSONObject o = new JSONObject(true);
			try {
				java.util.Map<String, String> q = StubServer.parseForm(ex.getRequestURI().getRawQuery());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] body = StubServer.readAll(ex.getRequestBody());
				String[] file = type == null || !type.contains("boundary=") ? null
						: filePart(body, type.substring(type.indexOf("boundary=") + 9).trim());
				if (!APPKEY.equals(q.get("appid"))) {
					o.put("status", "0");
					o.put("msg", "appid错误");
				} else if (file == null || file[1].isEmpty()) {
					o.put("status", "0");
					o.put("msg", "没有收到图片");
				} else {
					String name;
					synchronized (images) {
						String ext = file[0].contains(".") ? file[0].substring(file[0].lastIndexOf('.')) : ".jpg";
						name = (images.size() + 1) + ext.toLowerCase();
						images.put(name, file[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
					}
					o.put("status", "1");
					o.put("path", s.base() + "pic/image/" + name);
					o.put("msg", "图片上传成功");
				}
			} catch (Exception e) {
				o.put("status", "0");
				o.put("msg", String.valueOf(e));
			}
			sendBytes(ex, 200, "application/json;charset=UTF-8", o.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		s.raw("/pic/image/", ex -> {
			StubServer.readAll(ex.getRequestBody());
			String name = ex.getRequestURI().getPath().substring("/pic/image/".length());
			byte[] bytes;
			synchronized (images) {
				bytes = name.equals(PLACEHOLDER) ? java.util.Base64.getDecoder().decode(PLACEHOLDER_PNG) : images.get(name);
			}
			if (bytes == null) {
				sendBytes(ex, 404, "text/plain", "not found".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			} else {
				sendBytes(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
			}
		});
		// The shop's product groups (GroupProductActivity): "ProductGroup" (and Data) as [{id, title,
		// description, share_url, storid, product:[shelf rows]}].
		s.on("ws/GetStoreProductGroupList", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray groups = store.getJSONArray("groups");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < groups.size(); i++) {
				rows.add(groupRow(s, store, storeId(r), groups.getJSONObject(i)));
			}
			JSONObject o = ok(rows);
			o.put("ProductGroup", JSON.parseArray(rows.toJSONString()));
			return o;
		});
		// A new group: title, productId = "id1,id2" (2 to 5 products of the shelf), description; at most 5
		// groups. "result" and "message" at the top, the group under "ProductGroup".
		s.on("ws/AddStoreProductGroup", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			if (store == null) {
				return withResult(fail(REFUSED, "您还没有开店"));
			}
			JSONArray groups = store.getJSONArray("groups");
			if (groups.size() >= 5) {
				return withResult(fail(REFUSED, "最多只能建5个分组"));
			}
			JSONObject g = new JSONObject(true);
			int next = 1;
			for (int i = 0; i < groups.size(); i++) {
				next = Math.max(next, groups.getJSONObject(i).getIntValue("id") + 1);
			}
			g.put("id", String.valueOf(next));
			String refused = fillGroup(g, store, r);
			if (refused != null) {
				return withResult(fail(REFUSED, refused));
			}
			groups.add(g);
			return groupReply(s, store, storeId(r), g, "分组已添加");
		});
		// Changes a group: groupId, title, productId, description (kept as it was when not sent).
		s.on("ws/EditStoreProductGroup", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			JSONObject g = store == null ? null : group(store, r.get("groupId"));
			if (g == null) {
				return withResult(fail(REFUSED, "分组不存在"));
			}
			JSONObject changed = new JSONObject(true);
			changed.put("id", g.getString("id"));
			changed.put("description", g.getString("description"));
			String refused = fillGroup(changed, store, r);
			if (refused != null) {
				return withResult(fail(REFUSED, refused));
			}
			g.putAll(changed);
			return groupReply(s, store, storeId(r), g, "分组已修改");
		});
		s.on("ws/DeleteStoreProductGroup", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			JSONObject g = store == null ? null : group(store, r.get("groupId"));
			if (g == null) {
				return withResult(fail(REFUSED, "分组不存在"));
			}
			store.getJSONArray("groups").remove(g);
			JSONObject d = new JSONObject(true);
			d.put("groupId", g.getString("id"));
			return withResult(reply(SUCCESS, "分组已删除", d));
		});
		// A group as the store shows it (its share_url).
		s.page("/shop/group", q -> {
			JSONObject store = s.data.getJSONObject("stores").getJSONObject(String.valueOf(q.get("storeId")));
			JSONObject g = store == null ? null : group(store, q.get("id"));
			if (g == null) {
				return pageHead("商品分组") + "<p>分组不存在</p></body></html>";
			}
			return productsPage(s, g.getString("title"), g.getString("description"), g.getJSONArray("products"),
					q.get("storeId"));
		});
		// The store's front page (its storeUrl, shared from the shop tab): its shelf.
		s.page("/shop/index", q -> {
			String sid = String.valueOf(q.get("storeId"));
			String name = "店铺";
			for (String phone : s.data.getJSONObject("accounts").keySet()) {
				JSONObject store = s.data.getJSONObject("accounts").getJSONObject(phone).getJSONObject("store");
				if (store != null && sid.equals(store.getString("Id"))) {
					name = store.getString("storeName");
				}
			}
			return productsPage(s, name, null, shelfOf(s, sid), sid);
		});
		// The share credit options (ShareCreditSettingHelper.parseIntegral): Data as [{id, INTEGRAL,
		// INTEGRAL_DES}].
		s.on("GetIntegralList", SESSION, r -> {
			JSONArray integrals = s.data.getJSONArray("integrals");
			JSONArray rows = new JSONArray();
			for (int i = 0; integrals != null && i < integrals.size(); i++) {
				JSONObject g = integrals.getJSONObject(i);
				JSONObject row = new JSONObject(true);
				row.put("id", g.getString("id"));
				row.put("INTEGRAL", g.getString("integral"));
				row.put("INTEGRAL_DES", g.getString("description"));
				rows.add(row);
			}
			return ok(rows);
		});
		// Registers a share of one of the store's products (MySharePlatformView, ShareCreditSettingHelper):
		// storeid, productid, integralid (a GetIntegralList id), sharetype ("product"/"store"); Data is the
		// URL to share, which names the share.
		s.on("Home.AddProductShare", SESSION, r -> {
			JSONObject store = shelfStore(s, r);
			String sid = storeId(r);
			if (store == null || !sid.equals(r.get("storeid"))) {
				return fail(REFUSED, "店铺不存在");
			}
			String pid = r.get("productid");
			String type = r.get("sharetype");
			if (!"product".equals(type) && !"store".equals(type)) {
				return fail(REFUSED, "分享类型错误");
			}
			if ("product".equals(type) && (product(s, pid) == null || !containsId(store.getJSONArray("shelf"), pid))) {
				return fail(REFUSED, "商品不在店铺中");
			}
			if (integral(s, r.get("integralid")) == null) {
				return fail(REFUSED, "积分设置不存在");
			}
			JSONArray shares = store.getJSONArray("shares");
			if (shares == null) {
				shares = new JSONArray();
				store.put("shares", shares);
			}
			JSONObject share = new JSONObject(true);
			share.put("id", String.valueOf(shares.size() + 1));
			share.put("productId", "product".equals(type) ? pid : "");
			share.put("integralId", r.get("integralid"));
			share.put("shareType", type);
			shares.add(share);
			String url = "product".equals(type) ? s.base() + "shop/product?id=" + pid + "&storeId=" + sid
					: s.base() + "shop/index?storeId=" + sid;
			return reply(SUCCESS, "成功", url + "&share=" + share.getString("id"));
		});
	}

	/** The signed-in account's store state in s.data "stores" (made empty the first time), or null without a store. */
	static JSONObject shelfStore(StubServer s, StubServer.Request r) {
		String sid = storeId(r);
		if (sid == null || sid.isEmpty()) {
			return null;
		}
		return storeState(s, sid);
	}

	/** The state of a store id in s.data "stores" (made empty the first time). */
	static JSONObject storeState(StubServer s, String sid) {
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

	private static void putIfAbsent(JSONObject o, String key, Object value) {
		if (!o.containsKey(key)) {
			o.put(key, value == null ? "" : value);
		}
	}

	/** A reply that also carries "result" (success or not) and "message" at the top, as some callers read them. */
	private static JSONObject withResult(JSONObject o) {
		o.put("result", o.getIntValue("ResultCode") == SUCCESS);
		o.put("message", o.getString("Message"));
		return o;
	}

	/** A category in the Id/Name/Pid spelling, with the CategoryId/CategoryName/CategoryImgUrl one too. */
	private static JSONObject categoryRow(JSONObject c) {
		JSONObject d = new JSONObject(true);
		d.put("Id", c.getString("id"));
		d.put("Name", c.getString("name"));
		d.put("Pid", c.getString("parentId"));
		d.put("CategoryId", c.getString("id"));
		d.put("CategoryName", c.getString("name"));
		d.put("CategoryImgUrl", c.getString("image") == null ? "" : c.getString("image"));
		return d;
	}

	private static JSONObject category(StubServer s, String id) {
		return byId(s.data.getJSONArray("categories"), id);
	}

	private static JSONObject theme(StubServer s, String id) {
		return byId(s.data.getJSONArray("themes"), id);
	}

	private static JSONObject integral(StubServer s, String id) {
		return byId(s.data.getJSONArray("integrals"), id);
	}

	private static JSONObject group(JSONObject store, String id) {
		return byId(store.getJSONArray("groups"), id);
	}

	/** A group as the group screens read it: its products as shelf rows. */
	private static JSONObject groupRow(StubServer s, JSONObject store, String sid, JSONObject g) {
		JSONObject row = new JSONObject(true);
		row.put("id", g.getString("id"));
		row.put("title", g.getString("title"));
		row.put("description", g.getString("description") == null ? "" : g.getString("description"));
		row.put("share_url", s.base() + "shop/group?id=" + g.getString("id") + "&storeId=" + sid);
		row.put("storid", sid);
		JSONArray products = new JSONArray();
		JSONArray ids = g.getJSONArray("products");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject p = product(s, ids.getString(i));
			if (p != null) {
				products.add(shelfRow(s, p, sid, store.getJSONObject("descriptions")));
			}
		}
		row.put("product", products);
		return row;
	}

	/** Sets title, products and description of a group from the request; the refusal, or null. */
	private static String fillGroup(JSONObject g, JSONObject store, StubServer.Request r) {
		String title = r.get("title") == null ? "" : r.get("title").trim();
		if (title.isEmpty()) {
			return "请输入分组名称";
		}
		JSONArray ids = new JSONArray();
		for (String id : (r.get("productId") == null ? "" : r.get("productId")).split(",")) {
			id = id.trim();
			if (id.isEmpty() || containsId(ids, id)) {
				continue;
			}
			if (!containsId(store.getJSONArray("shelf"), id)) {
				return "商品不在店铺中";
			}
			ids.add(id);
		}
		if (ids.size() < 2 || ids.size() > 5) {
			return "每个分组需要2到5件商品";
		}
		g.put("title", title);
		g.put("products", ids);
		if (r.get("description") != null) {
			g.put("description", r.get("description").trim());
		} else if (g.getString("description") == null) {
			g.put("description", "");
		}
		return null;
	}

	private static JSONObject groupReply(StubServer s, JSONObject store, String sid, JSONObject g, String message) {
		JSONObject row = groupRow(s, store, sid, g);
		JSONObject o = withResult(reply(SUCCESS, message, row));
		JSONArray list = new JSONArray();
		list.add(JSON.parseObject(row.toJSONString()));
		o.put("ProductGroup", list);
		return o;
	}

	/** A page listing products (by id), each linked to its product page. */
	private static String productsPage(StubServer s, String title, String description, JSONArray ids, String sid) {
		StringBuilder b = new StringBuilder(pageHead(title));
		if (description != null && !description.isEmpty()) {
			b.append("<p>").append(esc(description)).append("</p>");
		}
		if (ids == null || ids.isEmpty()) {
			b.append("<p>暂时没有商品</p>");
		}
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject p = product(s, ids.getString(i));
			if (p != null) {
				b.append("<div class=\"item\"><a href=\"/shop/product?id=").append(esc(p.getString("id")))
						.append("&amp;storeId=").append(esc(sid)).append("\">").append(esc(p.getString("name")))
						.append("</a><br><span class=\"price\">￥").append(money(p.getDoubleValue("price")))
						.append("</span></div>");
			}
		}
		return b.append("</body></html>").toString();
	}

	/** The first file of a multipart/form-data body: {file name, content as ISO-8859-1 text}, or null. */
	private static String[] filePart(byte[] body, String boundary) throws java.io.IOException {
		String b = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		String delim = "--" + (boundary.startsWith("\"") ? boundary.substring(1, boundary.length() - 1) : boundary);
		int start = b.indexOf(delim);
		while (start >= 0) {
			int headEnd = b.indexOf("\r\n\r\n", start);
			int end = headEnd < 0 ? -1 : b.indexOf("\r\n" + delim, headEnd + 4);
			if (end < 0) {
				return null;
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"")
					.matcher(b.substring(start, headEnd));
			if (m.find()) {
				return new String[] { java.net.URLDecoder.decode(m.group(1), "UTF-8"), b.substring(headEnd + 4, end) };
			}
			start = end + 2;
		}
		return null;
	}

	private static void sendBytes(com.sun.net.httpserver.HttpExchange ex, int status, String type, byte[] bytes)
			throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		java.io.OutputStream o = ex.getResponseBody();
		o.write(bytes);
		o.close();
	}

	/** The shelf of a store id (empty when unknown). */
	static JSONArray shelfOf(StubServer s, String sid) {
		JSONObject stores = s.data.getJSONObject("stores");
		JSONObject store = stores == null ? null : stores.getJSONObject(sid);
		JSONArray shelf = store == null ? null : store.getJSONArray("shelf");
		return shelf == null ? new JSONArray() : shelf;
	}

	/** Puts the products (ids, trimmed; blanks and unknown products passed over) on the store's shelf; the ids added. */
	static JSONArray shelve(StubServer s, JSONObject store, List<String> ids) {
		JSONArray shelf = store.getJSONArray("shelf");
		JSONArray added = new JSONArray();
		for (String id : ids) {
			id = id.trim();
			if (product(s, id) != null && !containsId(shelf, id)) {
				shelf.add(id);
				added.add(id);
			}
		}
		return added;
	}

	/** Takes the products (ids, trimmed; blanks passed over) off the store's shelf, its groups and descriptions; the ids removed. */
	static JSONArray unshelve(JSONObject store, List<String> ids) {
		JSONArray shelf = store.getJSONArray("shelf");
		JSONArray removed = new JSONArray();
		for (String id : ids) {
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
		return removed;
	}

	/** The reply to a shelf change: the product ids changed and the shelf's size. */
	static JSONObject shelfChange(JSONObject store, JSONArray ids) {
		JSONObject d = new JSONObject(true);
		d.put("productIds", ids);
		d.put("count", store.getJSONArray("shelf").size());
		return d;
	}

	/** A shelf row as the shop screens read it. */
	private static JSONObject shelfRow(StubServer s, JSONObject p, String sid, JSONObject descriptions) {
		String id = p.getString("id");
		// a product without an image gets the placeholder: some screens (Picasso) refuse an empty address
		String image = p.getString("image") == null || p.getString("image").isEmpty() ? s.base() + "pic/image/" + PLACEHOLDER
				: p.getString("image");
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

	private static String pageHead(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}.item{background:#fff;"
				+ "border-bottom:1px solid #eee;padding:10px 0}a{color:#1565C0;text-decoration:none}.price{color:#E53935}</style>"
				+ "</head><body><h3>" + esc(title) + "</h3>";
	}
}
