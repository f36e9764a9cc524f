/*
 * Exercises the shop screens against the stub server: the shop tab, picking goods from the
 * library, shop editing, product groups, sharing and the activities tab. Server state is read and
 * written as JSON text through state and putState, which call the server's JSON library by
 * reflection under the SERVER lock. setUp saves "stores", "accounts" and "products" before signing
 * in, and tearDown writes them back, so changes made by setShelf, putState or the screens do not
 * carry over to other tests. count, rows, row and rowText read the pull lists through their
 * wrapped adapter, pick taps a menu row once it exists, and pull drags a list to load the next
 * page or to refresh.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.getGetIntegralListAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.ShareCreditSettingHelper;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop jobs: the shop tab, picking goods from the library, shop editing, product groups, the
 * share panel and the activities tab, against the stub server. Each test restores the server state
 * it changes.
 */
@RunWith(ServerTestRunner.class)
public class ShopJobsTest {
	/**
	 * Only these three keys are saved and restored around each test.
	 */
	private static final String[] KEYS = { "stores", "accounts", "products" };
	/**
	 * saved[i] holds the state of KEYS[i] as JSON text, taken before sign-in.
	 */
	private final String[] saved = new String[KEYS.length];

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < KEYS.length; i++) {
			// Taken before signIn, so anything the sign-in writes under these keys is rolled back
			// as well.
			saved[i] = state(KEYS[i]);
		}
		ServerTestRunner.signIn();
	}

	@After
	public void tearDown() throws Exception {
		for (int i = 0; i < KEYS.length; i++) {
			putState(KEYS[i], saved[i]);
		}
	}

	// ---- job 1: the shop tab ----

	@Test
	public void shopTabPagesSortsAndShowsChangesWhenShownAgain() throws Exception {
		// Eleven products on the shelf, more than the 10 rows the first page shows.
		setShelf("101", "102", "104", "105", "103", "106", "107", "108", "109", "110", "111");
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		final MyShopFragment shop = shopFragment(main);
		assertEquals("小王的微店", text(shop.getView(), R.id.tv_myshop_name));
		final PullToRefreshListView list = shop.getView().findViewById(R.id.pull_ref_myshop_list);
		await(() -> count(list) == 10);
		assertEquals("老人手机 大字大声", rowText(list, 6, R.id.tv_myshop_goods_name)); // latest on the shelf first
		// Dragging up at the end of the list loads the 11th product.
		pull(list, true);
		await(() -> count(list) == 11);
		assertEquals("华为 Mate 手机 64G", rowText(list, 10, R.id.tv_myshop_goods_name));

		shop.getView().findViewById(R.id.tv_myshop_all).performClick();
		// pwGoodCtgLeftMenu is the fragment's category popup, reached directly; its price entry
		// reorders the list.
		shop.pwGoodCtgLeftMenu.getContentView().findViewById(R.id.tv_myshop_price).performClick();
		await(() -> "华为 Mate 手机 64G".equals(rowText(list, 0, R.id.tv_myshop_goods_name)));
		shop.getView().findViewById(R.id.tv_preference).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_preference_price).performClick();
		await(() -> "数据线 Type-C".equals(rowText(list, 0, R.id.tv_myshop_goods_name)));
		assertEquals("价格（升序）", text(shop.getView(), R.id.tv_preference));

		// added elsewhere, the shop renamed: both show when the tab shows again
		setShelf("101", "102", "112");
		// Both static flags are raised so the fragment reloads its goods and the shop name when
		// the tab shows again.
		MyShopFragment.setRefreshGoods();
		JSONObject myshop = new JSONObject(prefs().getStringValue(Contents.Shared.myshop));
		prefs().putStringValue(Contents.Shared.myshop, myshop.put("storeName", "小王的新店").toString());
		MyShopFragment.isNeedRefreshMyShop = true;
		// Switching away and back re-shows the shop tab, which is when the flags are read.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		final MyShopFragment again = shopFragment(main);
		final PullToRefreshListView list2 = again.getView().findViewById(R.id.pull_ref_myshop_list);
		await(() -> count(list2) == 3);
		assertEquals("批量采购 手机壳", rowText(list2, 0, R.id.tv_myshop_goods_name));
		assertEquals("小王的新店", text(again.getView(), R.id.tv_myshop_name));
		// The shelf shrinks to two products, and a downward drag refreshes the list to match.
		setShelf("101", "102");
		pull(list2, false);
		await(() -> count(list2) == 2);
	}

	@Test
	public void shopTabEditsDeletesOpensAndSharesTheShop() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		MyShopFragment shop = shopFragment(main);
		final PullToRefreshListView list = shop.getView().findViewById(R.id.pull_ref_myshop_list);
		// No shelf is set in this test, so the list shows the saved shelf of four products.
		await(() -> count(list) == 4);
		assertEquals("快充充电器 18W", rowText(list, 0, R.id.tv_myshop_goods_name));

		row(list, 0).findViewById(R.id.tv_myshop_goods_edit).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("包邮到家");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "包邮到家".equals(rowText(list, 0, R.id.tv_myshop_goods_description)));
		// The server keeps descriptions per product id under the store.
		assertEquals("包邮到家", store().getJSONObject("descriptions").getString("105"));

		row(list, 0).findViewById(R.id.ll_myshop_goods).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra(Contents.IntentKey.ID));

		row(list, 0).findViewById(R.id.tv_myshop_goods_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> count(list) == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(onShelf("105"));

		// Sharing to QQ must end with the success toast.
		shop.getView().findViewById(R.id.tv_myshop_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_qq).performClick();
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		shop.getView().findViewById(R.id.tv_myshop_add).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddNewGoodsActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(Contents.IntentValue.myshop, add.getIntExtra(Contents.IntentKey.addgoods, 0));
	}

	// ---- job 2: adding goods from the library ----

	@Test
	public void addNewGoodsBrowsesFiltersSortsSearchesAndTicks() throws Exception {
		setShelf("101", "102");
		Intent intent = new Intent().putExtra(Contents.IntentKey.addgoods, Contents.IntentValue.myshop)
				.putExtra("storeId", -1);
		AddNewGoodsActivity a = Robolectric.buildActivity(AddNewGoodsActivity.class, intent).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.pull_add_list);
		// The first page shows 10 library products, and a drag up adds the last 2.
		await(() -> count(list) == 10);
		pull(list, true);
		await(() -> count(list) == 12);

		a.findViewById(R.id.title_layout_left).performClick();
		pick(a, R.id.list_menu_parents, 1); // 手机
		pick(a, R.id.list_menu_son, 2); // 老人机
		await(() -> count(list) == 1);
		assertEquals("老人手机 大字大声\n", rowText(list, 0, R.id.tv_goods_name));
		a.findViewById(R.id.title_layout_right).performClick();
		pick(a, R.id.list_menu_parents, 2); // 小米
		pick(a, R.id.list_menu_son, 0); // 全部
		await(() -> count(list) == 3);

		a.findViewById(R.id.tv_price).performClick(); // a sort drops the filters
		await(() -> "营业厅 预约办理 宽带\n".equals(rowText(list, 0, R.id.tv_goods_name)));
		a.findViewById(R.id.tv_price).performClick();
		await(() -> "华为 平板 10寸\n".equals(rowText(list, 0, R.id.tv_goods_name)));

		a.findViewById(R.id.img_search).performClick();
		((EditText) a.findViewById(R.id.et_search_text)).setText("耳机");
		a.findViewById(R.id.img_search).performClick();
		await(() -> count(list) == 2);
		assertEquals("蓝牙耳机 无线运动\n", rowText(list, 0, R.id.tv_goods_name));

		View box = row(list, 0).findViewById(R.id.iv_goods_add);
		// Each click flips whether 104 is on the shelf: on, off, on. The await also waits for
		// LoadingDialog, so the next click does not overlap a request still running.
		for (final boolean on : new boolean[] { true, false, true }) {
			box.performClick();
			await(() -> onShelf("104") == on && !LoadingDialog.isShowing());
		}
		// a new search binds the ticked row's view to a product not on the shelf
		((EditText) a.findViewById(R.id.et_search_text)).setText("充值卡");
		a.findViewById(R.id.img_search).performClick();
		await(() -> "移动充值卡 100元\n".equals(rowText(list, 0, R.id.tv_goods_name)));
		box = row(list, 0).findViewById(R.id.iv_goods_add);
		// The reused check box must not stay ticked for a product that is not on the shelf.
		assertFalse(((android.widget.CheckBox) box).isChecked());
		for (final boolean on : new boolean[] { true, false }) {
			box.performClick();
			await(() -> onShelf("106") == on && !LoadingDialog.isShowing());
		}
		a.findViewById(R.id.ll_back).performClick(); // closes the search bar
		a.findViewById(R.id.ll_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void actAddGoodsAppendsPagesFiltersAndTicks() throws Exception {
		// Adds 12 copies of the tenth product with ids "9011" to "9022" (i = 1 gives "90" + 11),
		// so the library fills a 20-row page and has more left over.
		JSONArray products = new JSONArray(state("products"));
		for (int i = 1; i <= 12; i++) {
			products.put(new JSONObject(products.getJSONObject(9).toString()).put("id", "90" + (i + 10))
					.put("name", "测试商品" + i));
		}
		putState("products", products.toString());
		ActAddGoods a = Robolectric.buildActivity(ActAddGoods.class).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.pull_add_list);
		// Also waits until the categories are cached under category_data, which the brand menu
		// needs.
		await(() -> count(list) == 20 && prefs().getStringValue("category_data") != null);
		pull(list, true);
		await(() -> count(list) == 22);

		a.findViewById(R.id.brand_radio).performClick();
		pick(a, R.id.list_menu_parents, 3); // 中国移动
		pick(a, R.id.list_menu_son, 0); // 全部
		await(() -> count(list) == 6);
		a.findViewById(R.id.brand_radio).performClick();
		pick(a, R.id.list_menu_parents, 0); // 品牌: all goods again
		await(() -> count(list) == 20);

		row(list, 0).findViewById(R.id.ll_goods).performClick();
		assertEquals(GoodsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		View box = row(list, 0).findViewById(R.id.cb_add_good);
		// Rows hold JSON objects of the app's JSON library; the id is read from the adapter item
		// rather than from the shown text.
		final String id = ((com.alibaba.fastjson.JSONObject) rows(list).getItem(0)).getString("id");
		for (final boolean on : new boolean[] { true, false }) {
			box.performClick();
			await(() -> onShelf(id) == on && !LoadingDialog.isShowing());
		}
	}

	@Test
	public void addGoodsAddsTheTickedOnesOrReturnsThemInShareMode() throws Exception {
		Intent intent = new Intent().putExtra(Contents.IntentKey.addgoods, Contents.IntentValue.myshop)
				.putExtra("storeId", -1);
		AddGoodsActivity a = Robolectric.buildActivity(AddGoodsActivity.class, intent).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.pull_ref_add_list);
		await(() -> count(list) == 10);
		a.findViewById(R.id.title_layout_left).performClick();
		await(() -> a.findViewById(R.id.lay_menu_bg).getVisibility() == View.VISIBLE);
		pick(a, R.id.list_menu_parents, 3); // 充值卡
		pick(a, R.id.list_menu_son, 0);
		await(() -> count(list) == 4);
		row(list, 0).findViewById(R.id.ll_goods_info).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// the share id 0 that the page rewrites to the store's after an add
		assertTrue(web.getStringExtra(Contents.IntentKey.url).endsWith("&share=0/0/1.html"));
		row(list, 0).findViewById(R.id.ll_goods_add).performClick();
		row(list, 1).findViewById(R.id.ll_goods_add).performClick();
		// The bottom bar counts the ticked rows.
		assertEquals("已选2件商品", text(a.getWindow().getDecorView(), R.id.tv_bottom_num));
		a.findViewById(R.id.tv_bottom_confirm).performClick();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result lists the ticked ids joined by commas, in row order.
		assertEquals("106,107", shadowOf(a).getResultIntent().getStringExtra(Contents.IntentKey.ID));
		assertTrue(onShelf("107"));

		// With jsongoods set, the screen returns the picked products as JSON under result code 3.
		Intent share = new Intent().putExtra(Contents.IntentKey.jsongoods, "{\"product\":[]}");
		AddGoodsActivity b = Robolectric.buildActivity(AddGoodsActivity.class, share).setup().get();
		final PullToRefreshListView shelf = b.findViewById(R.id.pull_ref_add_list);
		await(() -> count(shelf) == 6);
		row(shelf, 0).findViewById(R.id.ll_goods_add).performClick();
		b.findViewById(R.id.tv_bottom_confirm).performClick();
		assertEquals(3, shadowOf(b).getResultCode());
		JSONArray picked = new JSONObject(shadowOf(b).getResultIntent().getStringExtra(Contents.IntentKey.jsongoods))
				.getJSONArray(Contents.HttpResultKey.product);
		assertEquals(1, picked.length());
		// The returned product must equal the adapter item's JSON text.
		assertEquals(rows(shelf).getItem(0).toString(), picked.getJSONObject(0).toString());
	}

	@Test
	public void aRefusedAddShowsTheServerMessageAndUnticks() throws Exception {
		Intent intent = new Intent().putExtra(Contents.IntentKey.addgoods, Contents.IntentValue.myshop)
				.putExtra("storeId", -1);
		AddNewGoodsActivity a = Robolectric.buildActivity(AddNewGoodsActivity.class, intent).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.pull_add_list);
		await(() -> count(list) == 10);
		String name = rowText(list, 0, R.id.tv_goods_name).trim();
		// Product 103 is put on the shelf behind the screen's back, so adding it is refused by the
		// server.
		setShelf("101", "103"); // the first row went on the shelf meanwhile
		final View box = row(list, 0).findViewById(R.id.iv_goods_add);
		box.performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("老人手机 大字大声", name);
		java.util.HashMap<String, Object> again = new java.util.HashMap<String, Object>();
		again.put("productIds", "103");
		// The same add request is sent straight from the test to get the server's refusal text,
		// which the toast must repeat.
		JSONObject refused = new JSONObject(HttpUtil.getHttp(Contents.Url.AddProducts, again));
		assertFalse(Contents.SUCCESS_CODE.equals(refused.getString(Contents.HttpKey.ResultCode)));
		assertEquals(refused.getString(Contents.HttpKey.Message), ShadowToast.getTextOfLatestToast().trim());
		// After the refusal the box is unticked again.
		assertFalse(((android.widget.CheckBox) box).isChecked());
	}

	// ---- job 3: editing the shop ----

	@Test
	public void editShopPicksThemeUploadsLogoAndSaves() throws Exception {
		// a launch that shows the data notice makes the folders on the SD card and clears the cached images
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// NETREMIND false makes this launch show the notice, and accepting it runs the set-up the
		// comment above describes.
		prefs().putBooleanValue(Contents.Shared.NETREMIND, false);
		Robolectric.buildActivity(FirstPageActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
		final EditShopActivity a = Robolectric.buildActivity(EditShopActivity.class).setup().get();
		assertEquals("小王的微店", text(a.getWindow().getDecorView(), R.id.edit_shop_store_name));
		final LinearLayout themes = a.findViewById(R.id.ll_store_theme);
		// Themes are laid out in row containers; the second row's first cell is the third theme.
		await(() -> themes.getChildCount() == 2);
		View third = ((LinearLayout) themes.getChildAt(1)).getChildAt(0);
		assertEquals("雅致灰", text(third, R.id.item_store_theme_text));
		third.findViewById(R.id.item_store_theme_img).performClick();

		a.findViewById(R.id.edit_shop_store_ic).performClick();
		// Item 0 of the picture dialog starts the first of two requests. Their results are fed
		// back in the order they were started: first the picked file's Uri, then a bitmap under
		// "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", bitmap));
		await(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The uploaded logo's address is kept in the cached shop JSON; it must be under
		// PIC_URL_HTTP and must return bytes.
		final String logo = new JSONObject(prefs().getStringValue(Contents.Shared.myshop)).getString("storeLogo");
		assertTrue(logo.startsWith(Contents.PIC_URL_HTTP));
		InputStream in = new URL(logo).openStream();
		assertTrue(in.read(new byte[16]) > 0);
		in.close();

		((EditText) a.findViewById(R.id.edit_shop_store_name)).setText("小王的数码店");
		((EditText) a.findViewById(R.id.edit_shop_weixin)).setText("wx_new");
		((EditText) a.findViewById(R.id.edit_shop_other_contacts)).setText("QQ 10001");
		// Cleared first so that the last assert shows the save raised it.
		MyShopFragment.isNeedRefreshMyShop = false;
		a.findViewById(R.id.edit_shop_save).performClick();
		await(a::isFinishing);
		assertEquals("店铺信息已保存", ShadowToast.getTextOfLatestToast());
		JSONObject stored = new JSONObject(state("accounts")).getJSONObject("13800000000").getJSONObject("store");
		assertEquals("小王的数码店", stored.getString("storeName"));
		assertEquals("wx_new", stored.getString("WECHAT_NUM"));
		assertEquals("QQ 10001", stored.getString("OTHER_CONTACTS"));
		// Picking the third theme stores THEME_ID "3".
		assertEquals("3", stored.getString("THEME_ID"));
		assertEquals(logo, stored.getString("storeLogo"));
		assertEquals("小王的数码店", new JSONObject(prefs().getStringValue(Contents.Shared.myshop)).getString("storeName"));
		assertTrue(MyShopFragment.isNeedRefreshMyShop);
	}

	@Test
	public void editShopRefusesABlankName() throws Exception {
		EditShopActivity a = Robolectric.buildActivity(EditShopActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_shop_store_name)).setText("  ");
		a.findViewById(R.id.edit_shop_save).performClick();
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	// ---- job 4: product groups ----

	@Test
	public void groupsAreCreatedListedAndDeleted() throws Exception {
		final GroupProductActivity g = Robolectric.buildActivity(GroupProductActivity.class).setup().get();
		final ListAdapter grid = ((android.widget.GridView) g.findViewById(R.id.pull_ref_group_product_list)).getAdapter();
		// Two cells: the existing group and the cell whose ll_group_product_null starts the add
		// screen.
		await(() -> grid.getCount() == 2);
		assertEquals("热销手机", text(cell(g, 0), R.id.tv_group_title));

		cell(g, 1).findViewById(R.id.ll_group_product_null).performClick();
		Intent intent = shadowOf(g).getNextStartedActivity();
		AddGroupProductActivity add = Robolectric.buildActivity(AddGroupProductActivity.class, intent).setup().get();
		final PullToRefreshListView list = add.findViewById(R.id.pull_ref_add_group_product_list);
		await(() -> count(list) == 5); // the header row and the shelf
		((EditText) add.findViewById(R.id.et_group_name)).setText("配件精选");
		row(list, 1).findViewById(R.id.iv_add).performClick();
		add.findViewById(R.id.tv_ok_btn).performClick();
		// One ticked product is refused: a group needs at least two.
		assertEquals("每个分组至少选择2件商品", ShadowToast.getTextOfLatestToast());
		row(list, 2).findViewById(R.id.iv_add).performClick();
		add.findViewById(R.id.tv_ok_btn).performClick();
		await(add::isFinishing);
		assertEquals("添加分组成功", ShadowToast.getTextOfLatestToast());
		// The new group is added after the existing one and gets an empty description.
		JSONObject created = store().getJSONArray("groups").getJSONObject(1);
		assertEquals("配件精选", created.getString("title"));
		assertEquals("", created.getString("description"));
		assertEquals(2, created.getJSONArray("products").length());

		// Feeding the result back to the groups screen reloads the grid: two groups and the add
		// cell make three.
		shadowOf(g).receiveResult(intent, Activity.RESULT_OK, new Intent());
		await(() -> grid.getCount() == 3);
		cell(g, 1).findViewById(R.id.iv_group_delete).performClick();
		await(() -> "删除分组成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the new group leaves only the first one.
		assertEquals(1, store().getJSONArray("groups").length());
	}

	@Test
	public void aGroupIsEditedFromItsDetail() throws Exception {
		GroupProductActivity g = Robolectric.buildActivity(GroupProductActivity.class).setup().get();
		final ListAdapter grid = ((android.widget.GridView) g.findViewById(R.id.pull_ref_group_product_list)).getAdapter();
		await(() -> grid.getCount() == 2);
		cell(g, 0).findViewById(R.id.ll_group_product).performClick();
		GroupProductDetailActivity d = Robolectric.buildActivity(GroupProductDetailActivity.class,
				shadowOf(g).getNextStartedActivity()).setup().get();
		ListAdapter products = ((android.widget.GridView) d.findViewById(R.id.pull_ref_group_product_list)).getAdapter();
		assertEquals(3, products.getCount()); // two products and the edit cell
		// Deleting from a group of two is refused.
		products.getView(0, null, null).findViewById(R.id.img_delete).performClick();
		assertEquals("分组内至少保留2件商品", ShadowToast.getTextOfLatestToast());

		products.getView(2, null, null).findViewById(R.id.ll_goods_null).performClick();
		Intent edit = shadowOf(d).getNextStartedActivity();
		AddGroupProductActivity add = Robolectric.buildActivity(AddGroupProductActivity.class, edit).setup().get();
		final PullToRefreshListView list = add.findViewById(R.id.pull_ref_add_group_product_list);
		await(() -> count(list) == 5);
		final ListView[] types = new ListView[1];
		// ll_type is clicked again on each poll until the popup's list holds three entries,
		// because the categories arrive asynchronously.
		await(() -> { // the category menu, once the shop's categories have come
			add.findViewById(R.id.ll_type).performClick();
			types[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
			return types[0].getAdapter().getCount() == 3;
		});
		types[0].getAdapter().getView(2, null, types[0]).findViewById(R.id.tv_type).performClick(); // 充电器
		await(() -> count(list) == 2);
		row(list, 1).findViewById(R.id.iv_add).performClick(); // 快充充电器 18W
		add.findViewById(R.id.tv_ok_btn).performClick();
		await(add::isFinishing);
		JSONObject group = store().getJSONArray("groups").getJSONObject(0);
		// 105 is added after the group's 101 and 102, and the group keeps its description.
		assertEquals("[\"101\",\"102\",\"105\"]", group.getJSONArray("products").toString());
		assertEquals("店主推荐", group.getString("description"));

		// The add screen's result is replayed into the detail screen, which then shows three
		// products and the edit cell.
		shadowOf(d).receiveResult(edit, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(4, products.getCount());
		products.getView(0, null, null).findViewById(R.id.img_delete).performClick();
		await(() -> store().getJSONArray("groups").getJSONObject(0).getJSONArray("products").length() == 2);
		await(() -> products.getCount() == 3); // the reply is handled within this test
		assertEquals("店主推荐", store().getJSONArray("groups").getJSONObject(0).getString("description"));
	}

	// ---- job 5: the share panel ----

	@Test
	public void aProductShareRegistersFirstAndSharesTheReturnedUrl() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final PullToRefreshListView list = shopFragment(main).getView().findViewById(R.id.pull_ref_myshop_list);
		await(() -> count(list) == 4);
		// Sharing the first row by SMS registers a share with the server first; the SMS text ends
		// with that share's id.
		row(list, 0).findViewById(R.id.tv_myshop_goods_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_sms).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		JSONObject share = store().getJSONArray("shares").getJSONObject(0);
		assertEquals("105", share.getString("productId"));
		assertTrue(sms.getStringExtra("sms_body").endsWith("shop/product?id=105&storeId=1001&share=" + share.getString("id")));

		row(list, 1).findViewById(R.id.tv_myshop_goods_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wx_q).performClick();
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second share adds a second share record.
		assertEquals(2, store().getJSONArray("shares").length());
	}

	@Test
	public void theShareFrameCopiesAndPreviewsTheProductLink() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final PullToRefreshListView list = shopFragment(main).getView().findViewById(R.id.pull_ref_myshop_list);
		await(() -> count(list) == 4);
		row(list, 0).findViewById(R.id.tv_myshop_goods_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy_info).performClick();
		// The copied link has no share parameter, and the preview opens exactly that link.
		String link = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(link, link.endsWith("shop/product?id=105&storeId=1001"));
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.tv_myshop_goods_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pre).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra(Contents.IntentKey.url));
	}

	@Test
	public void theCreditHelperRegistersTheShareWithTheNoCreditOption() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final Message[] got = new Message[2];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 60 goes to slot 0 and every other what to slot 1. Message.obtain copies the
				// message, because the original is recycled after handleMessage returns.
				got[msg.what == 60 ? 0 : 1] = Message.obtain(msg);
			}
		};
		// The task's reply carries the list that showCreditSettingDialog is given below.
		new getGetIntegralListAsyncTask(a, h).execute();
		await(() -> got[0] != null);
		ShareCreditSettingHelper helper = new ShareCreditSettingHelper("101", 1001, a, h);
		helper.showCreditSettingDialog(got[0].obj.toString(), "50");
		// The helper's static fields hold three options, and the selected one has id "1".
		assertEquals(3, ShareCreditSettingHelper.integral_description.length);
		assertEquals("1", ShareCreditSettingHelper.integral_id[ShareCreditSettingHelper.integralIndex]);
		await(() -> got[1] != null);
		assertEquals(62, got[1].what);
		// The share reply's Data holds the product and store ids.
		assertTrue(new JSONObject(got[1].obj.toString()).getString("Data").contains("id=101&storeId=1001"));
		JSONObject share = store().getJSONArray("shares").getJSONObject(0);
		assertEquals("1", share.getString("integralId"));
	}

	// ---- job 6: the activities tab ----

	@Test
	public void activitiesTabGoesBackInsideThePageThenToTheExitDialog() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		MyactiveFragment2 active = (MyactiveFragment2) main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.view_bottom_myactive));
		WebView web = active.getView().findViewById(R.id.wv_myactive);
		String index = shadowOf(web).getLastLoadedUrl();
		// The index address takes the store id and the current token.
		assertEquals(Contents.Url.CoustomActivityIndex + "storeId=1001&token=" + Contents.TOKEN, index);
		// read fetches the page straight from the stub server to check its content.
		String page = read(index);
		assertTrue(page.contains("爆款特卖") && page.contains("本店已上架 3 件"));

		shadowOf(web).pushEntryToHistory(index); // the shadow keeps no history of its own
		String detail = Contents.SERVER + "activity/detail?id=1&storeId=1001";
		// The page's client handles the detail link itself: it returns true and loads the link in
		// the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
		assertEquals(detail, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(detail);
		assertTrue(read(detail).contains("华为 Mate 手机 64G"));
		Dialog before = ShadowDialog.getLatestDialog();
		// The first back goes back inside the web view's history and shows no new dialog; the
		// second back shows the exit dialog.
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(index, web.getOriginalUrl());
		assertTrue(before == ShadowDialog.getLatestDialog());
		main.onBackPressed();
		assertTrue(before != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("确定要退出吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tip_dialog_content));
	}

	// ---- helpers ----

	private static Object data() throws Exception {
		// The server's whole state, read from StubServer's public data field.
		return StubServer.class.getField("data").get(ServerTestRunner.SERVER);
	}

	/** The server's state under key as JSON text (its JSON classes are not this sandbox's). */
	private static String state(String key) throws Exception {
		Object data = data();
		synchronized (ServerTestRunner.SERVER) {
			// get and toJSONString are called by reflection because data's classes come from the
			// server's class loader. The SERVER lock keeps the read from interleaving with a
			// request the server is answering.
			Object v = data.getClass().getMethod("get", Object.class).invoke(data, key);
			return (String) Class.forName("com.alibaba.fastjson.JSON", true, data.getClass().getClassLoader())
					.getMethod("toJSONString", Object.class).invoke(null, v);
		}
	}

	private static void putState(String key, String json) throws Exception {
		Object data = data();
		synchronized (ServerTestRunner.SERVER) {
			Object v = Class.forName("com.alibaba.fastjson.JSON", true, data.getClass().getClassLoader())
					.getMethod("parse", String.class).invoke(null, json);
			// put replaces the whole value under key.
			data.getClass().getMethod("put", String.class, Object.class).invoke(data, key, v);
		}
	}

	private static JSONObject store() throws Exception {
		return new JSONObject(state("stores")).getJSONObject("1001");
	}

	private static boolean onShelf(String id) throws Exception {
		// Searching for the quoted id keeps "10" from matching "101"; ids must be stored as
		// strings.
		return store().getJSONArray("shelf").toString().contains("\"" + id + "\"");
	}

	private static void setShelf(String... ids) throws Exception {
		JSONObject stores = new JSONObject(state("stores"));
		// Only store 1001's shelf is replaced; the other stores are written back unchanged.
		stores.getJSONObject("1001").put("shelf", new JSONArray(java.util.Arrays.asList(ids)));
		putState("stores", stores.toString());
	}

	private static SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static MyShopFragment shopFragment(ActMain main) {
		// Idling lets the tab's fragment transaction run before the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (MyShopFragment) main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.view_bottom_enter_store));
	}

	private static String text(View root, int id) {
		TextView v = root.findViewById(id);
		// Returns null when the root has no view with that id.
		return v == null ? null : v.getText().toString();
	}

	/** Rows in the list so far (0 before it has an adapter). */
	private static int count(PullToRefreshBase<ListView> list) {
		return list.getRefreshableView().getAdapter() == null ? 0 : rows(list).getCount();
	}

	/** The list's own adapter (without the pull list's header row). */
	private static BaseAdapter rows(PullToRefreshBase<ListView> list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// Pull lists wrap their adapter in a HeaderViewListAdapter for the header row; unwrapping
		// makes position 0 the first real row.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static View row(PullToRefreshBase<ListView> list, int position) {
		return rows(list).getView(position, null, list.getRefreshableView());
	}

	private static String rowText(PullToRefreshBase<ListView> list, int position, int id) {
		return text(row(list, position), id);
	}

	private static View cell(Activity a, int position) {
		android.widget.GridView grid = a.findViewById(R.id.pull_ref_group_product_list);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Picks a row of a menu list as a tap does. */
	private static void pick(Activity a, int listId, int position) throws Exception {
		final ListView menu = a.findViewById(listId);
		// Waits until the menu has a row at position, since menus fill asynchronously.
		await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > position);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
	}

	/** A drag on the pull list, scrolled to its end or top: up (load more) or down (refresh). */
	private static void pull(PullToRefreshBase<ListView> view, boolean up) {
		ListView list = view.getRefreshableView();
		if (up) {
			// Up: select the last row so that a drag at the end loads more.
			list.setSelection(list.getCount() - 1);
		} else {
			// Down: scroll back by far more than the list's height to reach the top.
			list.scrollListBy(-list.getHeight() * list.getCount()); // up to the (empty) first row
		}
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Starts from the view's centre; d = -1 drags the finger up and d = 1 drags it down, 40 px
		// then 400 px.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, d = up ? -1 : 1;
		// All four events share down time t, with event times 10 ms apart, so they form a single
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + d * 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + d * 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + d * 400, 0));
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Reads the whole body and decodes it as UTF-8.
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}
}
