/*
 * Runs the older tasks and threads of the account, catalog, sales and address areas against the
 * stub server through Calls.post, then checks the code each posts and its JSON reply. Tests also
 * read or change the server's state through Calls' Map and List views. Every test that changes
 * that state (a praise, an account, a promotion, a news item, the update version) puts it back in
 * a finally block, so later tests still see the seeded data. Failure paths are reached by pointing
 * a static Url field at no endpoint or by pointing url_update at a closed port.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Message;

import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.thread.UpdateThread;
import com.chinamobile.shandong.thread.VerifyPhoneNumberThread;
import com.chinamobile.shandong.thread.getInformationListThread;
import com.chinamobile.shandong.thread.myProfitThread;
import com.chinamobile.shandong.thread.saveInformationThread;
import com.chinamobile.shandong.thread.savePromotionsThread;
import com.chinamobile.shandong.thread.showPromotionsThread;
import com.chinamobile.shandong.util.Contents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.json;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.record;
import static com.chinamobile.shandong.task.Calls.refused;
import static com.chinamobile.shandong.task.Calls.shelf;
import static com.chinamobile.shandong.task.Calls.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older calls that the endpoints of the account, catalog, sales and address areas serve.
 * Needs: praisesAProductOnce, readsTheRoamingHomeLists the catalog area (i7); registersWithTheCodeSent,
 * showsAPromotionAndTheNewsTheShopWrote the account area (i6); readsTheProfitAndTheAreas the sales
 * area (i11) and GainAreaList; checksTheServersVersion StubServer's update route reached at
 * "//mobile/android/update.txt" (UpdateThread appends "/mobile/…" to url_update, which ends in "/").
 */
@RunWith(ServerTestRunner.class)
@SuppressWarnings("unchecked")
public class CrossAreaCallsTest {
	/**
	 * Application context handed to every task and thread under test.
	 */
	private final Context C = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	/**
	 * Signs in again after each test because readsTheProfitAndTheAreas replaces the stored
	 * username and token with those of the shopless account.
	 */
	@After
	public void signInAgain() throws Exception {
		ServerTestRunner.signIn();
	}

	@Test
	public void praisesAProductOnce() throws Exception {
		Map<String, Object> p = null;
		// Picks the first product that 13800000000 has not praised yet; a null praisedBy list
		// counts as not praised, so the first praise below is accepted.
		for (Map<String, Object> x : list("products")) {
			List<Object> by = (List<Object>) x.get("praisedBy");
			if (p == null && (by == null || !by.contains("13800000000"))) {
				p = x;
			}
		}
		String id = (String) p.get("id");
		Object praise = p.get("praise");
		try {
			// The first praise must answer with curCount one above the stored count (5 gives 6),
			// and a second praise of the same product must be refused with code 214.
			assertEquals(((Number) praise).intValue() + 1, data(post(h -> new AddPraiseTask(C, h).execute(id)), 213)
					.getInt("curCount"));
			refused(post(h -> new AddPraiseTask(C, h).execute(id)), 214, "您已经赞过该商品了");
		} finally {
			((List<Object>) p.get("praisedBy")).remove("13800000000");
			// Takes the account back out of praisedBy and restores the old count, so the product
			// returns to its seeded state.
			p.put("praise", praise);
		}
	}

	/** The call's message with its Url pointed at no endpoint (a null reply). */
	private Message unreachable(String field, Calls.Start start) throws Exception {
		// Swaps the public static Url field by reflection so the call reaches no endpoint. The
		// finally block restores it even when post fails its 20-second wait.
		java.lang.reflect.Field f = Contents.Url.class.getField(field);
		Object url = f.get(null);
		f.set(null, "none");
		try {
			return post(start);
		} finally {
			f.set(null, url);
		}
	}

	@Test
	public void readsTheRoamingHomeLists() throws Exception {
		assertTrue(json(post(h -> new GetRoamRecommedTask(C, h).execute())).getJSONArray("Data").length() > 0);
		// 103 is the success code; the same task posts 104 when the endpoint gives no reply, while
		// the other roam tasks below post 0.
		assertEquals(103, post(h -> new GetRoamRecommedTask(C, h).execute()).what);
		assertEquals(104, unreachable("RoamTodayRecommed", h -> new GetRoamRecommedTask(C, h).execute()).what);
		Message m = post(h -> new GetRoamAdvertisementListTask(C, h).execute());
		assertEquals(168, m.what);
		// The reply carries one entry per banner in the server's state, so the counts must match.
		assertEquals(list("banners").size(), json(m).getJSONArray("Data").length());
		assertEquals(0, unreachable("RoamAdvertisementList", h -> new GetRoamAdvertisementListTask(C, h).execute()).what);
		m = post(h -> new GetRoamHotSaleProductsTask(C, h).execute());
		assertEquals(162, m.what);
		assertEquals(list("activities").size(), json(m).getJSONArray("Data").length());
		assertEquals(0, unreachable("RoamActivitiesWithBaoKuanOrTeHui", h -> new GetRoamHotSaleProductsTask(C, h).execute()).what);
		m = post(h -> new GainActivitiesWithBaoKuanOrTeHuiTask(C, h).execute());
		assertEquals(169, m.what);
		assertEquals(list("activities").size(), json(m).getJSONArray("Data").length());
		assertEquals(0, unreachable("GainActivitiesWithBaoKuanOrTeHui",
				h -> new GainActivitiesWithBaoKuanOrTeHuiTask(C, h).execute()).what);
	}

