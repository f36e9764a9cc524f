/*
 * Stand-in server, written for this project: the small look-ups of the state and the text helpers
 * that the area classes share.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.Map;

class Data {
	/** A list in the state (made empty the first time). */
	static JSONArray list(StubServer s, String key) {
		JSONArray a = s.data.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			s.data.put(key, a);
		}
		return a;
	}

	/** The record of a list (null allowed) whose "id" equals id, or null. */
	static JSONObject byId(JSONArray list, String id) {
		for (int i = 0; id != null && list != null && i < list.size(); i++) {
			if (id.equals(list.getJSONObject(i).getString("id"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A product of the library by id, or null. */
	static JSONObject product(StubServer s, String id) {
		return byId(s.data.getJSONArray("products"), id);
	}

	/** Whether a list of ids (strings or numbers; null allowed) holds the id. */
	static boolean containsId(JSONArray ids, String id) {
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (String.valueOf(ids.get(i)).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Removes the id from a list of ids (strings or numbers); whether it was there. */
	static boolean removeId(JSONArray ids, String id) {
		boolean found = false;
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (String.valueOf(ids.get(i)).equals(id)) {
				ids.remove(i);
				found = true;
			}
		}
		return found;
	}

	/** The signed-in account's store id, or null. */
	static String storeId(StubServer.Request r) {
		JSONObject store = r.account == null ? null : r.account.getJSONObject("store");
		return store == null ? null : store.getString("Id");
	}

	/** The phone (sign-in name, its key in "accounts") an account is kept under, or "". */
	static String phoneOf(StubServer s, JSONObject account) {
		for (Map.Entry<String, Object> e : s.data.getJSONObject("accounts").entrySet()) {
			if (e.getValue() == account) {
				return e.getKey();
			}
		}
		return "";
	}

	/** The value trimmed; "" for null. */
	static String blank(String v) {
		return v == null ? "" : v.trim();
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** The head of a plain web page, up to its title heading. */
	static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:12px;color:#333\"><h3>" + esc(title)
				+ "</h3>";
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
