/*
 * Tests the older calls for promotions, information (news) and the brands' IM accounts against the
 * test server, reading results back from state.promotions, state.news, state.smsOutbox and
 * state.imAccounts. The ids of the promotion and information a test creates are kept in fields.
 * The @After step removes those records from the state and signs in again, since the promotion
 * test ends signed in without a shop. Inside the promotion test the order of calls matters: the
 * promotion is saved and then edited to 9折, and the later list, share and SMS checks expect that
 * edited state.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.thread.editInformationThread;
import com.chinamobile.shandong.thread.editPromotionsThread;
import com.chinamobile.shandong.thread.getPromotionListThread;
import com.chinamobile.shandong.thread.saveInformationThread;
import com.chinamobile.shandong.thread.savePromotionsThread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.record;
import static com.chinamobile.shandong.task.Calls.refused;
import static com.chinamobile.shandong.task.Calls.shelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Promotions, information and the brands' IM accounts through the older calls. */
@RunWith(ServerTestRunner.class)
public class PromotionsTest {
	private final Context C = RuntimeEnvironment.getApplication();
	/**
	 * Id of the promotion saved by the current test, or null if none was saved; JUnit creates a
	 * new instance for each test, so it starts as null.
	 */
	private String promotion;
	private String information;

	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	@After
	public void dropOwnRecords() throws Exception {
		if (promotion != null) {
			// Removes the saved record from the state list by equality with the map that record
			// returns.
			list("promotions").remove(record("promotions", promotion));
		}
		if (information != null) {
			list("news").remove(record("news", information));
		}
		ServerTestRunner.signIn();
	}

	@Test
	public void savesEditsListsSharesAndTextsAPromotion() throws Exception {
		// The first two shelf products, as strings, are sent as a comma-joined list.
		String a = String.valueOf(shelf().get(0)), b = String.valueOf(shelf().get(1));
		JSONObject d = data(post(h -> new savePromotionsThread(h, a + "," + b, "8.8", "2016-12-01", "2099-12-31", "年货节",
				"http://img/p.jpg", C).start()), 31);
		// The start is already past and the end is far off, so the new promotion reports the
		// in-progress status.
		promotion = d.getString("promotionId");
		assertEquals("进行中", d.getString("status"));
		// The comma list is stored as an ordered list of ids.
		assertEquals(Arrays.asList(a, b), record("promotions", promotion).get("products"));
		// A discount of 12 is outside 0-10, an end before the start is refused, and product 999 is
		// not on the shelf.
		refused(post(h -> new savePromotionsThread(h, a, "12", "2016-12-01", "2099-12-31", "x", "", C).start()), 31,
				"折扣应在0到10之间");
		refused(post(h -> new savePromotionsThread(h, a, "9", "2016-12-31", "2016-12-01", "x", "", C).start()), 31,
				"结束时间应晚于开始时间");
		refused(post(h -> new savePromotionsThread(h, "999", "9", "2016-12-01", "2099-12-31", "x", "", C).start()), 31,
				"商品不在店铺中");

		int id = Integer.parseInt(promotion);
		// Editing answers with the discount written with 折, so 9 becomes 9折, and stores the new
		// description.
		d = data(post(h -> new editPromotionsThread(h, id, a, "9", "2016-12-01", "2099-12-31", "年货节九折", "", C).start()), 24);
		assertEquals("9折", d.getString("discount"));
		assertEquals("年货节九折", record("promotions", promotion).get("description"));
		refused(post(h -> new editPromotionsThread(h, 999, a, "9", "2016-12-01", "2099-12-31", "x", "", C).start()), 24,
				"促销活动不存在");

		// The async list and the thread return identical data, with the new promotion listed
		// first.
		d = data(post(h -> new GetPromotionAsyncList(C, h).execute()), 27);
		assertEquals(promotion, d.getJSONArray("promotions").getJSONObject(0).getString("promotionId"));
		assertEquals(d.toString(), data(post(h -> new getPromotionListThread(h, C).start()), 27).toString());

		// The share reply names this promotion, and its share_url ends in promotion/item?id=
		// followed by the id.
		d = data(post(h -> new GetPromotionsShareTask(h, C).execute()), 82);
		assertEquals(promotion, d.getString("promotionId"));
		assertTrue(d.getString("share_url").endsWith("promotion/item?id=" + promotion));
		// The SMS text starts with the edited description and then the discount, so it reflects
		// the edit above.
		data(post(h -> new SendPromotionsSmsTask(h, C).execute("13711112222")), 84);
		List<Map<String, Object>> out = list("smsOutbox");
		assertTrue(((String) out.get(out.size() - 1).get("content")).startsWith("年货节九折！折扣：9折"));
		refused(post(h -> new SendPromotionsSmsTask(h, C).execute("110")), 84, "手机号码格式不正确");

		// Without a shop, the list is refused and no promotion is in progress to share; offline,
		// the three calls answer with codes 0, 83 and 85.
		Calls.signInWithoutShop();
		refused(post(h -> new GetPromotionAsyncList(C, h).execute()), 27, "您还没有开店");
		refused(post(h -> new GetPromotionsShareTask(h, C).execute()), 82, "暂无进行中的促销活动");
		Calls.offline();
		assertEquals(0, post(h -> new GetPromotionAsyncList(C, h).execute()).what);
		assertEquals(83, post(h -> new GetPromotionsShareTask(h, C).execute()).what);
		assertEquals(85, post(h -> new SendPromotionsSmsTask(h, C).execute("13711112222")).what);
	}

