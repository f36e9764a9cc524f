/*
 * Robolectric tests that drive the catalog screens against the stub server behind
 * ServerTestRunner: the home tab, subject pages, search, category lists, product detail,
 * sales-best, roaming and the older home page. Each test builds an activity and waits with await
 * until its asynchronous replies fill the adapters. It then taps views or simulates pull gestures,
 * and checks results against the server's live data, which data() reads through reflection.
 * Started screens are checked by taking the next queued intent with next(). Several tests change
 * that shared data, mainly the sample shop's shelf and the products list; only categoryList undoes
 * its changes, in a finally block.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.activity.index.SubjectActivity;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.util.Contents;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.chinamobile.shandong.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, subjects, search, category lists, product detail, sales-best and roaming, against the stub server. */
@RunWith(ServerTestRunner.class)
public class CatalogJobsTest {

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each one starts from the sign-in state that
		// ServerTestRunner.signIn sets up.
		ServerTestRunner.signIn();
	}

	@Test
	public void homeTab() throws Exception {
		// setup() takes the activity through create, start and resume, so its loading requests are
		// already issued when the views are looked up.
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		PullToRefreshBase<ListView> pull = main.findViewById(R.id.pull_ref_recommend_list);
		ListView list = pull.getRefreshableView();
		ViewGroup subjects = main.findViewById(R.id.subject_container), actives = main.findViewById(R.id.active_container);
		// Replies arrive asynchronously, so the test waits until all three containers are filled:
		// 3 list rows, 2 subject cards and 2 activity banners.
		await(() -> rows(list).getCount() == 3 && subjects.getChildCount() == 2 && actives.getChildCount() == 2);
		// These are recommendation ids in server order, and the list screen shows them two to a
		// row.
		List<Object> recommend = list("recommend");
		// two per row, and a tap opens the product
		View row = rows(list).getView(0, null, list);
		// Row 0 holds recommend ids 0 (left cell) and 1 (right cell), so its right name must match
		// index 1.
		assertEquals(name((String) recommend.get(1)), text(row, R.id.tv_sort_good_right));
		row.findViewById(R.id.ll_goods_main_sale_left).performClick();
		assertEquals(recommend.get(0), next(main, GoodsDetailActivity.class).getStringExtra(Contents.IntentKey.ID));
		// pull up: the next page, then pull down: the first again
		pull(pull, true);
		await(() -> rows(list).getCount() == 6);
		assertEquals(name((String) recommend.get(6)), text(rows(list).getView(3, null, list), R.id.tv_sort_good_left));
		// Pulling down at the top reloads page 1 and replaces the list, so the count drops back to
		// 3 rows.
		pull(pull, false);
		await(() -> rows(list).getCount() == 3);
		// back to top
		list.setSelection(list.getCount() - 1);
		// Selecting the last row first means the top button has something to scroll back; idle
		// runs the queued scroll before the check.
		idle();
		main.findViewById(R.id.img_top).performClick();
		idle();
		// The check allows position 0 or 1, not exactly 0.
		assertTrue(list.getFirstVisiblePosition() <= 1);
		// banners route by type
		SliderLayout slider = main.findViewById(R.id.slider);
		// Route classes indexed by banner position. Only the first banner's intent carries a url
		// extra; the other two must have none.
		Class<?>[] routes = { WebActivity.class, SalesBestActivity.class, GoodsDetailActivity.class };
		for (int i = 0; i < 3; i++) {
			slider.setCurrentPosition(i, false);
			slider.getCurrentSlider().getView().performClick();
			Intent to = next(main, routes[i]);
			assertEquals(i == 0 ? SERVER.base() + "catalog/banner?id=1" : null, to.getStringExtra("url"));
		}
		// the category strip: a category opens its list, the bulk one bulk buying
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.h_listview)).getChildAt(0);
		assertEquals("手机", text(strip.getChildAt(0), R.id.tv_hot_category));
		strip.getChildAt(0).performClick();
		// The first cell passes category id 1 to the list screen, while cell 3 opens bulk buying
		// with its title instead.
		assertEquals(1, next(main, SortSaleActivity.class).getIntExtra("id", 0));
		strip.getChildAt(3).performClick();
		assertEquals("批量采购", next(main, ActBulkBuying.class).getStringExtra("title"));
		// subject cards show their first products; activity banners open their page
		String card = texts(subjects.getChildAt(1));
		assertTrue(card, card.contains("热销精选") && card.contains(name("101")));
		actives.getChildAt(0).performClick();
		assertEquals(SERVER.base() + "catalog/activity?id=1", next(main, WebActivity.class).getStringExtra("url"));
	}

	@Test
	public void subjectPage() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		ViewGroup subjects = main.findViewById(R.id.subject_container);
		await(() -> subjects.getChildCount() == 2);
		subjects.getChildAt(1).findViewById(R.id.tv_more).performClick();
		// The subject page is started with the exact intent the card's "more" link queued, so it
		// gets the same extras.
		SubjectActivity page = start(SubjectActivity.class, next(main, SubjectActivity.class));
		assertEquals("热销精选", text(page.getWindow().getDecorView(), R.id.title));
		PullToRefreshBase<ListView> pull = page.findViewById(R.id.listview);
		List<Object> ids = list(list("subjects").get(1), "products");
		// The first page shows 10 products. One pull up brings in all of the subject's ids, and a
		// second pull finds none left and only shows the toast.
		assertEquals(10, rows(pull.getRefreshableView()).getCount());
		pull(pull, true);
		assertEquals(ids.size(), rows(pull.getRefreshableView()).getCount());
		pull(pull, true);
		assertEquals("没有更多商品了", ShadowToast.getTextOfLatestToast());
		// The last row must show the subject's last product, and tapping it opens that product's
		// detail.
		View last = rows(pull.getRefreshableView()).getView(ids.size() - 1, null, pull.getRefreshableView());
		assertEquals(name((String) ids.get(ids.size() - 1)), text(last, R.id.tv_name));
		last.findViewById(R.id.ll_product).performClick();
		assertEquals(ids.get(ids.size() - 1), next(page, GoodsDetailActivity.class).getStringExtra(Contents.IntentKey.ID));
	}

	@Test
	public void search() throws Exception {
		// External storage is reported as mounted so the history file can be written, and the file
		// is deleted so history starts empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Contents.searchdir).delete();
		SearchActivity s = start(SearchActivity.class, new Intent().putExtra(Contents.IntentKey.TAG_SEARCH_ALL, true));
		PullToRefreshBase<ListView> pull = s.findViewById(R.id.pull_ref_recommend_list);
		// The expected results are computed from the server's product names in library order; page
		// 1 shows 5 of them and one pull brings in the rest.
		List<String> machines = namesWith("机");
		searchFor(s, "机");
		await(() -> rows(pull.getRefreshableView()).getCount() == 5);
		pull(pull, true);
		await(() -> rows(pull.getRefreshableView()).getCount() == machines.size());
		assertEquals(machines, names(pull.getRefreshableView(), R.id.tv_name));
		// a new keyword starts again at page 1
		searchFor(s, "充值");
		await(() -> names(pull.getRefreshableView(), R.id.tv_name).equals(namesWith("充值")));
		searchFor(s, "没有这种");
		// A keyword with no matches is checked through its toast, not the list.
		await(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
		// the history: reused by a tap, then cleared
		s = start(SearchActivity.class, new Intent().putExtra(Contents.IntentKey.TAG_SEARCH_ALL, true));
		ListView history = s.findViewById(R.id.lv_history);
		assertEquals(Arrays.asList("机", "充值", "没有这种"), names(history, R.id.tv_history).subList(1, 4));
		// Tapping the "机" entry repeats that search, which shows its 5-row first page again.
		rows(history).getView(1, null, history).findViewById(R.id.tv_history).performClick();
		PullToRefreshBase<ListView> pull2 = s.findViewById(R.id.pull_ref_recommend_list);
		await(() -> rows(pull2.getRefreshableView()).getCount() == 5);
		// Clearing deletes the history file and hides the whole history section.
		s.findViewById(R.id.tv_clear).performClick();
		assertFalse(new File(Contents.searchdir).exists());
		assertEquals(View.GONE, s.findViewById(R.id.ll_search_history).getVisibility());
		// from the shop tab: only my shop's products
		s = start(SearchActivity.class, new Intent().putExtra(Contents.IntentKey.TAG_SEARCH_ALL, false));
		PullToRefreshBase<ListView> pull3 = s.findViewById(R.id.pull_ref_recommend_list);
		// With TAG_SEARCH_ALL false, the search covers only the shelf of store 1001.
		searchFor(s, "机");
		List<String> mine = new ArrayList<String>();
		// Builds the expected shop results: each "机" name, in library order, that belongs to a
		// product on the shelf.
		for (String name : machines) {
			for (Object id : shelf()) {
				if (name.equals(name(id.toString()))) {
					mine.add(name);
				}
			}
		}
		// Both conditions are needed, because containsAll alone would also pass with extra rows.
		await(() -> names(pull3.getRefreshableView(), R.id.tv_name).containsAll(mine)
				&& rows(pull3.getRefreshableView()).getCount() == mine.size());
	}

	@Test
	public void categoryList() throws Exception {
		// paging: a category of 22 products of this test's own, 20 to a page
		List<Object> products = list("products");
		List<Object> own = new ArrayList<Object>();
		for (int i = 1; i <= 22; i++) {
			// Each sample copies product 101's fields and overrides the id ("9901" to "99022"),
			// the name, category 990 and an empty brand.
			Map<String, Object> p = new LinkedHashMap<String, Object>(product("101"));
			p.put("id", "990" + i);
			p.put("name", "翻页样品 " + i);
			p.put("categoryId", "990");
			p.put("brandId", "");
			own.add(p);
		}
		products.addAll(own);
		// The finally block removes the samples even if an assertion fails, so later tests see the
		// original catalog.
		try {
			SortSaleActivity a = start(SortSaleActivity.class, new Intent().putExtra("id", 990).putExtra("title", "样品"));
			PullToRefreshBase<GridView> pull = a.findViewById(R.id.pull_add_list);
			// Pages hold 20 products: the first load shows 20, and one pull up adds the last 2,
			// giving 22.
			await(() -> rows(pull.getRefreshableView()).getCount() == 20);
			pull(pull, true);
			await(() -> rows(pull.getRefreshableView()).getCount() == 22);
			// Index 20 is the first item of page 2, which is "翻页样品 21".
			assertEquals("翻页样品 21", names(pull.getRefreshableView(), R.id.tv_sort_good).get(20));
			// a search within the category lists only the names that hold its text
			a.findViewById(R.id.search_btn).performClick();
			EditText field = a.findViewById(R.id.search_txt);
			shadowOf(a).setCurrentFocus(field);
			field.setText("样品 2");
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// "样品 2" matches 2, 20, 21 and 22 but not 12, because "样品 12" has "1" between the
			// space and the "2".
			await(() -> names(pull.getRefreshableView(), R.id.tv_sort_good).equals(Arrays.asList("翻页样品 2", "翻页样品 20", "翻页样品 21", "翻页样品 22")));
		} finally {
			products.removeAll(own);
		}
		// Category 1 holds products 101, 102, 103 and 109; the sort expectations below are built
		// from exactly these four.
		SortSaleActivity a = start(SortSaleActivity.class, new Intent().putExtra("id", 1).putExtra("title", "手机"));
		GridView grid = ((PullToRefreshBase<GridView>) a.findViewById(R.id.pull_add_list)).getRefreshableView();
		await(() -> rows(grid).getCount() == 4);
		// each sort, high to low and then low to high
		int[] buttons = { R.id.tv_sales, R.id.tv_price, R.id.tv_rebates, R.id.tv_stock };
		String[] keys = { "sales", "price", "rebate", "stock" };
		// Each sort button is clicked twice. The first click should order high to low and the
		// second low to high, which is the order of the asc values.
		for (int i = 0; i < 4; i++) {
			for (boolean asc : new boolean[] { false, true }) {
				// sorted() turns the ids into names ordered by the server's numeric field for this
				// sort key.
				List<String> expected = sorted(Arrays.asList("101", "102", "103", "109"), keys[i], asc);
				a.findViewById(buttons[i]).performClick();
				await(() -> names(grid, R.id.tv_sort_good).equals(expected));
			}
		}
		// filter by category: 配件 → 耳机
		a.findViewById(R.id.type_radio).performClick();
		await(() -> a.findViewById(R.id.lay_menu_bg).getVisibility() == View.VISIBLE);
		clickItem(a.findViewById(R.id.list_menu_parents), 2);
		clickItem(a.findViewById(R.id.list_menu_son), 1);
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("104"), name("108"))));
		// filter by brand: 小米, all its products
		a.findViewById(R.id.brand_radio).performClick();
		clickItem(a.findViewById(R.id.list_menu_parents), 2);
		clickItem(a.findViewById(R.id.list_menu_son), 0);
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("102"), name("104"), name("110"), name("111"))));
		rows(grid).getView(0, null, grid).findViewById(R.id.ll_goods_main_sale).performClick();
		// The first cell after the brand filter is product 102, and its detail receives that id.
		assertEquals("102", next(a, GoodsDetailActivity.class).getStringExtra(Contents.IntentKey.ID));
	}

	@Test
	public void olderCategoryScreen() throws Exception {
		// The older screen is opened on category 4 with the bulk-buying title, and it lists
		// products 111 and 112.
		SortSaleActivityBak a = start(SortSaleActivityBak.class, new Intent().putExtra("id", 4).putExtra("title", "批量采购"));
		GridView grid = ((PullToRefreshBase<GridView>) a.findViewById(R.id.pull_ref_recommend_list_sale)).getRefreshableView();
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("111"), name("112"))));
		// the sort menu: by stock, high to low
		a.findViewById(R.id.menu_sort_sale).performClick();
		// pick(4) chooses the fifth row of the sort drop-down, and the await expects stock high to
		// low: 112 before 111.
		pick(4);
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("112"), name("111"))));
		// newest first, then by price before the newest page is in: the list follows the price
		a.findViewById(R.id.tv_latest).performClick();
		a.findViewById(R.id.tv_price).performClick();
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("111"), name("112"))));
		// add to my shop, then once more: refused, and the list still sorts afterwards
		String id = "112";
		// 112 is taken off the shelf so its row shows the add button rather than share.
		shelf().remove(id);
		int row = names(grid, R.id.tv_sort_good).indexOf(name(id));
		View cell = rows(grid).getView(row, null, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.ll_sort_good_share).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ll_sort_good_add).getVisibility());
		cell.findViewById(R.id.ll_sort_good_add).performClick();
		// After the add, the row's JSON item gets "flage" set to "1", as well as the shelf gaining
		// the id.
		await(() -> shelf().contains(id) && "1".equals(((org.json.JSONObject) rows(grid).getItem(row)).getString("flage")));
		// in the shop now: the row offers the share instead
		cell = rows(grid).getView(row, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ll_sort_good_share).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.ll_sort_good_add).getVisibility());
		// The add view is clicked on a fresh row even though it is now gone, and the server's
		// refusal shows as a toast.
		rows(grid).getView(row, null, grid).findViewById(R.id.ll_sort_good_add).performClick();
		await(() -> "商品已在店铺中".equals(ShadowToast.getTextOfLatestToast()));
		// Sorting by price again after the refusal must still give 111 before 112.
		a.findViewById(R.id.tv_price).performClick();
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("111"), name("112"))));
		// the brand menu of this category: 中国移动
		a.findViewById(R.id.menu_brands_sale).performClick();
		// Row 2 of the brand drop-down narrows the category to 112 only, and that row's share
		// opens a dialog.
		pick(2);
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("112"))));
		rows(grid).getView(0, null, grid).findViewById(R.id.ll_sort_good_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the category menu: 配件, with its sub-categories
		a.findViewById(R.id.menu_categories_sale).performClick();
		// Row 2 of the category drop-down switches to products 104, 105, 108 and 110.
		pick(2);
		await(() -> names(grid, R.id.tv_sort_good).equals(Arrays.asList(name("104"), name("105"), name("108"), name("110"))));
		a.findViewById(R.id.btn_check).performClick();
		next(a, ActShopCartLocal.class);
	}

	@Test
	public void productDetail() throws Exception {
		// Makes sure 101 is on the shelf, whatever earlier tests did to it.
		if (!shelf().contains("101")) {
			shelf().add("101");
		}
		// detail() returns only after the product's name is on screen, so the text checks below
		// see loaded data.
		GoodsDetailActivity d = detail("101");
		String screen = texts(d.getWindow().getDecorView());
		// number() returns a double, so it is cast to int; otherwise "库存：" + 5.0 would print the
		// decimal.
		for (String part : new String[] { name("101"), "库存：" + (int) number("101", "stock"), "销量：" + (int) number("101", "sales"),
				"赠品：" + name("110"), "客服电话4008308300", "2条评价" }) {
			assertTrue(part, screen.contains(part));
		}
		// The description web view must load the server's product page for id 101.
		assertEquals(SERVER.base() + "catalog/product?id=101", shadowOf((WebView) d.findViewById(R.id.ysnowswebview)).getLastLoadedUrl());
		assertEquals(1, ((ViewPager) d.findViewById(R.id.viewpager_default)).getAdapter().getCount());
		// buy now and add to cart: the spec chooser with the product's specs
		for (int button : new int[] { R.id.btn_buy, R.id.btn_cart }) {
			d.findViewById(button).performClick();
			Dialog chooser = ShadowDialog.getLatestDialog();
			GridView colors = chooser.findViewById(R.id.vc_2).findViewById(R.id.gv_goodinfo);
			assertEquals(Arrays.asList("黑色", "白色"), Arrays.asList(colors.getAdapter().getItem(0), colors.getAdapter().getItem(1)));
			chooser.dismiss();
		}
		d.findViewById(R.id.btn_share).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享到"));
		d.findViewById(R.id.tv_getmore).performClick();
		// The "more" link's url is fetched directly, and the page must contain a review text from
		// the server.
		assertTrue(read(next(d, WebActivity.class).getStringExtra("url")).contains("发货快，包装完好。"));
		d.findViewById(R.id.iv_tocart).performClick();
		assertTrue(next(d, ShoppingCart.class).getBooleanExtra("isToCart", false));
		d.findViewById(R.id.tv_brand_phone).performClick();
		// Tapping the phone number starts a dial intent with a tel: URI, not an activity of this
		// app.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008308300", dial.getDataString());
		// a booking product and a product with a link page
		d = detail("113");
		assertEquals("立即预约", ((TextView) d.findViewById(R.id.btn_buy)).getText().toString());
		d.findViewById(R.id.btn_buy).performClick();
		assertEquals("113", next(d, YuYueActivity.class).getStringExtra("ProductId"));
		// For 114 the buy button opens a web page whose content includes the product's name.
		d = detail("114");
		d.findViewById(R.id.btn_buy).performClick();
		String link = next(d, WebActivity.class).getStringExtra("url");
		assertTrue(read(link).contains(name("114")));
	}

	@Test
	public void addToMyShopShowsInShopTabAndRefreshesHome() throws Exception {
		// a product of the first page of recommendations, taken off the shelf first
		String id = (String) list("recommend").get(2);
		shelf().remove(id);
		ActivityController<ActMain> home = Robolectric.buildActivity(ActMain.class).setup();
		ListView list = ((PullToRefreshBase<ListView>) home.get().findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
		await(() -> rows(list).getCount() == 3);
		int at = list("recommend").indexOf(id);
		assertEquals("0", ((org.json.JSONObject) rows(list).getItem(at)).getString("flage"));
		// The home activity is paused and stopped here, so that restart and resume later act as
		// coming back to it.
		home.pause().stop();
		GoodsDetailActivity d = detail(id);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_add).getVisibility());
		d.findViewById(R.id.btn_add).performClick();
		String added = id;
		// Adding hides the add button, and the share button is shown in its place.
		await(() -> shelf().contains(added) && d.findViewById(R.id.btn_add).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_share).getVisibility());
		// back on the home tab the products are reloaded; the shop tab lists the product
		home.restart().resume();
		await(() -> "1".equals(((org.json.JSONObject) rows(list).getItem(at)).getString("flage")));
		((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		ListView shop = ((PullToRefreshBase<ListView>) home.get().findViewById(R.id.pull_ref_myshop_list)).getRefreshableView();
		await(() -> names(shop, R.id.tv_myshop_goods_name).contains(name(added)));
	}

	@Test
	public void praiseCountsOnce() throws Exception {
		// Picks the first product whose praisedBy list is missing or lacks that number; the id ==
		// null test stops later matches from replacing it.
		String id = null;
		for (Object o : list("products")) {
			List<Object> by = list(o, "praisedBy");
			if (id == null && (by == null || !by.contains("13800000000"))) {
				id = (String) ((Map<?, ?>) o).get("id");
			}
		}
		int before = (int) number(id, "praise");
		GoodsDetailActivity d = detail(id);
		TextView count = d.findViewById(R.id.tv_header_praisnum);
		d.findViewById(R.id.ll_goodpraise).performClick();
		// The first tap raises the shown count by one and confirms with a toast.
		await(() -> count.getText().toString().equals(String.valueOf(before + 1)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.ll_goodpraise).performClick();
		// The second tap is refused with a toast whose text includes a trailing space. The
		// server's stored count and the shown count both stay at before + 1.
		await(() -> "您已经赞过该商品了 ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, (int) number(id, "praise"));
		assertEquals(String.valueOf(before + 1), count.getText().toString());
	}

	@Test
	public void salesBest() throws Exception {
		List<Object> ids = list(list("activities").get(0), "products");
		// Runs the same screen in both modes: roaming opens a web preview of the product, and the
		// normal mode opens its detail.
		for (boolean roam : new boolean[] { false, true }) {
			SalesBestActivity a = start(SalesBestActivity.class, new Intent().putExtra(Contents.IntentKey.HOT_VIEW, "1")
					.putExtra(Contents.IntentKey.ISHOTSALE, "2").putExtra("isRoam", roam));
			GridView grid = ((PullToRefreshBase<GridView>) a.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
			// The grid must show every product of the first activity, in the activity's order.
			await(() -> rows(grid).getCount() == ids.size());
			assertEquals(name((String) ids.get(0)), names(grid, R.id.tv_goods_name).get(0));
			rows(grid).getView(0, null, grid).findViewById(R.id.ll_goods_main).performClick();
			if (roam) {
				assertEquals(SERVER.base() + "catalog/activity?id=1&productId=" + ids.get(0),
						next(a, WebActivity.class).getStringExtra(Contents.IntentKey.preview_url));
			} else {
				Intent i = next(a, GoodsDetailActivity.class);
				assertEquals(ids.get(0), i.getStringExtra(Contents.IntentKey.ID));
				// The detail intent also carries the activity id, 1.
				assertEquals(1, i.getIntExtra(Contents.IntentKey.ACTIVITY_ID, 0));
			}
		}
	}

	@Test
	public void roaming() throws Exception {
		// An empty token puts the app in a signed-out state, so the actions below ask for login.
		Contents.TOKEN = "";
		RoamSalesBestActivity a = start(RoamSalesBestActivity.class, new Intent().putExtra(Contents.IntentKey.HOT_VIEW, "1")
				.putExtra(Contents.IntentKey.ISHOTSALE, "2"));
		GridView grid = ((PullToRefreshBase<GridView>) a.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
		await(() -> rows(grid).getCount() > 0);
		rows(grid).getView(0, null, grid).findViewById(R.id.ll_goods_main).performClick();
		// The roaming detail is started with the intent the grid tap queued.
		RoamGoodsDetailActivity d = start(RoamGoodsDetailActivity.class, next(a, RoamGoodsDetailActivity.class));
		await(() -> texts(d.getWindow().getDecorView()).contains("客服电话4008308300"));
		assertTrue(texts(d.getWindow().getDecorView()).contains(name("101")));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_seven_deal).getVisibility());
		d.findViewById(R.id.btn_share).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享到"));
		// Praise, cart and buy each show the login tip, and its positive button must open the
		// login screen.
		for (int button : new int[] { R.id.ll_goodpraise, R.id.btn_cart, R.id.btn_buy }) {
			d.findViewById(button).performClick();
			Dialog tip = ShadowDialog.getLatestDialog();
			assertTrue(texts(tip.getWindow().getDecorView()).contains("现在去登录吗"));
			tip.findViewById(R.id.btn_tip_dialog_positive).performClick();
			next(d, LoginActivity.class);
		}
	}

	@Test
	public void olderHomePage() throws Exception {
		// A bare FragmentActivity hosts the fragment. executePendingTransactions attaches it now
		// instead of on a later loop pass.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = ((PullToRefreshBase<ListView>) host.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
		// the banner row, two rows of category pairs and six products; the banners' reply may come last
		await(() -> rows(list).getCount() == 9
				&& ((ViewGroup) rows(list).getView(0, null, list).findViewById(R.id.viewGroup)).getChildCount() > 0);
		// one dot per banner under the banner pages
		ViewGroup dots = rows(list).getView(0, null, list).findViewById(R.id.viewGroup);
		assertEquals(list("banners").size(), dots.getChildCount());
		String types = texts(rows(list).getView(1, null, list)) + texts(rows(list).getView(2, null, list));
		assertTrue(types, types.contains("手机") && types.contains("批量采购"));
		// Product i sits at row 3 + i, after the banner row and the two category rows.
		int i = 5;
		String id = (String) list("recommend").get(i);
		shelf().remove(id);
		View row = rows(list).getView(3 + i, null, list);
		assertEquals(name(id), text(row, R.id.tv_goods_name));
		row.findViewById(R.id.img_recommend_add).performClick();
		// The add tap must put the id on the shelf, show the toast, and turn the row's share image
		// visible.
		await(() -> shelf().contains(id));
		await(() -> "已添加到我的店铺".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, rows(list).getView(3 + i, null, list).findViewById(R.id.img_recommend_share).getVisibility());
	}

	// ---- helpers

	/**
	 * The server's state. Its fastjson classes are not the sandbox's, so it is read through the
	 * Map and List interfaces only.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> data() throws Exception {
		return (Map<String, Object>) SERVER.getClass().getField("data").get(SERVER);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(String key) throws Exception {
		// The list is the server's own object, so changes through it change what the server
		// returns.
		return (List<Object>) data().get(key);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object map, String key) {
		return (List<Object>) ((Map<String, Object>) map).get(key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> product(String id) throws Exception {
		// Linear search by id. It returns null when nothing matches, and name and number then fail
		// with a NullPointerException.
		for (Object o : list("products")) {
			if (((Map<String, Object>) o).get("id").equals(id)) {
				return (Map<String, Object>) o;
			}
		}
		return null;
	}

	private static String name(String id) throws Exception {
		return (String) product(id).get("name");
	}

	private static double number(String id, String key) throws Exception {
		return ((Number) product(id).get(key)).doubleValue();
	}

	/** The sample shop's shelf (product ids). */
	@SuppressWarnings("unchecked")
	private static List<Object> shelf() throws Exception {
		// Store 1001's shelf, returned as the live list, so remove and add here change the
		// server's shelf.
		return list(((Map<String, Object>) data().get("stores")).get("1001"), "shelf");
	}

	/** The names of the library's products holding the word, in library order. */
	private static List<String> namesWith(String word) throws Exception {
		List<String> out = new ArrayList<String>();
		for (Object o : list("products")) {
			// Plain substring match on the product name, so a one-character word matches any name
			// that contains it.
			if (((String) ((Map<?, ?>) o).get("name")).contains(word)) {
				out.add((String) ((Map<?, ?>) o).get("name"));
			}
		}
		return out;
	}

	/** The names of the products, sorted by key (ties in the given order). */
	private static List<String> sorted(List<String> ids, final String key, final boolean asc) throws Exception {
		// Values are looked up once per id before sorting, not on every comparison.
		final Map<String, Double> value = new HashMap<String, Double>();
		for (String id : ids) {
			value.put(id, number(id, key));
		}
		List<String> order = new ArrayList<String>(ids);
		// Collections.sort is stable, so equal values keep the order of ids; asc false only
		// negates the comparison.
		Collections.sort(order, new Comparator<String>() {
			public int compare(String a, String b) {
				int c = Double.compare(value.get(a), value.get(b));
				return asc ? c : -c;
			}
		});
		List<String> out = new ArrayList<String>();
		for (String id : order) {
			out.add(name(id));
		}
		return out;
	}

	private static GoodsDetailActivity detail(String id) throws Exception {
		GoodsDetailActivity d = start(GoodsDetailActivity.class, new Intent().putExtra(Contents.IntentKey.ID, id));
		await(() -> texts(d.getWindow().getDecorView()).contains(name(id)));
		return d;
	}

	private static void searchFor(SearchActivity s, String word) {
		((TextView) s.findViewById(R.id.search_txt)).setText(word);
		s.findViewById(R.id.search_btn).performClick();
	}

	/** Picks a row of the drop-down menu shown last. */
	private static void pick(int row) {
		// Reads the popup window shown last by the application, so it must be called right after
		// the menu button is clicked.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		rows(menu).getView(row, null, menu).findViewById(R.id.tv_type).performClick();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// performItemClick goes through the list's item-click listener, and idle then runs any
		// work that listener posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity started last from a, which must be of the given type. */
	private static Intent next(Activity a, Class<?> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be checked only once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(type.getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A pull at the top (down) or the end (up) of a pull-to-refresh list, past its threshold. */
	private static void pull(PullToRefreshBase<? extends AbsListView> view, boolean up) {
		AbsListView list = view.getRefreshableView();
		// Pulling up needs the list scrolled to its end, and pulling down needs it at the top;
		// twenty 500-pixel scrolls are used to reach the top.
		if (up) {
			list.setSelection(list.getCount() - 1);
		}
		for (int i = 0; i < 20 && !up; i++) {
			list.scrollListBy(-500);
		}
		idle();
		// The gesture starts at y = 400 and moves 150 pixels three times, ending at 400 ± 450 on
		// ACTION_UP. Upward means negative, toward a higher-index page.
		float d = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 400 + d * 150 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4, MotionEvent.ACTION_UP, 50, 400 + d * 450, 0));
		idle();
	}

	/** The rows of a list, without its header rows. */
	private static ListAdapter rows(AbsListView list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Unwraps the header adapter, so index 0 is the first data row and getCount leaves out
		// header and footer rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of view id in every row. */
	private static List<String> names(AbsListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// A fresh row view is made for each position, so rows not on screen are read too.
			out.add(text(rows(list).getView(i, null, list), id));
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every visible text under v, one per line. */
	private static String texts(View v) {
		// GONE and INVISIBLE subtrees are skipped completely, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	private static String read(String url) throws Exception {
		// The "\\A" delimiter makes next() return the whole stream as one token, read as UTF-8.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String page = in.next();
		in.close();
		return page;
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted UI work finishes before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// The wait is left to ServerTestRunner.await, which uses the same callable polling for
		// every screen.
		ServerTestRunner.await(done);
	}
}
