/*
 * Tests the older calls for shelving products, editing descriptions, browsing the library,
 * recommendations, offers, official products, activities and the shop, all against the test
 * server. Expected values come from the server state through list, shelf, shop and state. Products
 * are chosen from the state rather than by fixed ids, using notOnShelf or shelf().get(0). Tests
 * that edit the shop or its descriptions put the previous values back in finally. Each test signs
 * in before it runs and again after it, so a test that ends signed in without a shop does not
 * leave the next one that way.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.thread.AddProductsThread;
import com.chinamobile.shandong.thread.DeleteProductThread;
import com.chinamobile.shandong.thread.EditProductThread;
import com.chinamobile.shandong.thread.EditStoreThread;
import com.chinamobile.shandong.thread.GetProductLibraryThread;
import com.chinamobile.shandong.thread.GetStoreThread;
import com.chinamobile.shandong.thread.choiceProductsThread;
import com.chinamobile.shandong.thread.saveProductsThread;
import com.chinamobile.shandong.thread.searchStoreThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.json;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.refused;
import static com.chinamobile.shandong.task.Calls.shelf;
import static com.chinamobile.shandong.task.Calls.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Products and the shop through the older calls. */
@RunWith(ServerTestRunner.class)
public class LegacyProductCallsTest {
	private final Context C = RuntimeEnvironment.getApplication();
	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	@After
	public void signInAgain() throws Exception {
		ServerTestRunner.signIn();
	}