	@Test
	public void savesAndEditsAnInformation() throws Exception {
		// Saved with the current date and two image URLs; the reply lists them under Images as
		// offersImages, and the record keeps them as a list.
		JSONObject d = data(post(h -> new saveInformationThread(h, "店庆", new Date(), "全场包邮",
				new String[] { "http://img/1.jpg", "http://img/2.jpg" }, C).start()), 29);
		information = d.getString("id");
		assertEquals("http://img/1.jpg", d.getJSONArray("Images").getJSONObject(0).getString("offersImages"));
		Map<String, Object> n = record("news", information);
		assertEquals(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"), n.get("images"));
		// The server also stores a lunar date text, which is checked only for containing 月.
		assertTrue(((String) n.get("lunar")).contains("月"));
		// A blank title is refused.
		refused(post(h -> new saveInformationThread(h, " ", new Date(), "x", new String[0], C).start()), 29, "标题不能为空");

		int id = Integer.parseInt(information);
		// The assertions read the edit through n, the record fetched before it: the new title, and
		// an empty image list from the empty array.
		data(post(h -> new editInformationThread(h, id, "店庆三天", "全场包邮", new String[0], C).start()), 23);
		assertEquals("店庆三天", n.get("title"));
		assertEquals(Collections.emptyList(), n.get("images"));
		// Empty content is refused, and so is the unknown id 999.
		refused(post(h -> new editInformationThread(h, id, "店庆", "", new String[0], C).start()), 23, "内容不能为空");
		refused(post(h -> new editInformationThread(h, 999, "店庆", "x", new String[0], C).start()), 23, "资讯不存在");
	}

	@Test
	public void readsTheBrandsImAccounts() throws Exception {
		// Page 1 of the IM accounts: total is the count in the state and the first brand is 华为;
		// page 0 is refused, and offline the task answers with 154.
		JSONObject d = data(post(h -> new GetImAccountsTask(C, h, 1).execute()), 153);
		assertEquals(list("imAccounts").size(), d.getInt("total"));
		assertEquals("华为", d.getJSONArray("accounts").getJSONObject(0).getString("BRAND_NAME"));
		refused(post(h -> new GetImAccountsTask(C, h, 0).execute()), 153, "页码有误");
		Calls.offline();
		assertEquals(154, post(h -> new GetImAccountsTask(C, h, 1).execute()).what);
	}
}
