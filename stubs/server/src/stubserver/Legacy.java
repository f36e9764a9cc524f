/*
 * Stand-in server, written for this project: the Legacy endpoints. The wishing wall; the older
 * "ws/" calls (WebServiceName) that do what the newer endpoints of other areas do, served from the
 * same state (the shelf in "stores", the accounts and their SMS codes, "orders", "promotions" and
 * "news"); organizations, brands' IM accounts, device reports, the SMS outbox; a file to download.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Legacy {
	static final int PAGE = 10;
	/** smstype of the SMS codes (as the account area keeps them): 1 register, 2 forgotten password */
	static final String REGISTER = "1", FORGET = "2";

	static void register(final StubServer s) {
		wall(s);
		products(s);
		accounts(s);
		orders(s);
		promotions(s);
		information(s);
	}

	// ---------------------------------------------------------------- wishing wall

	private static void wall(final StubServer s) {
		// The wall of the users named in userIDs ("id1,id2"; empty: everyone), newest first, items
		// startIndex..endIndex (1-based, both included).
		s.on("GetWishingWallInfo", SESSION, r -> wishPage(s, r, false));
		// The wishes of everyone except the users named in userIDs.
		s.on("GetOtherWishesByPage", SESSION, r -> wishPage(s, r, true));
		s.on("AddWish", SESSION, r -> addWish(s, r, r.get("title"), r.get("content"), new JSONArray()));
		// imagesJson: a JSON array of image URLs (or of objects holding "url").
		s.on("AddWishingWithImages", SESSION, r -> {
			JSONArray images = new JSONArray();
			String json = blank(r.get("imagesJson"));
			if (!json.isEmpty()) {
				JSONArray given;
				try {
					given = JSON.parseArray(json);
				} catch (Exception e) {
					return fail(REFUSED, "图片信息有误");
				}
				for (int i = 0; given != null && i < given.size(); i++) {
					Object o = given.get(i);
					String url = o instanceof JSONObject ? ((JSONObject) o).getString("url") : String.valueOf(o);
					if (url == null || url.trim().isEmpty()) {
						return fail(REFUSED, "图片信息有误");
					}
					images.add(url.trim());
				}
			}
			if (images.size() > 9) {
				return fail(REFUSED, "最多上传9张图片");
			}
			return addWish(s, r, r.get("Title"), r.get("Content"), images);
		});
		s.on("DeleteWishing", SESSION, r -> {
			JSONObject w = byId(list(s, "wishes"), r.get("wallId"));
			if (w == null) {
				return fail(REFUSED, "心愿不存在");
			}
			if (!w.getString("userId").equals(phoneOf(s, r.account))) {
				return fail(REFUSED, "只能删除自己的心愿");
			}
			list(s, "wishes").remove(w);
			JSONObject d = new JSONObject(true);
			d.put("wallId", w.getString("id"));
			return reply(SUCCESS, "心愿已删除", d);
		});
		s.on("CancelWishingPraise", SESSION, r -> {
			JSONObject w = byId(list(s, "wishes"), r.get("wallId"));
			if (w == null) {
				return fail(REFUSED, "心愿不存在");
			}
			String me = phoneOf(s, r.account);
			if (!me.equals(blank(r.get("currentUserId")))) {
				return fail(REFUSED, "用户信息有误");
			}
			if (!w.getJSONArray("praises").remove(me)) {
				return fail(REFUSED, "您还没有赞过这个心愿");
			}
			JSONObject d = new JSONObject(true);
			d.put("wallId", w.getString("id"));
			d.put("praiseCount", w.getJSONArray("praises").size());
			return reply(SUCCESS, "已取消赞", d);
		});
		// A wish's comments, oldest first, items startIndex..endIndex (1-based, both included).
		s.on("GetCommentListByPage", SESSION, r -> {
			JSONObject w = byId(list(s, "wishes"), r.get("wallId"));
			if (w == null) {
				return fail(REFUSED, "心愿不存在");
			}
			int start = r.getInt("startIndex", 1), end = r.getInt("endIndex", start + PAGE - 1);
			if (start < 1 || end < start) {
				return fail(REFUSED, "分页参数有误");
			}
			JSONArray comments = w.getJSONArray("comments");
			JSONArray rows = new JSONArray();
			for (int i = start - 1; i < comments.size() && i < end; i++) {
				JSONObject c = comments.getJSONObject(i);
				JSONObject row = new JSONObject(true);
				row.put("commentId", c.getString("id"));
				row.put("userId", c.getString("userId"));
				row.put("userName", userName(s, c.getString("userId")));
				row.put("content", c.getString("content"));
				row.put("replyType", c.getString("replyType"));
				row.put("toUserId", c.getString("toUser"));
				row.put("toUserName", "0".equals(c.getString("toUser")) ? "" : userName(s, c.getString("toUser")));
				row.put("addTime", c.getString("addTime"));
				rows.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("wallId", w.getString("id"));
			d.put("total", comments.size());
			d.put("comments", rows);
			return ok(d);
		});
		// A comment on a wish; toUser "0" for a plain comment, else the user replied to.
		s.on("CommentWishing", SESSION, r -> {
			JSONObject w = byId(list(s, "wishes"), r.get("wallId"));
			if (w == null) {
				return fail(REFUSED, "心愿不存在");
			}
			String content = blank(r.get("content"));
			if (content.isEmpty()) {
				return fail(REFUSED, "评论内容不能为空");
			}
			String toUser = blank(r.get("toUser")).isEmpty() ? "0" : blank(r.get("toUser"));
			if (!toUser.equals("0") && userName(s, toUser) == null) {
				return fail(REFUSED, "回复的用户不存在");
			}
			JSONArray comments = w.getJSONArray("comments");
			JSONObject c = new JSONObject(true);
			c.put("id", nextId(comments));
			c.put("userId", phoneOf(s, r.account));
			c.put("content", content);
			c.put("replyType", blank(r.get("replyType")).isEmpty() ? "0" : blank(r.get("replyType")));
			c.put("toUser", toUser);
			c.put("addTime", now());
			comments.add(c);
			JSONObject d = new JSONObject(true);
			d.put("wallId", w.getString("id"));
			d.put("commentId", c.getString("id"));
			d.put("commentCount", comments.size());
			return reply(SUCCESS, "评论成功", d);
		});
	}

	private static JSONObject wishPage(StubServer s, Request r, boolean others) {
		List<String> users = new ArrayList<String>();
		for (String u : blank(r.get("userIDs")).split(",")) {
			if (!u.trim().isEmpty()) {
				users.add(u.trim());
			}
		}
		int start = r.getInt("startIndex", 1), end = r.getInt("endIndex", start + PAGE - 1);
		if (start < 1 || end < start) {
			return fail(REFUSED, "分页参数有误");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray wishes = list(s, "wishes");
		for (int i = wishes.size() - 1; i >= 0; i--) {
			JSONObject w = wishes.getJSONObject(i);
			boolean named = users.contains(w.getString("userId"));
			if (others ? !named : users.isEmpty() || named) {
				found.add(w);
			}
		}
		String me = phoneOf(s, r.account);
		JSONArray rows = new JSONArray();
		for (int i = start - 1; i < found.size() && i < end; i++) {
			rows.add(wishRow(s, found.get(i), me));
		}
		JSONObject d = new JSONObject(true);
		d.put("total", found.size());
		d.put("wishes", rows);
		return ok(d);
	}

	private static JSONObject addWish(StubServer s, Request r, String title, String content, JSONArray images) {
		title = blank(title);
		content = blank(content);
		if (title.isEmpty()) {
			return fail(REFUSED, "心愿标题不能为空");
		}
		if (title.length() > 30) {
			return fail(REFUSED, "心愿标题不能超过30个字");
		}
		if (content.isEmpty()) {
			return fail(REFUSED, "心愿内容不能为空");
		}
		JSONArray wishes = list(s, "wishes");
		JSONObject w = new JSONObject(true);
		w.put("id", nextId(wishes));
		w.put("userId", phoneOf(s, r.account));
		w.put("title", title);
		w.put("content", content);
		w.put("images", images);
		w.put("praises", new JSONArray());
		w.put("addTime", now());
		w.put("comments", new JSONArray());
		wishes.add(w);
		return reply(SUCCESS, "心愿发布成功", wishRow(s, w, phoneOf(s, r.account)));
	}

	private static JSONObject wishRow(StubServer s, JSONObject w, String me) {
		JSONObject row = new JSONObject(true);
		row.put("wallId", w.getString("id"));
		row.put("userId", w.getString("userId"));
		row.put("userName", userName(s, w.getString("userId")));
		row.put("title", w.getString("title"));
		row.put("content", w.getString("content"));
		row.put("images", w.getJSONArray("images"));
		row.put("praiseCount", w.getJSONArray("praises").size());
		row.put("isPraised", w.getJSONArray("praises").contains(me) ? "1" : "0");
		row.put("commentCount", w.getJSONArray("comments").size());
		row.put("addTime", w.getString("addTime"));
		return row;
	}

	/** The name a user id (a phone) shows on the wall: an account's nickname or a wall user's name; null if unknown. */
	private static String userName(StubServer s, String id) {
		JSONObject a = id == null ? null : s.data.getJSONObject("accounts").getJSONObject(id);
		if (a != null) {
			return a.getString("nickname");
		}
		JSONObject users = s.data.getJSONObject("wallUsers");
		return users == null || id == null ? null : users.getString(id);
	}

	// ---------------------------------------------------------------- products and the shop

	private static void products(final StubServer s) {
		// Puts products on the shelf (as MyStore.SelectGoods.OnTheShelf): productIds "id1,id2".
		s.on("ws/AddProducts", SESSION, r -> shelve(s, r, r.get("productIds")));
		// Saves the chosen products (productIds, one or more) to the shelf.
		s.on("ws/saveProducts", SESSION, r -> shelve(s, r, r.get("productIds")));
		// Takes products off the shelf (as MyStore.DeleteProduct): productId "id1,id2".
		s.on("ws/DeleteProduct", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			List<String> ids = ids(r.get("productId"));
			if (ids.isEmpty()) {
				return fail(REFUSED, "请选择要删除的商品");
			}
			JSONArray removed = Shop.unshelve(store, ids);
			if (removed.isEmpty()) {
				return fail(REFUSED, "商品不在店铺中");
			}
			return reply(SUCCESS, "删除成功", Shop.shelfChange(store, removed));
		});
		// The product library page by page (10 a page), filtered by brand (jgid, "0" for all) and keyword;
		// isAdded marks the products on the shelf of storeid.
		s.on("ws/GetProductLibrary", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			if (!blank(r.get("storeid")).equals(storeId(r))) {
				return fail(REFUSED, "店铺信息有误");
			}
			String brand = blank(r.get("jgid"));
			String keyword = blank(r.get("keyword")).toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray products = list(s, "products");
			for (int i = 0; i < products.size(); i++) {
				JSONObject p = products.getJSONObject(i);
				if ((brand.isEmpty() || brand.equals("0") || brand.equals(p.getString("brandId")))
						&& (keyword.isEmpty() || p.getString("name").toLowerCase().contains(keyword))) {
					found.add(p);
				}
			}
			return ok(productPage(s, found, r.getInt("pageindex", 1), store));
		});
		// The chosen products (the day's recommendations), 10 a page, marked when on my shelf.
		s.on("ws/choiceProducts", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			if (r.getInt("pageindex", 1) < 1) {
				return fail(REFUSED, "页码有误");
			}
			return ok(productPage(s, recommended(s), r.getInt("pageindex", 1), store));
		});
		// The day's recommended products, all of them.
		s.on("ws/TodayRecommedList", SESSION, r -> {
			List<JSONObject> found = recommended(s);
			return ok(productPage(s, found, 1, Shop.shelfStore(s, r), found.size()));
		});
		// Products on offer (sold below the market price), biggest saving first or by sort
		// (AddGoodSort: 1 sales, 2 price, 3 rebate, 4 stock), filtered by keywords and category.
		s.on("ws/GetPreferenceList", SESSION, r -> {
			String keywords = blank(r.get("keywords")).toLowerCase();
			String category = blank(r.get("categoryId"));
			if (!category.isEmpty() && byId(list(s, "categories"), category) == null) {
				return fail(REFUSED, "分类不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray products = list(s, "products");
			for (int i = 0; i < products.size(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (p.getDoubleValue("price") < p.getDoubleValue("marketPrice")
						&& (keywords.isEmpty() || p.getString("name").toLowerCase().contains(keywords))
						&& (category.isEmpty() || Catalog.inCategory(s, p, category))) {
					found.add(p);
				}
			}
			sort(found, r.getInt("sort", 0));
			return ok(productPage(s, found, r.getInt("pageindex", 1), Shop.shelfStore(s, r)));
		});
		// The operator's own products (brand 中国移动), sorted by sort (1 sales).
		s.on("ws/GetOfficialProduct", SESSION, r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray products = list(s, "products");
			for (int i = 0; i < products.size(); i++) {
				JSONObject b = byId(list(s, "brands"), products.getJSONObject(i).getString("brandId"));
				if (b != null && b.getString("name").equals("中国移动")) {
					found.add(products.getJSONObject(i));
				}
			}
			sort(found, r.getInt("sort", 1));
			return ok(productPage(s, found, 1, Shop.shelfStore(s, r), found.size()));
		});
		// The activities (爆款, 特惠) with their products marked when on my shelf; "result" "true".
		s.on("ws/GetAvtivityAndProducts", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				JSONObject o = fail(REFUSED, "您还没有开店");
				o.put("result", "false");
				return o;
			}
			JSONArray rows = new JSONArray();
			JSONArray activities = list(s, "activities");
			for (int i = 0; i < activities.size(); i++) {
				JSONObject a = activities.getJSONObject(i);
				List<JSONObject> ps = new ArrayList<JSONObject>();
				for (Object id : a.getJSONArray("products")) {
					if (product(s, String.valueOf(id)) != null) {
						ps.add(product(s, String.valueOf(id)));
					}
				}
				JSONObject row = new JSONObject(true);
				row.put("id", a.getString("id"));
				row.put("activityName", a.getString("name"));
				row.put("type", a.getString("type"));
				row.put("productList", productPage(s, ps, 1, store, ps.size()).getJSONArray("data"));
				rows.add(row);
			}
			JSONObject o = ok(rows);
			o.put("result", "true");
			return o;
		});
		// Shops found by name.
		s.on("ws/searchStore", SESSION, r -> {
			String keyword = blank(r.get("keyword")).toLowerCase();
			if (keyword.isEmpty()) {
				return fail(REFUSED, "请输入店铺名称");
			}
			JSONArray rows = new JSONArray();
			for (Object a : s.data.getJSONObject("accounts").values()) {
				JSONObject st = ((JSONObject) a).getJSONObject("store");
				if (st != null && st.getString("storeName").toLowerCase().contains(keyword)) {
					rows.add(storeView(s, (JSONObject) a));
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("total", rows.size());
			d.put("stores", rows);
			return ok(d);
		});
		// My shop as the shop screens show it.
		s.on("ws/GetStore", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			return ok(storeView(s, r.account));
		});
		// Edits my shop (as MyStore.EditStore): name, logo, WeChat id, theme, phone shown, other contacts.
		s.on("ws/EditStore", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String name = blank(r.get("storeName"));
			if (name.isEmpty()) {
				return fail(REFUSED, "店铺名称不能为空");
			}
			String theme = blank(r.get("themeId"));
			if (byId(list(s, "themes"), theme) == null) {
				return fail(REFUSED, "主题不存在");
			}
			JSONObject st = r.account.getJSONObject("store");
			st.put("storeName", name);
			st.put("STORE_NAME", name);
			st.put("storeLogo", blank(r.get("StoreLogo")));
			st.put("WECHAT_NUM", blank(r.get("WeixinNum")));
			store.put("themeId", theme);
			store.put("isShowPhoneNo", "1".equals(blank(r.get("isShowPhoneNo"))) ? "1" : "0");
			store.put("otherContacts", blank(r.get("otherContacts")));
			return reply(SUCCESS, "店铺信息已保存", storeView(s, r.account));
		});
	}

	private static JSONObject shelve(StubServer s, Request r, String productIds) {
		JSONObject store = Shop.shelfStore(s, r);
		if (store == null) {
			return fail(REFUSED, "您还没有开店");
		}
		List<String> ids = ids(productIds);
		if (ids.isEmpty()) {
			return fail(REFUSED, "请选择要上架的商品");
		}
		for (String id : ids) {
			if (product(s, id) == null) {
				return fail(REFUSED, "商品不存在");
			}
		}
		JSONArray added = Shop.shelve(s, store, ids);
		if (added.isEmpty()) {
			return fail(REFUSED, "商品已在店铺中");
		}
		return reply(SUCCESS, "上架成功", Shop.shelfChange(store, added));
	}

	private static List<JSONObject> recommended(StubServer s) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object id : list(s, "recommend")) {
			if (product(s, String.valueOf(id)) != null) {
				found.add(product(s, String.valueOf(id)));
			}
		}
		return found;
	}

	private static void sort(List<JSONObject> found, final int sort) {
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				switch (sort) {
				case 1: return Long.compare(b.getLongValue("sales"), a.getLongValue("sales"));
				case 2: return Double.compare(a.getDoubleValue("price"), b.getDoubleValue("price"));
				case 3: return Double.compare(b.getDoubleValue("rebate"), a.getDoubleValue("rebate"));
				case 4: return Long.compare(b.getLongValue("stock"), a.getLongValue("stock"));
				default: return Double.compare(b.getDoubleValue("marketPrice") - b.getDoubleValue("price"),
						a.getDoubleValue("marketPrice") - a.getDoubleValue("price"));
				}
			}
		});
	}

	private static JSONObject productPage(StubServer s, List<JSONObject> found, int pageindex, JSONObject store) {
		return productPage(s, found, pageindex, store, PAGE);
	}

	/** One page of product rows: total, pageindex, data (and product, the same rows). */
	private static JSONObject productPage(StubServer s, List<JSONObject> found, int pageindex, JSONObject store, int size) {
		pageindex = Math.max(1, pageindex);
		JSONArray rows = new JSONArray();
		for (int i = (pageindex - 1) * size; i < found.size() && i < pageindex * size; i++) {
			JSONObject p = found.get(i);
			JSONObject row = new JSONObject(true);
			row.put("id", p.getString("id"));
			row.put("productName", p.getString("name"));
			row.put("productPrice", money(p.getDoubleValue("price")));
			row.put("MarketPrice", money(p.getDoubleValue("marketPrice")));
			row.put("rebates", money(p.getDoubleValue("rebate")));
			row.put("productImage", p.getString("image"));
			row.put("productImage_300_300", p.getString("image"));
			row.put("sales", String.valueOf(p.getIntValue("sales")));
			row.put("stock", String.valueOf(p.getIntValue("stock")));
			row.put("categoryId", p.getString("categoryId"));
			row.put("isAdded", store != null && containsId(store.getJSONArray("shelf"), p.getString("id")) ? "1" : "0");
			rows.add(row);
		}
		JSONObject d = new JSONObject(true);
		d.put("total", found.size());
		d.put("pageindex", pageindex);
		d.put("data", rows);
		return d;
	}

	private static JSONObject storeView(StubServer s, JSONObject account) {
		JSONObject st = account.getJSONObject("store");
		JSONObject stores = s.data.getJSONObject("stores");
		JSONObject state = stores == null || stores.getJSONObject(st.getString("Id")) == null ? new JSONObject()
				: stores.getJSONObject(st.getString("Id"));
		JSONObject theme = byId(list(s, "themes"), state.getString("themeId"));
		JSONObject v = new JSONObject(true);
		v.put("Id", st.getString("Id"));
		v.put("storeName", st.getString("storeName"));
		v.put("STORE_NAME", st.getString("storeName"));
		v.put("storeLogo", st.getString("storeLogo"));
		v.put("WECHAT_NUM", st.getString("WECHAT_NUM"));
		v.put("THEME_ID", state.getString("themeId"));
		v.put("THEME_NAME", theme == null ? "" : theme.getString("name"));
		v.put("IS_SHOW_PHONE_NUM", state.getString("isShowPhoneNo"));
		v.put("OTHER_CONTACTS", state.getString("otherContacts"));
		v.put("productCount", state.getJSONArray("shelf") == null ? 0 : state.getJSONArray("shelf").size());
		return v;
	}

	// ---------------------------------------------------------------- accounts

	private static void accounts(final StubServer s) {
		s.on("ws/CHG_PWD", SESSION, r -> {
			if (!r.account.getString("password").equals(r.get("Oldpassword"))) {
				return fail(REFUSED, "原密码错误");
			}
			String refused = passwordRule(r.get("Newpassword"));
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			if (r.get("Newpassword").equals(r.get("Oldpassword"))) {
				return fail(REFUSED, "新密码不能与原密码相同");
			}
			r.account.put("password", r.get("Newpassword"));
			return reply(SUCCESS, "密码修改成功", new JSONObject());
		});
		// Forgot password: a code to a registered phone.
		s.on("ws/FORGET_PWD", SIGNED, r -> {
			String phone = blank(r.get("phoneNumber"));
			if (!phoneOk(phone)) {
				return fail(REFUSED, "手机号码格式不正确");
			}
			if (s.account(phone) == null) {
				return fail(REFUSED, "该手机号未注册");
			}
			return sendCode(s, phone, FORGET);
		});
		// A code to any phone (a forgotten-password code to a registered one, else a register code);
		// "registered" tells which.
		s.on("ws/VerifyPhoneNumber", SIGNED, r -> {
			String phone = blank(r.get("phoneNumber"));
			if (!phoneOk(phone)) {
				return fail(REFUSED, "手机号码格式不正确");
			}
			return sendCode(s, phone, s.account(phone) != null ? FORGET : REGISTER);
		});
		// The phone whose last code equals SignCode (the code stays valid for the step that follows).
		s.on("ws/VerifySignCode", SIGNED, r -> {
			String phone = codePhone(s, r.get("SignCode"), null);
			if (phone == null) {
				return fail(REFUSED, "验证码错误");
			}
			JSONObject d = new JSONObject(true);
			d.put("phoneNumber", phone);
			return reply(SUCCESS, "验证码正确", d);
		});
		// A new password for the phone a forgotten-password code equal to RndCode was sent to; the code
		// is used up.
		s.on("ws/RESET_PWD", SIGNED, r -> {
			String phone = codePhone(s, r.get("RndCode"), FORGET);
			if (phone == null || s.account(phone) == null) {
				return fail(REFUSED, "验证码错误");
			}
			String refused = passwordRule(r.get("NewPassWord"));
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			s.account(phone).put("password", r.get("NewPassWord"));
			s.data.getJSONObject("sms").remove(phone);
			JSONObject d = new JSONObject(true);
			d.put("phoneNumber", phone);
			return reply(SUCCESS, "密码已重置", d);
		});
		s.on("ws/VerifyPassword", SIGNED, r -> {
			String refused = passwordRule(r.get("password"));
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			if (!r.get("password").equals(r.get("repeatpassword"))) {
				return fail(REFUSED, "两次输入的密码不一致");
			}
			return reply(SUCCESS, "密码可以使用", new JSONObject());
		});
		// Real name and ID card number (18 characters, its check digit right) kept on the account.
		s.on("ws/verifyIdentity", SESSION, r -> {
			String name = blank(r.get("realName"));
			if (name.isEmpty()) {
				return fail(REFUSED, "请输入真实姓名");
			}
			String id = blank(r.get("IDCard")).toUpperCase();
			if (!idCardOk(id)) {
				return fail(REFUSED, "身份证号码格式不正确");
			}
			r.account.put("realName", name);
			r.account.put("IDCard", id);
			JSONObject d = new JSONObject(true);
			d.put("realName", name);
			d.put("IDCard", id.substring(0, 6) + "********" + id.substring(14));
			return reply(SUCCESS, "身份验证成功", d);
		});
		s.on("ws/GetOrganization", SIGNED, r -> {
			JSONArray rows = new JSONArray();
			for (Object o : list(s, "organizations")) {
				JSONObject row = new JSONObject(true);
				row.put("id", ((JSONObject) o).getString("id"));
				row.put("name", ((JSONObject) o).getString("name"));
				rows.add(row);
			}
			return ok(rows);
		});
		s.on("ws/VerifyJobNumber", SIGNED, r -> {
			JSONObject org = byId(list(s, "organizations"), r.get("orgId"));
			if (org == null) {
				return fail(REFUSED, "机构不存在");
			}
			String job = blank(r.get("jobNumber")).toUpperCase();
			String name = org.getJSONObject("staff").getString(job);
			if (name == null) {
				return fail(REFUSED, "工号不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("orgId", org.getString("id"));
			d.put("orgName", org.getString("name"));
			d.put("jobNumber", job);
			d.put("name", name);
			return ok(d);
		});
		// A text message from the shop to a phone (kept in the SMS outbox).
		s.on("ws/SendMsg", SESSION, r -> {
			String phone = blank(r.get("mobinum"));
			if (!phoneOk(phone)) {
				return fail(REFUSED, "手机号码格式不正确");
			}
			String content = blank(r.get("content"));
			if (content.isEmpty()) {
				return fail(REFUSED, "短信内容不能为空");
			}
			if (content.length() > 70) {
				return fail(REFUSED, "短信内容不能超过70个字");
			}
			return reply(SUCCESS, "短信已发送", send(s, phone, content));
		});
		// The device's report (MyDeviceInfo.toJson), kept with the account that sent it.
		s.on("ws/SendDeviceInfo", SIGNED, r -> {
			JSONObject info;
			try {
				info = JSON.parseObject(r.get("device_info"));
			} catch (Exception e) {
				info = null;
			}
			if (info == null || info.getString("type") == null) {
				return fail(REFUSED, "设备信息有误");
			}
			info.put("phone", r.account == null ? "" : phoneOf(s, r.account));
			info.put("time", now());
			list(s, "devices").add(info);
			JSONObject d = new JSONObject(true);
			d.put("count", list(s, "devices").size());
			return reply(SUCCESS, "设备信息已上报", d);
		});
	}

	private static String passwordRule(String p) {
		return p == null || p.length() < 6 || p.length() > 16 ? "密码长度为6-16位" : null;
	}

	/** Sends a code through the SMS gateway stand-in (as the account area keeps it). */
	private static JSONObject sendCode(StubServer s, String phone, String type) {
		Account.newCode(s, phone, type);
		JSONObject d = new JSONObject(true);
		d.put("phoneNumber", phone);
		d.put("registered", s.account(phone) != null ? "1" : "0");
		return reply(SUCCESS, "验证码已发送至" + phone, d);
	}

	/** The phone whose last code equals code (and has the type, unless type is null), or null. */
	private static String codePhone(StubServer s, String code, String type) {
		JSONObject sms = s.data.getJSONObject("sms");
		for (Map.Entry<String, Object> e : sms == null || code == null ? new JSONObject().entrySet() : sms.entrySet()) {
			JSONObject c = (JSONObject) e.getValue();
			if (c.getString("code").equals(code.trim()) && (type == null || type.equals(c.getString("type")))) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Puts a text message in the SMS outbox (the stand-in for the gateway) and returns it. */
	private static JSONObject send(StubServer s, String phone, String content) {
		JSONObject m = new JSONObject(true);
		m.put("phone", phone);
		m.put("content", content);
		m.put("time", now());
		list(s, "smsOutbox").add(m);
		return m;
	}

	/** 18 characters, the last the ISO 7064 check of the first 17 digits. */
	private static boolean idCardOk(String id) {
		if (!id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	// ---------------------------------------------------------------- orders, sales, customers

	private static void orders(final StubServer s) {
		s.on("ws/getOrder", SESSION, r -> {
			JSONObject o = order(s, r, r.get("orderid"));
			return o == null ? fail(REFUSED, "订单不存在") : ok(orderRow(s, o));
		});
		// My shop's orders of a status (0 all, 1 unpaid … 5 refund), newest first, 10 a page.
		s.on("ws/GetOrderList", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			int status = r.getInt("orderStatus", 0);
			if (status < 0 || status > 5) {
				return fail(REFUSED, "订单状态有误");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject o : storeOrders(s, r)) {
				if (status == 0 || o.getIntValue("status") == status) {
					found.add(o);
				}
			}
			int page = Math.max(1, r.getInt("pageindex", 1));
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
				rows.add(orderRow(s, found.get(i)));
			}
			JSONObject d = new JSONObject(true);
			d.put("total", found.size());
			d.put("pageindex", page);
			d.put("orderList", rows);
			return ok(d);
		});
		// Deletes an order that is unpaid or done.
		s.on("ws/DeleteOrder", SESSION, r -> {
			JSONObject o = order(s, r, r.get("orderId"));
			if (o == null) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.getIntValue("status") != 1 && o.getIntValue("status") != 4) {
				return fail(REFUSED, "该订单不能删除");
			}
			list(s, "orders").remove(o);
			JSONObject d = new JSONObject(true);
			d.put("orderId", o.getString("id"));
			return reply(SUCCESS, "订单已删除", d);
		});
		// Per day (newest first): the sold orders (paid, not refunded) and their turnover, the visits of the
		// shop's pages (the store's "visits": days or {date or time, clicks}).
		s.on("ws/dailyOrders", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject day : Sales.days(s, storeId(r)).values()) {
				JSONObject row = new JSONObject(true);
				row.put("day", day.getString("day"));
				row.put("orders", day.getIntValue("orders"));
				rows.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("orderList", rows);
			return ok(d);
		});
		s.on("ws/dailyTurnover", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject day : Sales.days(s, storeId(r)).values()) {
				JSONObject row = new JSONObject(true);
				row.put("day", day.getString("day"));
				row.put("amount", money(day.getDoubleValue("amount")));
				rows.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("orderList", rows);
			return ok(d);
		});
		s.on("ws/dailyTVisits", SESSION, r -> {
			JSONObject store = Shop.shelfStore(s, r);
			if (store == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, Integer> e : Sales.visitsByDay(store.getJSONArray("visits")).entrySet()) {
				JSONObject row = new JSONObject(true);
				row.put("clickdate", e.getKey());
				row.put("clicks", e.getValue());
				rows.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("dayvisits", rows);
			return ok(d);
		});
		// My shop's orders of one day (Countdate yyyy-MM-dd).
		s.on("ws/GetSalesOrder", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String day = blank(r.get("Countdate"));
			if (parse(day, "yyyy-MM-dd") == null) {
				return fail(REFUSED, "日期格式有误");
			}
			JSONArray rows = new JSONArray();
			double sum = 0;
			for (JSONObject o : storeOrders(s, r)) {
				if (o.getString("time").startsWith(day)) {
					rows.add(orderRow(s, o));
					sum += Sales.amount(o);
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("day", day);
			d.put("COUNT", rows.size());
			d.put("MONEY_COUNT", money(sum));
			d.put("orderList", rows);
			return ok(d);
		});
		// The buyers of my shop's orders.
		s.on("ws/GetCustomerList", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject c : customers(s, r).values()) {
				JSONObject row = (JSONObject) c.clone();
				row.remove("orders");
				rows.add(row);
			}
			return ok(rows);
		});
		s.on("ws/GetCustomer", SESSION, r -> {
			for (JSONObject c : customers(s, r).values()) {
				if (c.getString("id").equals(blank(r.get("customerid")))) {
					return ok(c);
				}
			}
			return fail(REFUSED, "客户不存在");
		});
		// Binds the bank card the profit is paid to (as My.BindBankCard.BandBankAccount does, in
		// "bankCards" per store id); the card's area, not sent here, stays as it was.
		s.on("ws/Bandbankaccount", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			String name = blank(r.get("realname"));
			String card = blank(r.get("bankaccount")).replace(" ", "");
			String bank = blank(r.get("bankname"));
			String bad = Sales.badCard(name, card, bank);
			if (bad != null) {
				return fail(REFUSED, bad);
			}
			JSONObject cards = Sales.cards(s);
			JSONObject b = new JSONObject(true);
			JSONObject before = cards.getJSONObject(storeId(r));
			b.put("masterName", name);
			b.put("bankaccount", card);
			b.put("bankname", bank);
			for (String k : new String[] { "bank_province", "bank_city", "bank_area" }) {
				b.put(k, before == null || before.getString(k) == null ? "" : before.getString(k));
			}
			cards.put(storeId(r), b);
			return reply(SUCCESS, "银行卡绑定成功", b);
		});
	}

	/** My shop's orders, the last added first. */
	private static List<JSONObject> storeOrders(StubServer s, Request r) {
		List<JSONObject> found = storeId(r) == null ? new ArrayList<JSONObject>() : Sales.storeOrders(s, storeId(r));
		Collections.reverse(found);
		return found;
	}

	/** My shop's orders, newest day first. */
	private static List<JSONObject> byDay(StubServer s, Request r) {
		List<JSONObject> found = storeOrders(s, r);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("time").compareTo(a.getString("time"));
			}
		});
		return found;
	}

	/** One of my shop's orders by id or number, or null. */
	private static JSONObject order(StubServer s, Request r, String id) {
		for (JSONObject o : storeOrders(s, r)) {
			if (blank(id).equals(o.getString("id")) || blank(id).equals(o.getString("orderNo"))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject orderRow(StubServer s, JSONObject o) {
		JSONObject row = new JSONObject(true);
		row.put("id", o.getString("id"));
		row.put("orderNo", o.getString("orderNo"));
		row.put("status", o.getIntValue("status"));
		row.put("consignee", o.getString("customer"));
		row.put("phoneNumber", o.getString("customerPhone"));
		row.put("deliveryAddress", o.getString("address"));
		row.put("buyerRemark", o.getString("remark"));
		row.put("orderedTime", o.getString("time"));
		row.put("totalPrice", money(Sales.amount(o)));
		JSONArray items = new JSONArray();
		for (Object x : o.getJSONArray("items")) {
			JSONObject it = (JSONObject) x;
			JSONObject p = product(s, it.getString("productId"));
			JSONObject row2 = new JSONObject(true);
			row2.put("productId", it.getString("productId"));
			row2.put("productName", p == null ? "" : p.getString("name"));
			row2.put("quantity", it.getIntValue("num"));
			row2.put("productPrice", money(it.getDoubleValue("price")));
			items.add(row2);
		}
		row.put("productList", items);
		return row;
	}

	/** My shop's buyers (Sales.customers) in this area's spelling: id as text, the count as a number, with their orders. */
	private static Map<String, JSONObject> customers(StubServer s, Request r) {
		List<JSONObject> orders = byDay(s, r);
		Map<String, JSONObject> found = Sales.customers(s, orders);
		for (JSONObject c : found.values()) {
			c.put("id", c.getString("id"));
			c.remove("buyerRemark");
			c.put("totalBuyAmount", c.getIntValue("totalBuyAmount"));
			c.put("orders", new JSONArray());
		}
		for (JSONObject o : orders) {
			found.get(o.getString("customerPhone")).getJSONArray("orders").add(orderRow(s, o));
		}
		return found;
	}

	// ---------------------------------------------------------------- promotions

	// A promotion, in "promotions" as the account area keeps them: {id, description, discount ("8折"),
	// start, end}; those a shop made also hold storeId, products and images. The shops' lists hold
	// their own and the ones without a shop (everyone's).
	private static void promotions(final StubServer s) {
		s.on("ws/getPromotionList", SESSION, r -> {
			if (Shop.shelfStore(s, r) == null) {
				return fail(REFUSED, "您还没有开店");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject p : myPromotions(s, r, false)) {
				rows.add(promotionRow(s, p));
			}
			JSONObject d = new JSONObject(true);
			d.put("total", rows.size());
			d.put("promotions", rows);
			return ok(d);
		});
		s.on("ws/savePromotions", SESSION, r -> {
			JSONObject p = new JSONObject(true);
			String refused = promotion(s, r, p);
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			p.put("id", nextId(list(s, "promotions")));
			p.put("storeId", storeId(r));
			list(s, "promotions").add(p);
			return reply(SUCCESS, "促销活动已保存", promotionRow(s, p));
		});
		// Only the shop's own promotions can be edited.
		s.on("ws/editPromotions", SESSION, r -> {
			JSONObject p = byId(list(s, "promotions"), r.get("promotionID"));
			if (p == null || !myPromotions(s, r, true).contains(p)) {
				return fail(REFUSED, "促销活动不存在");
			}
			JSONObject edited = (JSONObject) p.clone();
			String refused = promotion(s, r, edited);
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			p.putAll(edited);
			return reply(SUCCESS, "促销活动已修改", promotionRow(s, p));
		});
		// What a share of the shop's running promotion shows (the latest of its own running now).
		s.on("ws/GetPromotionsShare", SESSION, r -> {
			JSONObject p = running(s, r);
			if (p == null) {
				return fail(REFUSED, "暂无进行中的促销活动");
			}
			JSONObject row = promotionRow(s, p);
			JSONObject d = new JSONObject(true);
			d.put("title", r.account.getJSONObject("store").getString("storeName") + "：" + p.getString("description"));
			d.put("description", shareText(p));
			d.put("img_url", images(p).isEmpty() ? "" : images(p).getString(0));
			d.put("share_url", row.getString("url"));
			d.put("promotionId", p.getString("id"));
			return ok(d);
		});
		// Sends the shop's running promotion to a phone by SMS (kept in the SMS outbox).
		s.on("ws/SendPromotionsSms", SESSION, r -> {
			String phone = blank(r.get("mobilePhone"));
			if (!phoneOk(phone)) {
				return fail(REFUSED, "手机号码格式不正确");
			}
			JSONObject p = running(s, r);
			if (p == null) {
				return fail(REFUSED, "暂无进行中的促销活动");
			}
			JSONObject m = send(s, phone, shareText(p) + " " + promotionRow(s, p).getString("url"));
			return reply(SUCCESS, "短信已发送", m);
		});
	}

	/** Reads and checks a promotion's fields from the request into p; the refusal or null. */
	private static String promotion(StubServer s, Request r, JSONObject p) {
		JSONObject store = Shop.shelfStore(s, r);
		if (store == null) {
			return "您还没有开店";
		}
		List<String> ids = ids(r.get("products"));
		if (ids.isEmpty()) {
			return "请选择促销商品";
		}
		for (String id : ids) {
			if (!containsId(store.getJSONArray("shelf"), id)) {
				return "商品不在店铺中";
			}
		}
		double discount = discount(blank(r.get("discount")));
		if (discount <= 0 || discount >= 10) {
			return "折扣应在0到10之间";
		}
		Date from = time(r.get("effective")), to = time(r.get("end"));
		if (from == null || to == null) {
			return "时间格式有误";
		}
		if (!to.after(from)) {
			return "结束时间应晚于开始时间";
		}
		String description = blank(r.get("offersDescription"));
		if (description.isEmpty()) {
			return "请输入促销说明";
		}
		p.put("description", description);
		p.put("discount", blank(r.get("discount")).replace("折", "") + "折");
		p.put("start", blank(r.get("effective")));
		p.put("end", blank(r.get("end")));
		p.put("products", new JSONArray(new ArrayList<Object>(ids)));
		p.put("images", new JSONArray(new ArrayList<Object>(ids(r.get("Images")))));
		return null;
	}

	/** "8.5折" or "8.5" → 8.5; -1 if not a number. */
	private static double discount(String v) {
		try {
			return Double.parseDouble(v.replace("折", "").trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** The shop's promotions, newest first: its own, and (unless own) those without a shop. */
	private static List<JSONObject> myPromotions(StubServer s, Request r, boolean own) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = list(s, "promotions");
		for (int i = all.size() - 1; i >= 0; i--) {
			String sid = all.getJSONObject(i).getString("storeId");
			if (sid != null ? sid.equals(storeId(r)) : !own) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject running(StubServer s, Request r) {
		for (JSONObject p : myPromotions(s, r, true)) {
			if ("进行中".equals(status(p))) {
				return p;
			}
		}
		return null;
	}

	/** 未开始, 进行中 or 已结束 now; an end given as a day lasts to that day's end. */
	private static String status(JSONObject p) {
		Date now = new Date(), from = time(p.getString("start")), to = time(p.getString("end"));
		if (from == null || to == null) {
			return "";
		}
		if (p.getString("end").trim().length() == 10) {
			to = new Date(to.getTime() + 24 * 3600 * 1000L - 1);
		}
		return now.before(from) ? "未开始" : now.after(to) ? "已结束" : "进行中";
	}

	private static JSONArray images(JSONObject p) {
		return p.getJSONArray("images") == null ? new JSONArray() : p.getJSONArray("images");
	}

	private static String shareText(JSONObject p) {
		return p.getString("description") + "！折扣：" + p.getString("discount") + "；开始：" + p.getString("start") + "；结束："
				+ p.getString("end") + "；";
	}

	private static JSONObject promotionRow(StubServer s, JSONObject p) {
		JSONObject row = new JSONObject(true);
		row.put("promotionId", p.getString("id"));
		row.put("id", p.getString("id"));
		JSONArray products = new JSONArray();
		for (Object id : p.getJSONArray("products") == null ? new JSONArray() : p.getJSONArray("products")) {
			JSONObject pr = product(s, String.valueOf(id));
			if (pr != null) {
				JSONObject x = new JSONObject(true);
				x.put("productId", pr.getString("id"));
				x.put("productName", pr.getString("name"));
				x.put("productPrice", money(pr.getDoubleValue("price")));
				x.put("discountPrice", money(pr.getDoubleValue("price") * discount(p.getString("discount")) / 10));
				products.add(x);
			}
		}
		row.put("products", products);
		row.put("discount", p.getString("discount"));
		row.put("effectiveTime", p.getString("start"));
		row.put("endTime", p.getString("end"));
		row.put("offersDescription", p.getString("description"));
		JSONArray offersImages = new JSONArray();
		for (Object img : images(p)) {
			JSONObject x = new JSONObject(true);
			x.put("offersImages", img);
			offersImages.add(x);
		}
		row.put("offersImages", offersImages);
		row.put("status", status(p));
		// the promotion's page (the account area serves it)
		row.put("url", s.base() + "promotion/item?id=" + p.getString("id"));
		return row;
	}

	// ---------------------------------------------------------------- information (news), IM accounts, files

	// An information, in "news" as the account area keeps it: {id, title, time, lunar, image, content};
	// those a shop wrote also hold storeId and images.
	private static void information(final StubServer s) {
		s.on("ws/saveInformation", SESSION, r -> {
			JSONObject n = new JSONObject(true);
			String refused = information(s, r, n);
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			Date from = time(r.get("effectiveTime"));
			if (from == null) {
				return fail(REFUSED, "时间格式有误");
			}
			n.put("id", nextId(list(s, "news")));
			n.put("storeId", storeId(r));
			n.put("time", format(from));
			n.put("lunar", lunar(from));
			list(s, "news").add(n);
			return reply(SUCCESS, "资讯已发布", informationRow(s, n));
		});
		// Only the shop's own information can be edited.
		s.on("ws/editInformation", SESSION, r -> {
			JSONObject n = byId(list(s, "news"), r.get("informationid"));
			if (n == null || !String.valueOf(storeId(r)).equals(n.getString("storeId"))) {
				return fail(REFUSED, "资讯不存在");
			}
			JSONObject edited = (JSONObject) n.clone();
			String refused = information(s, r, edited);
			if (refused != null) {
				return fail(REFUSED, refused);
			}
			n.putAll(edited);
			return reply(SUCCESS, "资讯已修改", informationRow(s, n));
		});
		// The brands' customer-service IM accounts, 10 a page (pageIndex from 1).
		s.on("ws/GetBrandsImAccounts", SESSION, r -> {
			int page = r.getInt("pageIndex", 1);
			if (page < 1) {
				return fail(REFUSED, "页码有误");
			}
			JSONArray all = list(s, "imAccounts");
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) {
				JSONObject a = all.getJSONObject(i);
				JSONObject brand = byId(list(s, "brands"), a.getString("brandId"));
				JSONObject row = new JSONObject(true);
				row.put("BRAND_ID", a.getString("brandId"));
				row.put("BRAND_NAME", brand == null ? "" : brand.getString("name"));
				row.put("account", a.getString("account"));
				row.put("nickname", a.getString("nickname"));
				rows.add(row);
			}
			JSONObject d = new JSONObject(true);
			d.put("total", all.size());
			d.put("pageIndex", page);
			d.put("accounts", rows);
			return ok(d);
		});
		// The product library's price list as a file (id, name, price, stock), for downloads.
		s.page("/download/pricelist.csv", q -> {
			StringBuilder b = new StringBuilder("id,name,price,stock\n");
			for (Object o : list(s, "products")) {
				JSONObject p = (JSONObject) o;
				b.append(p.getString("id")).append(',').append(p.getString("name")).append(',')
						.append(money(p.getDoubleValue("price"))).append(',').append(p.getIntValue("stock")).append('\n');
			}
			return b.toString();
		});
	}

	/** Reads and checks an information's fields from the request into n; the refusal or null. */
	private static String information(StubServer s, Request r, JSONObject n) {
		if (Shop.shelfStore(s, r) == null) {
			return "您还没有开店";
		}
		String title = blank(r.get("title"));
		if (title.isEmpty()) {
			return "标题不能为空";
		}
		String description = blank(r.get("description"));
		if (description.isEmpty()) {
			return "内容不能为空";
		}
		List<String> images = ids(r.get("images"));
		n.put("title", title);
		n.put("content", description);
		n.put("images", new JSONArray(new ArrayList<Object>(images)));
		n.put("image", images.isEmpty() ? "" : images.get(0));
		return null;
	}

	private static JSONObject informationRow(StubServer s, JSONObject n) {
		JSONObject row = new JSONObject(true);
		row.put("id", n.getString("id"));
		row.put("title", n.getString("title"));
		row.put("effectiveTime", n.getString("time"));
		row.put("description", n.getString("content"));
		JSONArray images = new JSONArray();
		for (Object img : n.getJSONArray("images")) {
			JSONObject x = new JSONObject(true);
			x.put("offersImages", img);
			images.add(x);
		}
		row.put("Images", images);
		// the information's page (the account area serves it)
		row.put("url", s.base() + "news/item?id=" + n.getString("id"));
		return row;
	}

	/** The Chinese lunar date of a day, e.g. 十一月初八 (as the news keep it). */
	static String lunar(Date day) {
		com.ibm.icu.util.ChineseCalendar c = new com.ibm.icu.util.ChineseCalendar(day);
		String[] digits = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
		int m = c.get(com.ibm.icu.util.Calendar.MONTH), d = c.get(com.ibm.icu.util.Calendar.DAY_OF_MONTH);
		String mn = m == 0 ? "正" : m < 10 ? digits[m] : "十" + digits[m - 10];
		String dn = d <= 10 ? "初" + digits[d - 1] : d < 20 ? "十" + digits[d - 11] : d == 20 ? "二十"
				: d < 30 ? "廿" + digits[d - 21] : "三十";
		return (c.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + mn + "月" + dn;
	}

	// ---------------------------------------------------------------- helpers

	/** A record by id, the id trimmed. */
	private static JSONObject byId(JSONArray list, String id) {
		return Data.byId(list, id == null ? null : id.trim());
	}

	static String nextId(JSONArray list) {
		int max = 0;
		for (int i = 0; i < list.size(); i++) {
			try {
				max = Math.max(max, Integer.parseInt(list.getJSONObject(i).getString("id")));
			} catch (NumberFormatException e) {
				// ids of other forms do not count
			}
		}
		return String.valueOf(max + 1);
	}


	/** "a,b, c" → [a, b, c] (blanks dropped). */
	static List<String> ids(String v) {
		List<String> ids = new ArrayList<String>();
		for (String id : blank(v).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	static boolean phoneOk(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	static String now() {
		return format(new Date());
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	static Date parse(String v, String pattern) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setLenient(false);
			return v == null ? null : f.parse(v.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** A time as the app sends it: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or a java.util.Date's text. */
	static Date time(String v) {
		Date d = parse(v, "yyyy-MM-dd HH:mm:ss");
		if (d == null && v != null && v.trim().length() == 10) {
			d = parse(v, "yyyy-MM-dd");
		}
		return d != null ? d : parse(v, "EEE MMM dd HH:mm:ss zzz yyyy");
	}
}