	/** Products of the library not on the shelf now. */
	private static String[] notOnShelf() throws Exception {
		// Each free id is followed by a comma and the whole string is split again; split drops the
		// trailing empty piece, so there is one entry per product not on the shelf.
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> p : list("products")) {
			if (!shelf().contains(p.get("id"))) {
				b.append(p.get("id")).append(',');
			}
		}
		return b.toString().split(",");
	}

	@Test
	public void shelvesAndUnshelvesProducts() throws Exception {
		String[] free = notOnShelf();
		// The test needs at least three free products in the library.
		String a = free[0], b = free[1], c = free[2];
		// Adding one product answers with code 124, and adding it a second time is refused.
		data(post(h -> new AddProductsThread(h, a, C).start()), 124);
		assertTrue(shelf().contains(a));
		refused(post(h -> new AddProductsThread(h, a, C).start()), 124, "商品已在店铺中");
		// Saving several products at once answers with the shelf's new size as count; the unknown
		// id 999 is refused.
		int count = data(post(h -> new saveProductsThread(h, new String[] { b, c }, C).start()), 30).getInt("count");
		assertEquals(shelf().size(), count);
		assertTrue(shelf().contains(b) && shelf().contains(c));
		refused(post(h -> new saveProductsThread(h, new String[] { "999" }, C).start()), 30, "商品不存在");

		// Removing a shelved product answers with code 40, and a second removal is refused.
		data(post(h -> new DeleteProductThread(h, a, C).start()), 40);
		assertFalse(shelf().contains(a));
		refused(post(h -> new DeleteProductThread(h, a, C).start()), 40, "商品不在店铺中");
		// The async task takes a comma-joined list of ids and removes both products; given an id
		// no longer on the shelf, it answers with code 170 instead of 40.
		assertEquals(40, post(h -> new DeleteProductAsyncTask(C, h).execute(b + "," + c)).what);
		assertFalse(shelf().contains(b) || shelf().contains(c));
		assertEquals(170, post(h -> new DeleteProductAsyncTask(C, h).execute(b)).what);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void editsAProductsDescription() throws Exception {
		// The first shelf id, as a string, is the product whose description is edited.
		String id = String.valueOf(shelf().get(0));
		Map<String, Object> descriptions = (Map<String, Object>) shop().get("descriptions");
		// The old description is kept, or null if there was none or no descriptions map; finally
		// restores a null as an empty string.
		Object before = descriptions == null ? null : descriptions.get(id);
		try {
			// The thread and the async task both write shop.descriptions[id] and answer with code
			// 38; the task takes the id and the text as two execute arguments.
			data(post(h -> new EditProductThread(h, id, "老店推荐", C).start()), 38);
			assertEquals("老店推荐", ((Map<String, Object>) shop().get("descriptions")).get(id));
			refused(post(h -> new EditProductThread(h, "999", "x", C).start()), 38, "商品不在店铺中");
			data(post(h -> new EditProductAsyncTask(C, h).execute(id, "店主力荐")), 38);
			assertEquals("店主力荐", ((Map<String, Object>) shop().get("descriptions")).get(id));
			refused(post(h -> new EditProductAsyncTask(C, h).execute("999", "x")), 38, "商品不在店铺中");
		} finally {
			((Map<String, Object>) shop().get("descriptions")).put(id, before == null ? "" : before);
		}
	}

	@Test
	public void browsesTheLibraryAndTheChosenProducts() throws Exception {
		// Library query for shop 1001 with the keyword 华为: every row's name contains the keyword,
		// and isAdded is 1 exactly when the product is on the shelf.
		JSONObject d = data(post(h -> new GetProductLibraryThread(C, h, "1001", "1", "1", "0", "华为").start()), 74);
		JSONArray rows = d.getJSONArray("data");
		assertTrue(rows.length() > 0);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			assertTrue(row.getString("productName").contains("华为"));
			assertEquals(shelf().contains(row.getString("id")) ? "1" : "0", row.getString("isAdded"));
		}
		// Shop id 9999 is refused.
		refused(post(h -> new GetProductLibraryThread(C, h, "9999", "1", "0", "0", "").start()), 74, "店铺信息有误");

		// state.recommend holds the recommended ids in order; page 1 returns at most ten of them
		// starting with the first, so for example 14 ids give 10 rows.
		List<Object> recommend = (List<Object>) Calls.state().get("recommend");
		rows = data(post(h -> new choiceProductsThread(h, 1, C).start()), 18).getJSONArray("data");
		assertEquals(Math.min(10, recommend.size()), rows.length());
		assertEquals(recommend.get(0), rows.getJSONObject(0).getString("id"));
		// Page 0 is refused.
		refused(post(h -> new choiceProductsThread(h, 0, C).start()), 18, "页码有误");

		// The today-recommend task returns every recommended id at once, with code 137.
		d = data(post(h -> new GetTodayRecommedListTask(C, h).execute()), 137);
		assertEquals(recommend.size(), d.getJSONArray("data").length());
		Calls.offline();
		// Offline, the task posts code 138 with no obj.
		assertNull(post(h -> new GetTodayRecommedListTask(C, h).execute()).obj);
		assertEquals(138, post(h -> new GetTodayRecommedListTask(C, h).execute()).what);
	}

	@Test
	public void listsOffersOfficialProductsAndActivities() throws Exception {
		// With arguments 2, 1, null and 1, the offers are in categories whose ids start with 1,
		// each is priced below its market price, and they are sorted by price, lowest first, with
		// ties allowed.
		JSONArray rows = data(post(h -> new GetPreferenceTask(h, C).execute("2", "1", null, "1")), 78).getJSONArray("data");
		assertTrue(rows.length() > 1);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			assertTrue(row.getString("categoryId").startsWith("1"));
			assertTrue(row.getDouble("productPrice") < row.getDouble("MarketPrice"));
			assertTrue(i == 0 || rows.getJSONObject(i - 1).getDouble("productPrice") <= row.getDouble("productPrice"));
		}
		// The same query with 2, 2 and no category answers with code 80 rather than 78.
		assertEquals(80, post(h -> new GetPreferenceTask(h, C).execute("2", "2", null, null)).what);
		// Category 99 does not exist.
		refused(post(h -> new GetPreferenceTask(h, C).execute("0", "1", "", "99")), 78, "分类不存在");

		// Official products come sorted by sales, highest first.
		rows = data(post(h -> new GetOfficialProductTask(C, h).execute()), 103).getJSONArray("data");
		assertTrue(rows.length() > 0);
		for (int i = 1; i < rows.length(); i++) {
			assertTrue(rows.getJSONObject(i - 1).getInt("sales") >= rows.getJSONObject(i).getInt("sales"));
		}

		// The activities reply is read whole, and its Data array has one entry per activity in the
		// state.
		JSONObject o = json(post(h -> new GetAvtivityAndProductsTask(C, h).execute()));
		assertEquals(list("activities").size(), o.getJSONArray("Data").length());
		// Calling again answers with code 162.
		assertEquals(162, post(h -> new GetAvtivityAndProductsTask(C, h).execute()).what);
		Calls.signInWithoutShop();
		// Without a shop, the activities call is refused with code 163.
		refused(post(h -> new GetAvtivityAndProductsTask(C, h).execute()), 163, "您还没有开店");
		// Offline, each task answers with its own code: the offers answer 79 or 81 depending on
		// the second argument, official products 104, and activities 0.
		Calls.offline();
		assertEquals(79, post(h -> new GetPreferenceTask(h, C).execute("0", "1", null, null)).what);
		assertEquals(81, post(h -> new GetPreferenceTask(h, C).execute("0", "3", null, null)).what);
		assertEquals(104, post(h -> new GetOfficialProductTask(C, h).execute()).what);
		assertEquals(0, post(h -> new GetAvtivityAndProductsTask(C, h).execute()).what);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void findsReadsAndEditsTheShop() throws Exception {
		// Searching for 小王 finds shop 1001 first, and a blank name is refused.
		JSONArray stores = data(post(h -> new searchStoreThread(h, "小王", C).start()), 32).getJSONArray("stores");
		assertEquals("1001", stores.getJSONObject(0).getString("Id"));
		refused(post(h -> new searchStoreThread(h, " ", C).start()), 32, "请输入店铺名称");

		Map<String, Object> store = (Map<String, Object>) Calls.account("13800000000").get("store");
		// Shallow copies of the account's store map and of the shop, taken before editing; putAll
		// in finally writes the old values back over the edited keys.
		Map<String, Object> storeBefore = new java.util.HashMap<String, Object>(store);
		Map<String, Object> shopBefore = new java.util.HashMap<String, Object>(shop());
		try {
			// The edit writes the name into the account's store map and theme 2 into the shop as
			// the string 2; GetStoreThread then reads back the name, WeChat number and other
			// contacts.
			data(post(h -> new EditStoreThread(h, "小王的新店", "", "wx_new", 2, 1, "QQ 12345", C).start()), 37);
			assertEquals("小王的新店", store.get("storeName"));
			assertEquals("2", shop().get("themeId"));
			JSONObject d = data(post(h -> new GetStoreThread(h, C).start()), 15);
			assertEquals("小王的新店", d.getString("storeName"));
			assertEquals("wx_new", d.getString("WECHAT_NUM"));
			assertEquals("QQ 12345", d.getString("OTHER_CONTACTS"));
			// Theme 99 does not exist, and a blank store name is refused.
			refused(post(h -> new EditStoreThread(h, "小王的新店", "", "", 99, 0, "", C).start()), 37, "主题不存在");
			refused(post(h -> new EditStoreThread(h, " ", "", "", 1, 0, "", C).start()), 37, "店铺名称不能为空");
		} finally {
			store.putAll(storeBefore);
			shop().putAll(shopBefore);
		}
		// Without a shop, reading the store is refused.
		Calls.signInWithoutShop();
		refused(post(h -> new GetStoreThread(h, C).start()), 15, "您还没有开店");
	}
}
