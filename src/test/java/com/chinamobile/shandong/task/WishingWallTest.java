/*
 * Drives the wishing-wall tasks against the test server, checking both the replies and the
 * server's stored records. Each task is started inside a lambda given a handler h and passed to
 * post. Its result goes to data, which is checked against a reply code, or to refused, with the
 * code and the server's expected message. list and record read the server's wish data directly.
 * Every test signs in first. Tests that add wishes delete them before ending, so the shared list
 * is left as it was.
 */
package com.chinamobile.shandong.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.activity.AddCommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.record;
import static com.chinamobile.shandong.task.Calls.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wishing wall: read, add with and without images, delete, cancel a praise, comment. */
@RunWith(ServerTestRunner.class)
public class WishingWallTest {
	private final Context C = RuntimeEnvironment.getApplication();
	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	/**
	 * Adds a wish with fixed content, expects reply code 147, and returns the new wallId.
	 */
	private String addWish(String title) throws Exception {
		return data(post(h -> new AddWishTask(C, h).execute(title, "内容")), 147).getString("wallId");
	}

	@Test
	public void readsTheWallAndTheOtherUsersWishes() throws Exception {
		// Counts that user's wishes straight from the server's data, so the page check holds
		// whatever the seed data holds.
		int mine = 0;
		for (Map<String, Object> w : list("wishes")) {
			mine += "13700000001".equals(w.get("userId")) ? 1 : 0;
		}
		// Page 1 with up to 10 rows. The equality below assumes that user has at most 10 wishes.
		JSONObject d = data(post(h -> new GetWishingWallInfoTask(C, h).execute("13700000001", "1", "10")), 143);
		JSONArray rows = d.getJSONArray("wishes");
		assertEquals(mine, rows.length());
		assertEquals("李小姐", rows.getJSONObject(0).getString("userName"));
		d = data(post(h -> new GetOtherWishesTask(C, h).execute("13700000001", "1", "1")), 145);
		// total counts every wish not owned by that user. With a page size of 1, exactly one row
		// comes back.
		assertEquals(list("wishes").size() - mine, d.getInt("total"));
		assertEquals(1, d.getJSONArray("wishes").length());
		assertTrue(!"13700000001".equals(d.getJSONArray("wishes").getJSONObject(0).getString("userId")));
		// neither task reads the code: a refusal comes with the success code
		refused(post(h -> new GetWishingWallInfoTask(C, h).execute("", "0", "10")), 143, "分页参数有误");
		refused(post(h -> new GetOtherWishesTask(C, h).execute("", "5", "1")), 145, "分页参数有误");
	}

	@Test
	public void addsWishesWithAndWithoutImagesAndDeletesThem() throws Exception {
		String id = addWish("想要充电宝");
		assertEquals("13800000000", record("wishes", id).get("userId"));
		// A title of only a space is refused like an empty one.
		refused(post(h -> new AddWishTask(C, h).execute(" ", "内容")), 147, "心愿标题不能为空");
		// The images go as a JSON array string, and the server stores them as a list in the same
		// order.
		String shown = data(post(h -> new AddWishingWithImagesTask(C, h).execute("晒单", "新到的货",
				"[\"http://img/a.jpg\",\"http://img/b.jpg\"]")), 212).getString("wallId");
		assertEquals(Arrays.asList("http://img/a.jpg", "http://img/b.jpg"), record("wishes", shown).get("images"));
		// Malformed JSON for the images is refused.
		refused(post(h -> new AddWishingWithImagesTask(C, h).execute("晒单", "内容", "[坏的")), 212, "图片信息有误");

		data(post(h -> new DeleteWishTask(C, h).execute(id)), 149);
		assertNull(record("wishes", id));
		// A second delete of the same id is refused with 150, not the success code 149.
		refused(post(h -> new DeleteWishTask(C, h).execute(id)), 150, "心愿不存在");
		// Wish "1" belongs to another user, so deleting it is refused.
		refused(post(h -> new DeleteWishTask(C, h).execute("1")), 150, "只能删除自己的心愿");
		// Cleans up the wish with images.
		data(post(h -> new DeleteWishTask(C, h).execute(shown)), 149);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cancelsAPraise() throws Exception {
		String id = addWish("求老人机");
		((List<Object>) record("wishes", id).get("praises")).add("13800000000");
		// Cancelling the only praise drops the count to 0.
		assertEquals(0, data(post(h -> new CancelWishingPraiseTask(C, h).execute(id, "13800000000")), 210)
				.getInt("praiseCount"));
		// A second cancel is refused, because the praise is already gone.
		refused(post(h -> new CancelWishingPraiseTask(C, h).execute(id, "13800000000")), 211, "您还没有赞过这个心愿");
		// Cancelling for a user other than the signed-in one is refused.
		refused(post(h -> new CancelWishingPraiseTask(C, h).execute(id, "13700000001")), 211, "用户信息有误");
		data(post(h -> new DeleteWishTask(C, h).execute(id)), 149);
	}

	/**
	 * Opens the comment screen as a reply: the extras carry the reply prefix, shown as the hint,
	 * and the user being answered.
	 */
	private AddCommentActivity open(String wallId) {
		Intent i = new Intent(C, AddCommentActivity.class).putExtra("wallId", wallId).putExtra("replayInfo", "回复赵先生：")
				.putExtra("touserid", "13700000002").putExtra("tousername", "赵先生");
		return Robolectric.buildActivity(AddCommentActivity.class, i).setup().get();
	}

	@Test
	public void commentsThroughTheCommentScreenAndReadsTheComments() throws Exception {
		String id = addWish("求蓝牙耳机");
		AddCommentActivity a = open(id);
		EditText text = a.findViewById(R.id.et_add_comment);
		assertEquals("回复赵先生：", text.getHint().toString());
		// Sending with empty text only shows a local warning; nothing is posted.
		a.findViewById(R.id.ll_send).performClick();
		assertEquals(C.getString(R.string.comment_no_content_warning), ShadowToast.getTextOfLatestToast());
		text.setText("明天到货");
		// This send goes through the et_title_text view; the refused case below uses ll_send.
		a.findViewById(R.id.et_title_text).performClick();
		// The screen finishes itself only after a successful reply.
		await(a::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		JSONObject d = data(post(h -> new CommentTask(C, h).execute(id, "1", "10")), 160);
		JSONObject c = d.getJSONArray("comments").getJSONObject(0);
		// The stored comment is the reply prefix followed by the typed text.
		assertEquals("回复赵先生：明天到货", c.getString("content"));
		assertEquals("赵先生", c.getString("toUserName"));
		refused(post(h -> new CommentTask(C, h).execute("999", "1", "10")), 161, "心愿不存在");

		// refused: the screen shows the server's message and stays
		AddCommentActivity b = open("999");
		((EditText) b.findViewById(R.id.et_add_comment)).setText("好的");
		// Wish 999 does not exist, so the server refuses the comment.
		b.findViewById(R.id.ll_send).performClick();
		await(() -> "心愿不存在".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the screen stays open so the text can be sent again.
		assertTrue(!b.isFinishing());
		data(post(h -> new DeleteWishTask(C, h).execute(id)), 149);
	}
}