	@Test
	public void registersWithTheCodeSent() throws Exception {
		String phone = "13655556666";
		// Asking for a code makes the server store it under sms[phone], and the test reads it from
		// there.
		data(post(h -> new VerifyPhoneNumberThread(h, phone, C).start()), 5);
		String code = (String) ((Map<String, Object>) ((Map<String, Object>) state().get("sms")).get(phone)).get("code");
		try {
			Message m = post(h -> new RegisterStoreTask(C, h).execute(phone, code, "abc123", "abc123"));
			assertEquals(216, m.what);
			assertEquals(1000, json(m).getInt("ResultCode"));
			assertEquals("abc123", Calls.account(phone).get("password"));
			// Registering again with the same code is refused with that message. The finally block
			// removes the new account.
			refused(post(h -> new RegisterStoreTask(C, h).execute(phone, code, "abc123", "abc123")), 216, "验证码错误");
		} finally {
			((Map<String, Object>) state().get("accounts")).remove(phone);
		}
	}

	@Test
	public void readsTheProfitAndTheAreas() throws Exception {
		// A December 2016 range must give a reply whose Data holds both profit and MONTH_SUMMARY.
		JSONObject d = data(post(h -> new myProfitThread(h, "2016-12-01", "2016-12-31", C).start()), 28);
		assertTrue(d.has("profit") && d.has("MONTH_SUMMARY"));
		Calls.signInWithoutShop();
		// Without a shop the thread still posts 28, but the server refuses the request, so the
		// ResultCode is not 1000.
		assertEquals(28, post(h -> new myProfitThread(h, null, null, C).start()).what);
		assertTrue(json(post(h -> new myProfitThread(h, null, null, C).start())).getInt("ResultCode") != 1000);

		Message m = post(h -> new GainAreaListTask(C, h).execute());
		assertEquals(194, m.what);
		assertTrue(json(m).getJSONArray("Data").length() > 0);
		assertEquals(0, unreachable("GainAreaList", h -> new GainAreaListTask(C, h).execute()).what);
	}

	@Test
	public void showsAPromotionAndTheNewsTheShopWrote() throws Exception {
		// Uses the first product on shop 1001's shelf; the discount "8" is read back as "8折".
		String a = String.valueOf(shelf().get(0));
		String promotion = data(post(h -> new savePromotionsThread(h, a, "8", "2016-12-01", "2099-12-31", "年货节", "", C)
				.start()), 31).getString("promotionId");
		String news = data(post(h -> new saveInformationThread(h, "店庆", new Date(), "全场包邮", new String[0], C).start()), 29)
				.getString("id");
		try {
			Message m = post(h -> new showPromotionsThread(h, Integer.parseInt(promotion), C).start());
			assertEquals(118, m.what);
			assertEquals("年货节", json(m).getString("offersDescription"));
			assertEquals("8折", json(m).getString("discount"));
			// An unknown promotion id posts the same code 118 along with the server's refusal.
			refused(post(h -> new showPromotionsThread(h, 999, C).start()), 118, "优惠不存在");
			m = post(h -> new getInformationListThread(h, C).start());
			assertEquals(25, m.what);
			// The news just saved is expected first in informationList.
			assertEquals("店庆", json(m).getJSONArray("informationList").getJSONObject(0).getString("title"));
		} finally {
			// Removes the promotion and the news record so that the seeded lists keep their sizes.
			list("promotions").remove(record("promotions", promotion));
			list("news").remove(record("news", news));
		}
	}

	@Test
	public void checksTheServersVersion() throws Exception {
		Map<String, Object> update = (Map<String, Object>) state().get("update");
		Object version = update.get("version");
		try {
			// the same version: no update
			Message m = post(h -> new UpdateThread(C, h).start());
			// A server version equal to the app's gives 101 with an empty obj.
			assertEquals(101, m.what);
			assertEquals("", m.obj);
			update.put("version", "9.9");
			m = post(h -> new UpdateThread(C, h).start());
			assertEquals(100, m.what);
			// When there is an update, obj starts with the new version, then "#", then
			// Contents.SERVER.
			assertTrue(((String) m.obj).startsWith("9.9#" + Contents.SERVER));
			// versions compare as numbers: 1.10 is newer than 1.9
			shadowOf(C.getPackageManager()).getInternalMutablePackageInfo(C.getPackageName()).versionName = "1.9";
			update.put("version", "1.10");
			// Compared part by part, 1 equals 1 and 10 is greater than 9, so this is an update.
			assertEquals(100, post(h -> new UpdateThread(C, h).start()).what);
		} finally {
			update.put("version", version);
		}
		String server = Contents.url_update;
		// Port 1 on localhost gives a failed connection. The thread then posts the same 101 and
		// empty obj as when there is no update.
		Contents.url_update = "http://127.0.0.1:1/";
		try {
			Message m = post(h -> new UpdateThread(C, h).start());
			assertEquals(101, m.what);
			assertEquals("", m.obj);
		} finally {
			Contents.url_update = server;
		}
	}
}
