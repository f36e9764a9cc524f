/*
 * Stand-in server, written for this project: accounts, sign-in and sessions, app start-up calls.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.*;

class Account {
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
		// The sign → URL table: every endpoint this server has, at its address here.
		s.on("Pubic_mode", OPEN, r -> {
			JSONArray list = new JSONArray();
			int id = 1;
			for (String action : s.actions()) {
				JSONObject e = new JSONObject(true);
				e.put("Id", id++);
				e.put("Sign", action);
				e.put("Name", action);
				e.put("Url", s.base() + "api/" + action);
				e.put("IsEnable", 1);
				list.add(e);
			}
			return ok(list);
		});
	}
}
