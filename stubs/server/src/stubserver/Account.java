/*
 * Stand-in server, written for this project: accounts, sign-in and sessions, app start-up calls,
 * registration and passwords (with a stand-in SMS gateway), profile, phone and email, the
 * version check and its download, news, promotions and the product look-up of the web page.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Data.*;
import static stubserver.StubServer.*;

class Account {
	private static final String PHONE = "^1[3-9][0-9]{9}$";
	private static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/** smstype of the SMS codes: 1 register, 2 forgotten password, 3 change of the bound phone */
	private static final String SMS_REGISTER = "1", SMS_FORGET = "2", SMS_CHANGE = "3";
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		// Sign-in: the store of the account with a new session token, or the refusal.
		s.on("VerifyAccount", SIGNED, r -> {
			JSONObject a = s.account(r.get("username"));
			if (a == null || !a.getString("password").equals(r.get("password"))) {
				return fail(REFUSED, "用户名或密码错误");
			}
			JSONObject d = new JSONObject(true);
			JSONObject store = a.getJSONObject("store");
			if (store != null) {
				d.putAll(store);
			} else {
				d.put("Id", "");
			}
			d.put("token", s.newSession(r.get("username")));
			return ok(d);
		});
		// Start-up: IsClear "1" when the product library changed since this account last asked.
		s.on("InitApp", SESSION, r -> {
			int version = s.data.getIntValue("libraryVersion");
			boolean changed = r.account.getIntValue("seenLibrary") != version;
			r.account.put("seenLibrary", version);
			JSONObject d = new JSONObject();
			d.put("IsClear", changed ? "1" : "0");
			return ok(d);
		});
		// The sign → URL table: every endpoint this server has, at its address here, and the signs
		// PublicModeUtils reads for what is served under another name, as a page or as a raw handler.
		s.on("Pubic_mode", OPEN, r -> {
			java.util.Map<String, String> urls = new java.util.LinkedHashMap<String, String>();
			for (String action : s.actions()) {
				urls.put(action, s.base() + "api/" + action);
			}
			urls.put("Activity.Edit.GetStoreProductList", s.base() + "api/MyStore.GetStoreProductList");
			urls.put("Activity.CoustomActivityIndex", s.base() + "activity/index");
			urls.put("MyStore.VPFileUpload", s.base() + "pic/MyStore.VPFileUpload");
			JSONArray list = new JSONArray();
			for (java.util.Map.Entry<String, String> u : urls.entrySet()) {
				JSONObject e = new JSONObject(true);
				e.put("Id", list.size() + 1);
				e.put("Sign", u.getKey());
				e.put("Name", u.getKey());
				e.put("Url", u.getValue());
				e.put("IsEnable", 1);
				list.add(e);
			}
			return ok(list);
		});

		// The SMS gateway stand-in: nothing is sent; the code is kept in s.data "sms" under the phone
		// ({code, type}), where the code is checked later (and a test can read it).
		s.on("ForgetPassWord.SendSmsCode", SIGNED, r -> {
			String phone = r.get("phonenumber"), type = r.get("smstype");
			if (phone == null || !phone.matches(PHONE)) {
				return refuse("请输入正确的手机号码");
			}
			if (SMS_FORGET.equals(type)) {
				if (s.account(phone) == null) {
					return refuse("该手机号尚未注册");
				}
			} else if (SMS_REGISTER.equals(type) || SMS_CHANGE.equals(type)) {
				if (SMS_CHANGE.equals(type) && r.account == null) {
					return fail(TIMEOUT, ILLEGAL);
				}
				if (s.account(phone) != null) {
					return refuse("该手机号已注册");
				}
			} else {
				return refuse("验证码类型错误");
			}
			newCode(s, phone, type);
			JSONObject d = new JSONObject(true);
			d.put("phonenumber", phone);
			return reply(SUCCESS, "验证码已发送至" + phone, d);
		});
		// Checks the code last sent to the phone; the code stays valid for the step that follows.
		s.on("ForgetPassWord.VerifySignCode", SIGNED, r -> {
			if (code(s, r.get("phonenumber"), null, r.get("signcode")) == null) {
				return refuse("验证码错误");
			}
			JSONObject d = new JSONObject(true);
			d.put("phonenumber", r.get("phonenumber"));
			return reply(SUCCESS, "验证码正确", d);
		});
		// Registration: a new account (no store yet) for the phone with its register code.
		s.on("RegisterStore", SIGNED, r -> {
			String phone = r.get("phonenumber"), pwd = r.get("newPassword");
			if (code(s, phone, SMS_REGISTER, r.get("smscode")) == null) {
				return refuse("验证码错误");
			}
			if (s.account(phone) != null) {
				return refuse("该手机号已注册");
			}
			String bad = badPassword(pwd, r.get("repeatNewPassword"));
			if (bad != null) {
				return refuse(bad);
			}
			JSONObject a = new JSONObject(true);
			a.put("password", pwd);
			a.put("nickname", "");
			a.put("store", null);
			s.data.getJSONObject("accounts").put(phone, a);
			s.data.getJSONObject("sms").remove(phone);
			JSONObject d = new JSONObject(true);
			d.put("phonenumber", phone);
			return reply(SUCCESS, "注册成功", d);
		});
		// Opens the signed-in account's store: storeName (at most 10 characters), microSign (WeChat id).
		s.on("ws/createStore", SESSION, r -> {
			if (r.account.getJSONObject("store") != null) {
				return refuse("您已开店");
			}
			String name = r.get("storeName") == null ? "" : r.get("storeName").trim();
			if (name.isEmpty() || name.length() > 10) {
				return refuse("店铺名称为1到10个字");
			}
			int max = 1000, stores = 0;
			for (Object o : s.data.getJSONObject("accounts").values()) {
				JSONObject st = ((JSONObject) o).getJSONObject("store");
				if (st != null) {
					max = Math.max(max, Integer.parseInt(st.getString("Id")));
					stores++;
				}
			}
			if (s.data.getJSONObject("stores") != null) {
				for (String k : s.data.getJSONObject("stores").keySet()) {
					max = Math.max(max, Integer.parseInt(k));
				}
			}
			String id = String.valueOf(max + 1);
			JSONObject st = new JSONObject(true);
			st.put("Id", id);
			st.put("id", id);
			st.put("storeMasterId", String.valueOf(max + 1001));
			st.put("STORE_NAME", name);
			st.put("storeName", name);
			st.put("storeLogo", "");
			st.put("WECHAT_NUM", r.get("microSign") == null ? "" : r.get("microSign").trim());
			st.put("SALES_MYORDER", String.valueOf(stores + 1));
			st.put("totalStores", String.valueOf(stores + 1));
			r.account.put("store", st);
			JSONObject shelf = new JSONObject(true);
			shelf.put("shelf", new JSONArray());
			shelf.put("groups", new JSONArray());
			if (s.data.getJSONObject("stores") == null) {
				s.data.put("stores", new JSONObject(true));
			}
			s.data.getJSONObject("stores").put(id, shelf);
			return reply(SUCCESS, "店铺创建成功", st);
		});
		// Forgotten password: a new password for the phone with its code (RndCode).
		s.on("ForgetPassWord.ResetPassword", SIGNED, r -> {
			String phone = r.get("phoneNumber"), pwd = r.get("newPassword");
			JSONObject a = s.account(phone);
			if (a == null || code(s, phone, SMS_FORGET, r.get("RndCode")) == null) {
				return refuse("验证码错误");
			}
			String bad = badPassword(pwd, pwd);
			if (bad != null) {
				return refuse(bad);
			}
			a.put("password", pwd);
			s.data.getJSONObject("sms").remove(phone);
			return reply(SUCCESS, "密码已重置，请用新密码登录", null);
		});
		// Change of password: the old one must match.
		s.on("My.SetUp.MyProfileChangePassword", SESSION, r -> {
			if (!r.account.getString("password").equals(r.get("oldPwd"))) {
				return refuse("原密码错误");
			}
			String bad = badPassword(r.get("newPwd"), r.get("newPwd"));
			if (bad != null) {
				return refuse(bad);
			}
			r.account.put("password", r.get("newPwd"));
			return reply(SUCCESS, "密码修改成功", null);
		});
		// The profile of the signed-in account.
		s.on("My.SetUp.MyProfileGainMyProfile", SESSION, r -> {
			JSONObject d = new JSONObject(true);
			d.put("phoneNumber", phoneOf(s, r.account));
			for (String k : new String[] { "email", "nickname", "passPort", "birthday", "incomeRange", "gender" }) {
				d.put(k, r.account.getString(k) == null ? "" : r.account.getString(k));
			}
			return ok(d);
		});
		// Saves the profile: passport (ID number), gender ("0"/"1"/"2"), birthday ("Y/M/D"), incomeRange, nickname.
		s.on("My.SetUp.MyProfileModifyProfile", SESSION, r -> {
			String passport = val(r, "passport"), gender = val(r, "gender"), birthday = val(r, "birthday");
			if (!passport.isEmpty() && !passport.matches("[0-9]{15}|[0-9]{17}[0-9Xx]")) {
				return refuse("身份证号格式不正确");
			}
			if (!gender.matches("[012]")) {
				return refuse("性别不正确");
			}
			if (!birthday.isEmpty() && !birthday.matches("[0-9]{4}/[0-9]{1,2}/[0-9]{1,2}")) {
				return refuse("生日格式不正确");
			}
			r.account.put("passPort", passport);
			r.account.put("gender", gender);
			r.account.put("birthday", birthday);
			r.account.put("incomeRange", val(r, "incomeRange"));
			r.account.put("nickname", val(r, "nickname"));
			return reply(SUCCESS, "个人资料已保存", null);
		});
		// Moves the signed-in account to a new phone (its sign-in name) with the change code sent there.
		s.on("ChangePhoneNumber", SESSION, r -> {
			String phone = r.get("newPhoneNumber");
			if (code(s, phone, SMS_CHANGE, r.get("verifyCode")) == null) {
				return refuse("验证码错误");
			}
			if (s.account(phone) != null) {
				return refuse("该手机号已注册");
			}
			String old = phoneOf(s, r.account);
			JSONObject accounts = s.data.getJSONObject("accounts");
			accounts.remove(old);
			accounts.put(phone, r.account);
			synchronized (s.sessions) {
				for (Map.Entry<String, String> e : s.sessions.entrySet()) {
					if (e.getValue().equals(old)) {
						e.setValue(phone);
					}
				}
			}
			s.data.getJSONObject("sms").remove(phone);
			JSONObject d = new JSONObject(true);
			d.put("phoneNumber", phone);
			return reply(SUCCESS, "手机号已修改，请用新手机号登录", d);
		});
		// Binds an email to the signed-in account.
		s.on("My.SetUp.MyProfileChangeEmail", SESSION, r -> {
			String email = val(r, "email");
			if (!email.matches(EMAIL)) {
				return refuse("邮箱格式不正确");
			}
			r.account.put("email", email);
			JSONObject d = new JSONObject(true);
			d.put("email", email);
			return reply(SUCCESS, "邮箱已绑定", d);
		});

		// Version check (version = the app's version code): status 1 and the package when the
		// server's "update" is newer, else status 0.
		s.on("My.SetUp.Upgrade", SIGNED, r -> {
			JSONObject u = s.data.getJSONObject("update");
			JSONObject d = new JSONObject(true);
			boolean newer = u.getIntValue("versionCode") > r.getInt("version", 0);
			d.put("status", newer ? 1 : 0);
			if (newer) {
				String apk = u.getString("apk");
				d.put("appName", u.getString("appName"));
				d.put("version", String.valueOf(u.getIntValue("versionCode")));
				d.put("versionName", u.getString("version"));
				d.put("fileName", apk.substring(apk.lastIndexOf('/') + 1));
				d.put("description", u.getString("description"));
				d.put("downloadPath", s.base() + apk);
				d.put("fileSize", String.valueOf(apk(u).length));
			}
			return ok(d);
		});
		// The package itself (a few bytes naming the version).
		s.page("/" + s.data.getJSONObject("update").getString("apk"),
				q -> new String(apk(s.data.getJSONObject("update")), StandardCharsets.UTF_8));

		// News (flat reply): the date of the newest item with its week day and lunar date, and the
		// items newest first.
		s.on("ws/getInformationList", SIGNED, r -> {
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (Object o : s.data.getJSONArray("news")) {
				news.add((JSONObject) o);
			}
			Collections.sort(news, (a, b) -> b.getString("time").compareTo(a.getString("time")));
			JSONObject o = new JSONObject(true);
			if (!news.isEmpty()) {
				String date = news.get(0).getString("time").substring(0, 10);
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
				o.put("date", date);
				o.put("week", "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
				o.put("lunarCalendar", "农历" + news.get(0).getString("lunar"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject n : news) {
				list.add(newsItem(s, n));
			}
			o.put("informationList", list);
			return o;
		});
		// One news item (flat reply).
		s.on("ws/getInformation", SIGNED, r -> {
			JSONObject n = byId(s.data.getJSONArray("news"), r.get("id"));
			return n == null ? refuse("资讯不存在") : newsItem(s, n);
		});
		s.page("/news/item", q -> {
			JSONObject n = byId(s.data.getJSONArray("news"), q.get("id"));
			return n == null ? html("资讯", "<p>资讯不存在</p>")
					: html(n.getString("title"), "<p><small>" + esc(n.getString("time")) + "</small></p><p>"
							+ esc(n.getString("content")) + "</p>");
		});
		// One promotion (flat reply).
		s.on("ws/showPromotions", SIGNED, r -> {
			JSONObject p = byId(s.data.getJSONArray("promotions"), r.get("promotionId"));
			if (p == null) {
				return refuse("优惠不存在");
			}
			JSONObject o = new JSONObject(true);
			o.put("id", p.getString("id"));
			o.put("offersDescription", p.getString("description"));
			o.put("discount", p.getString("discount"));
			o.put("effectiveTime", p.getString("start"));
			o.put("endTime", p.getString("end"));
			o.put("url", s.base() + "promotion/item?id=" + p.getString("id"));
			return o;
		});
		s.page("/promotion/item", q -> {
			JSONObject p = byId(s.data.getJSONArray("promotions"), q.get("id"));
			return p == null ? html("优惠", "<p>优惠不存在</p>")
					: html(p.getString("description"), "<p>" + esc(p.getString("discount")) + "</p><p>"
							+ esc(p.getString("start")) + " 至 " + esc(p.getString("end")) + "</p>");
		});
		// A product of the library as the web page shares it (flat reply): flage 0 when it is not
		// on the signed-in account's shelf yet (it can be added), 1 when it is; storeid = that store.
		// PREVIEW_URL holds the share id 0 as "0/0/1.html", the part WebActivity rewrites after an add.
		s.on("ws/GetProduct", SESSION, r -> {
			JSONObject p = byId(s.data.getJSONArray("products"), r.get("id"));
			JSONObject store = r.account.getJSONObject("store");
			if (p == null || store == null) {
				return refuse(p == null ? "商品不存在" : "您还没有开店");
			}
			String sid = store.getString("Id");
			JSONObject o = new JSONObject(true);
			o.put("id", p.getString("id"));
			o.put("productName", p.getString("name"));
			o.put("productImage", p.getString("image") == null ? "" : p.getString("image"));
			o.put("productPrice", money(p.getDoubleValue("price")));
			o.put("rebates", money(p.getDoubleValue("rebate")));
			o.put("url", s.base() + "shop/product?id=" + p.getString("id") + "&storeId=" + sid);
			o.put("PREVIEW_URL", s.base() + "shop/product?id=" + p.getString("id") + "&storeId=" + sid + "&share=0/0/1.html");
			o.put("flage", Shop.storeState(s, sid).getJSONArray("shelf").contains(p.getString("id")) ? 1 : 0);
			o.put("storeid", sid);
			return o;
		});
	}

	/** A refusal carrying its message under both "Message" and "message" (RegActivity and WebActivity read the latter). */
	private static JSONObject refuse(String message) {
		JSONObject o = fail(REFUSED, message);
		o.put("message", message);
		return o;
	}

	/** Sends a new code of a type to the phone: it is kept in s.data "sms" as {code, type}, the phone's last. */
	static void newCode(StubServer s, String phone, String type) {
		JSONObject sms = s.data.getJSONObject("sms");
		if (sms == null) {
			sms = new JSONObject(true);
			s.data.put("sms", sms);
		}
		JSONObject c = new JSONObject(true);
		c.put("code", String.format("%05d", RANDOM.nextInt(100000)));
		c.put("type", type);
		sms.put(phone, c);
	}

	/** The code last sent to the phone if it equals code (and has the type, unless type is null), else null. */
	private static JSONObject code(StubServer s, String phone, String type, String code) {
		JSONObject sms = s.data.getJSONObject("sms");
		JSONObject c = sms == null || phone == null ? null : sms.getJSONObject(phone);
		if (c == null || code == null || !c.getString("code").equals(code.trim())
				|| (type != null && !type.equals(c.getString("type")))) {
			return null;
		}
		return c;
	}

	/** Why a new password is refused (6 to 16 characters, typed twice alike), or null. */
	private static String badPassword(String pwd, String repeat) {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
			return "密码为6到16位";
		}
		return pwd.equals(repeat) ? null : "两次输入的密码不一致";
	}

	private static JSONObject newsItem(StubServer s, JSONObject n) {
		JSONObject o = new JSONObject(true);
		o.put("id", n.getString("id"));
		o.put("title", n.getString("title"));
		o.put("effectiveTime", n.getString("time").substring(0, 10));
		o.put("url", s.base() + "news/item?id=" + n.getString("id"));
		JSONArray images = new JSONArray();
		if (n.getString("image") != null && !n.getString("image").isEmpty()) {
			JSONObject i = new JSONObject();
			i.put("offersImages", n.getString("image"));
			images.add(i);
		}
		o.put("Images", images);
		return o;
	}

	/** The package bytes the version check points to. */
	private static byte[] apk(JSONObject u) {
		return (u.getString("appName") + " " + u.getString("version") + " (" + u.getIntValue("versionCode") + ")")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String val(StubServer.Request r, String key) {
		return r.get(key) == null ? "" : r.get(key).trim();
	}

	private static String html(String title, String body) {
		return head(title) + body + "</body></html>";
	}
}
