/*
 * Robolectric tests that drive the address screens (add/edit, select, manage) and the in-store
 * booking screen against the stub server that ServerTestRunner runs. Screens are built with
 * Robolectric, filled through their views and clicked. Then await polls until the screen and the
 * server agree. Helpers read the server's shared data map while holding the SERVER monitor, so the
 * tests can check what was actually stored for the sample owner 13800000000. Each test signs in
 * first and then adds the entries it needs.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.chinamobile.shandong.ServerTestRunner.SERVER;
import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ServerTestRunner.class)
public class AddressJobsTest {
	/**
	 * Runs before each test, so every test starts signed in.
	 */
	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	/**
	 * Reads StubServer's public "data" field by reflection and returns the table stored under key.
	 * The lock is released on return, so callers that walk the returned table take SERVER
	 * themselves.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> state(String key) throws Exception {
		synchronized (SERVER) {
			// A key with no table yields null.
			return (Map<String, Object>) ((Map<String, Object>) StubServer.class.getField("data").get(SERVER)).get(key);
		}
	}

	/** The sample owner's address with this name or id (a copy of the server's record), or null. */
	@SuppressWarnings("unchecked")
	private static JSONObject saved(String name) throws Exception {
		synchronized (SERVER) {
			// The book is keyed by the owner's phone; if that owner has no book, get returns null
			// and the loop throws NullPointerException.
			for (Object o : (List<Object>) state("addressBooks").get("13800000000")) {
				Map<String, Object> a = (Map<String, Object>) o;
				// Matching either field lets callers pass a name or an id; the first match wins.
				if (name.equals(a.get("receiveUserName")) || name.equals(a.get("consignee_id"))) {
					// Wrapped as a fastjson JSONObject so tests can read fields with getString.
					return new JSONObject(a);
				}
			}
		}
		// Tests use a null result to prove that a deletion reached the server.
		return null;
	}

	/**
	 * Resolves the app's string resource so it can be compared with toast text.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Adds an address to the sample owner's book through the app's own request; answers its id. */
	private static String addOwn(String name) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		// Keys and values alternate: even indexes are keys and the next index holds the value. The
		// array must have even length, or kv[i + 1] overruns it.
		String[] kv = { "consignee_id", "", "pay_username", "小王的微店", "pay_usertel", "13800000000", "receiveUserName", name,
				"receiveUserTel", "13700000000", "provice", "山东省", "provicecode", "370000", "city", "青岛市", "citycode", "370200",
				"deliveryArea", "崂山区", "deliveryAreacode", "370212", "deliveryAddress", "海尔路1号", "deliveryZip", "266100" };
		// Steps by two, e.g. i = 0 puts "consignee_id" to "" and i = 2 puts "pay_username".
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Sent as the number 0, not a string, after the string pairs.
		p.put("isdefult", 0);
		// Runs on the test thread and parses the reply with org.json, hence the full name beside
		// the fastjson import. It throws JSONException if Data or consignee_id is absent.
		return new org.json.JSONObject(HttpUtil.getHttp(Contents.Url.EditBook, p)).getJSONObject("Data").getString("consignee_id");
	}

	/** The id of the account's default address on the server. */
	@SuppressWarnings("unchecked")
	private static String defaultId() throws Exception {
		synchronized (SERVER) {
			for (Object o : (List<Object>) state("addressBooks").get("13800000000")) {
				// Only the string "1" matches; a numeric 1 in the record would not.
				if ("1".equals(((Map<String, Object>) o).get("isdefult"))) {
					return (String) ((Map<String, Object>) o).get("consignee_id");
				}
			}
		}
		// Empty string when no entry is marked default.
		return "";
	}

	/**
	 * Tests compare adapter counts with this plus one, e.g. 3 entries give an adapter count of 4.
	 */
	@SuppressWarnings("unchecked")
	private static int bookSize() throws Exception {
		synchronized (SERVER) {
			return ((List<Object>) state("addressBooks").get("13800000000")).size();
		}
	}

	/**
	 * The plain ListView inside the pull-to-refresh widget.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_address)).getRefreshableView();
	}

	/** The row of the list whose text view id shows text, scrolling down from the top to it, or null. */
	private static View row(ListView lv, int id, String text) {
		// Starts at the top because only on-screen rows exist as child views, and they are reused
		// while scrolling.
		lv.setSelection(0);
		// At most 100 rounds of 100 pixels, so about 10000 pixels can be searched before giving up
		// with null.
		for (int n = 0; n < 100; n++) {
			// Lets queued layout run so the children reflect the current scroll position.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(id);
				// contentEquals compares the text content whatever CharSequence type getText
				// returns.
				if (t != null && text.contentEquals(t.getText())) {
					return lv.getChildAt(i);
				}
			}
			// Once the last item is visible there is nothing left to scroll to.
			if (lv.getLastVisiblePosition() >= lv.getCount() - 1) {
				break;
			}
			lv.scrollListBy(100);
		}
		return null;
	}

	/** The add/edit screen as checkout opens it when the account has no address. */
	private static Intent addFromCheckout() {
		// Mimics checkout: every address extra is an empty string, isEdit is false and isdefult is
		// the integer 1, which the first test expects to come back as default "1".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class);
		i.putExtra("page_from", "CommitOrder");
		for (String k : new String[] { "consignee_id", "receiveUserName", "receiveUserTel", "provice", "provicecode", "city",
				"citycode", "deliveryArea", "deliveryAreacode", "deliveryAddress", "deliveryZip", "pay_usertel", "pay_username" }) {
			i.putExtra(k, "");
		}
		i.putExtra("isEdit", false);
		i.putExtra("isdefult", 1);
		return i;
	}

	/** Picks province, city and county by name in the area dialog, once its list has come. */
	private static void pickArea(String... names) throws Exception {
		// Works on whichever dialog is latest, expected to be the area dialog that a tv_address
		// click opens.
		final Dialog d = ShadowDialog.getLatestDialog();
		final int[] ids = { R.id.sp_province, R.id.sp_city, R.id.sp_county };
		for (int n = 0; n < names.length; n++) {
			final Spinner sp = (Spinner) d.findViewById(ids[n]);
			// More than one entry is taken as the spinner's list having arrived.
			await(() -> sp.getCount() > 1);
			for (int i = 0; i < sp.getCount(); i++) {
				// A name that is absent leaves the selection unchanged; with duplicates, the last
				// match is selected.
				if (names[n].equals(sp.getItemAtPosition(i))) {
					sp.setSelection(i);
				}
			}
			await(() -> true);
		}
		// Fewer names than spinners leaves the later spinners as they are.
		d.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void addAnAddressFromCheckout() throws Exception {
		// setup() takes the activity through create, start and resume.
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, addFromCheckout()).setup().get();
		a.findViewById(R.id.btn_save).performClick();
		// Saving with nothing filled in is refused with the name-required toast before any request
		// is made.
		assertEquals(str(R.string.consignee_name_not_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_consignee_name, "赵六");
		type(a, R.id.et_consignee_phone, "13712345678");
		a.findViewById(R.id.tv_address).performClick();
		pickArea("山东省", "济南市", "历下区");
		// The area field shows the three chosen names joined by single spaces.
		assertEquals("山东省 济南市 历下区", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
		type(a, R.id.et_consignee_address, "经十路99号");
		type(a, R.id.et_consignee_zip, "250014");
		a.findViewById(R.id.btn_save).performClick();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Here the record sits under Data in the "address" extra, unlike the select screen's
		// result.
		JSONObject got = JSONObject.parseObject(shadowOf(a).getResultIntent().getStringExtra("address")).getJSONObject("Data");
		assertEquals("赵六", got.getString("receiveUserName"));
		JSONObject saved = saved("赵六");
		assertEquals(got.getString("consignee_id"), saved.getString("consignee_id"));
		// The county chosen by name must be stored under its code.
		assertEquals("370102", saved.getString("deliveryAreacode"));
		assertEquals("1", saved.getString("isdefult"));
	}

	@Test
	public void addressBookFromTheSelectScreen() throws Exception {
		addOwn("簿删除");
		addOwn("簿默认");
		// The select screen is told which entry is current, here the server's default.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("AddressId", defaultId());
		SelectAddressActivity sel = Robolectric.buildActivity(SelectAddressActivity.class, i).setup().get();
		// Waits for the list to load all entries before opening the manage screen.
		await(() -> list(sel).getAdapter().getCount() == bookSize() + 1);
		sel.findViewById(R.id.tv_right_title).performClick();
		// The started intent recorded by Robolectric is used to build the manage screen.
		ManageAddressActivity m = Robolectric.buildActivity(ManageAddressActivity.class, shadowOf(sel).getNextStartedActivity()).setup().get();
		ListView lv = list(m);
		assertEquals(bookSize() + 1, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(lv, R.id.tv_name, saved(defaultId()).getString("receiveUserName"))
				.findViewById(R.id.tv_default_address).getVisibility());
		row(lv, R.id.tv_name, "簿删除").findViewById(R.id.ll_choise_delete).performClick();
		// Server, visible rows and adapter count are all awaited, so the toast check follows the
		// list refresh.
		await(() -> saved("簿删除") == null && row(lv, R.id.tv_name, "簿删除") == null && lv.getAdapter().getCount() == bookSize() + 1);
		assertEquals(str(R.string.book_delete_seccuss), ShadowToast.getTextOfLatestToast());
		row(lv, R.id.tv_name, "簿默认").findViewById(R.id.ll_address).performClick();
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("isEdit", false));
		assertEquals(saved("簿默认").getString("consignee_id"), edit.getStringExtra("consignee_id"));
		m.findViewById(R.id.tv_right_title).performClick();
		// The title button opens the add screen, not the edit screen.
		assertEquals(false, shadowOf(m).getNextStartedActivity().getBooleanExtra("isEdit", true));
		// A long click on a row makes it the default and closes the manage screen.
		row(lv, R.id.tv_name, "簿默认").findViewById(R.id.ll_address).performLongClick();
		await(m::isFinishing);
		assertEquals("1", saved("簿默认").getString("isdefult"));
	}

	@Test
	public void selectAnAddressForTheOrder() throws Exception {
		// Twelve extra entries make the list taller than the screen, so rows are reused while
		// scrolling.
		for (int n = 0; n < 12; n++) {
			addOwn("选" + n);
		}
		String current = defaultId();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("AddressId", current);
		SelectAddressActivity a = Robolectric.buildActivity(SelectAddressActivity.class, i).setup().get();
		final ListView lv = list(a);
		await(() -> lv.getAdapter().getCount() == bookSize() + 1);
		JSONObject def = saved(current);
		TextView marked = (TextView) row(lv, R.id.tv_name, def.getString("receiveUserName")).findViewById(R.id.tv_address);
		// The current entry's address text carries the default prefix.
		assertTrue(marked.getText().toString().startsWith("(默认) "));
		// Scrolling down to it, its row is a view first made for a row above.
		row(lv, R.id.tv_name, "选10").findViewById(R.id.delete).performClick();
		await(() -> saved("选10") == null && lv.getAdapter().getCount() == bookSize() + 1);
		for (int n = 0; n < 12; n++) {
			// n != 10 holds for every name except "选10", so only that entry must be gone.
			assertEquals(n != 10, saved("选" + n) != null);
		}
		// On the select screen btn_save opens the add screen with isEdit false.
		a.findViewById(R.id.btn_save).performClick();
		assertEquals(false, shadowOf(a).getNextStartedActivity().getBooleanExtra("isEdit", true));
		View pick = row(lv, R.id.tv_name, "选11");
		// Clicks the row at its adapter position; the screen finishes at once, so no await is
		// needed.
		lv.performItemClick(pick, lv.getPositionForView(pick), 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject got = JSONObject.parseObject(shadowOf(a).getResultIntent().getStringExtra("address"));
		// The select screen returns the record itself, with consignee_id at the top level.
		assertEquals(saved("选11").getString("consignee_id"), got.getString("consignee_id"));
	}

	/** Ticks the entry named text in the latest (hall) dialog once it shows, then its OK. */
	private static void choose(String text) throws Exception {
		// Waits for a hall dialog that is both current and showing, since each tap opens a new
		// one.
		await(() -> ShadowDialog.getLatestDialog() instanceof ChoiseHallTestDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		row((ListView) d.findViewById(R.id.lv_hall), R.id.search_user_name, text).findViewById(R.id.radio_btn).performClick();
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** The booking screen as a virtual type 7 product opens it, filled in: hall, second day (after a cancelled try), name, phone. */
	private static YuYueActivity booking(String phone) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YuYueActivity.class);
		// The start time is passed at minute precision.
		i.putExtra("CurrentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		i.putExtra("ProductId", "113");
		YuYueActivity a = Robolectric.buildActivity(YuYueActivity.class, i).setup().get();
		a.findViewById(R.id.ll_yuyue_city).performClick();
		choose("济南市");
		a.findViewById(R.id.ll_yuyue_area).performClick();
		choose("历下区");
		a.findViewById(R.id.ll_yuyue_name).performClick();
		choose("泉城路营业厅");
		a.findViewById(R.id.ll_yuyue_time).performClick();
		// A cancelled time dialog must close, and it is reopened afterwards to show it can be
		// retried.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.ll_yuyue_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The second option, which the booking test expects to be the date two days ahead.
		d.findViewById(R.id.radioBtn2).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		type(a, R.id.et_yuyue_name, "孙七");
		type(a, R.id.et_yuyue_tele, phone);
		return a;
	}

	private static YuyueResultDialog submit(Activity a) throws Exception {
		// Remembering the previous dialog keeps a result dialog from an earlier submit from being
		// taken as the new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.btn_yuyue).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof YuyueResultDialog);
		return (YuyueResultDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bookAnInStoreAppointment() throws Exception {
		YuYueActivity a = booking("13966667777");
		assertEquals("济南市历下区泉城路180号", ((TextView) a.findViewById(R.id.tv_hall_adderss)).getText().toString());
		// 2 × 86400000 ms is 48 hours ahead, formatted as a day only.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		assertEquals(day, ((TextView) a.findViewById(R.id.tv_yuyue_date)).getText().toString());
		YuyueResultDialog r = submit(a);
		assertEquals("预约成功", text(r, R.id.tvContent1));
		String no = text(r, R.id.tv_order_num);
		Map<String, Object> order = null;
		// Keeps the last order with that number; if none matches, order stays null and the next
		// assert throws.
		synchronized (SERVER) {
			for (Object o : (List<Object>) ((Map<String, Object>) StubServer.class.getField("data").get(SERVER)).get("orders")) {
				order = no.equals(((Map<String, Object>) o).get("orderNo")) ? (Map<String, Object>) o : order;
			}
		}
		assertEquals("1001", order.get("storeId"));
		assertEquals("13966667777", order.get("customerPhone"));
		assertEquals("113", ((Map<String, Object>) ((List<Object>) order.get("items")).get(0)).get("productId"));
		// The negative button opens the order screen for the new order number.
		r.findViewById(R.id.btn_tip_dialog_negative).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActOrderInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(no, next.getStringExtra(Contents.IntentKey.ORDER_NO));
	}

	@Test
	public void bookingRetriedAfterAFailedRequestAndRefusedTwice() throws Exception {
		YuYueActivity a = booking("13955556666");
		// Pointing the base URL at port 1 on loopback makes the request fail. The finally block
		// restores it even if the await fails, so later requests reach the stub server again.
		String server = Contents.URL_HTTP;
		Contents.URL_HTTP = "http://127.0.0.1:1/api/";
		try {
			a.findViewById(R.id.btn_yuyue).performClick();
			await(() -> str(R.string.common_network_timeout).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Contents.URL_HTTP = server;
		}
		// The same filled-in screen succeeds once the server is reachable again.
		assertEquals("预约成功", text(submit(a), R.id.tvContent1));
		YuyueResultDialog again = submit(a);
		// A second booking with the same phone is refused, and the result dialog hides its
		// negative button.
		assertEquals("预约失败", text(again, R.id.tvContent1));
		assertTrue(text(again, R.id.tvContent3).startsWith("失败原因:该手机号码已预约过"));
		assertEquals(View.GONE, again.findViewById(R.id.btn_tip_dialog_negative).getVisibility());
	}

	@Test
	public void malformedAddressRefusedThenCorrected() throws Exception {
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, addFromCheckout()).setup().get();
		a.findViewById(R.id.tv_address).performClick();
		// Confirming the area dialog with nothing chosen is refused with the full-area toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(str(R.string.choise_full_area), ShadowToast.getTextOfLatestToast());
		pickArea("山东省", "青岛市", "崂山区");
		type(a, R.id.et_consignee_name, "周八");
		// A five-digit phone and a four-digit zip make the save fail, and nothing is stored.
		type(a, R.id.et_consignee_phone, "12345");
		type(a, R.id.et_consignee_address, "松岭路1号");
		type(a, R.id.et_consignee_zip, "2661");
		a.findViewById(R.id.btn_save).performClick();
		await(() -> str(R.string.book_add_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, saved("周八"));
		// Correcting only the phone and zip is enough for the second save to go through.
		type(a, R.id.et_consignee_phone, "13712340000");
		type(a, R.id.et_consignee_zip, "266100");
		a.findViewById(R.id.btn_save).performClick();
		await(a::isFinishing);
		assertEquals("370212", saved("周八").getString("deliveryAreacode"));
	}

	@Test
	public void deletingAnAddressGoneElsewhereShowsTheServerMessage() throws Exception {
		// Adds an entry so the list has a row to delete.
		String id = addOwn("删两次");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("AddressId", defaultId());
		SelectAddressActivity a = Robolectric.buildActivity(SelectAddressActivity.class, i).setup().get();
		final ListView lv = list(a);
		await(() -> row(lv, R.id.tv_name, "删两次") != null);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("consignee_id", id);
		// Deletes the entry on the server directly, so the row on screen now points to a missing
		// entry.
		HttpUtil.getHttp(Contents.Url.CancelBook, p);
		row(lv, R.id.tv_name, "删两次").findViewById(R.id.delete).performClick();
		// Appending "" turns a missing toast into the text "null", so the poll never calls equals
		// on null; the expected server message ends with a space.
		await(() -> (ShadowToast.getTextOfLatestToast() + "").equals("该收货地址不存在或已删除 "));
	}
}
