/*
 * Drives a product search screen with two modes, chosen by an intent flag: a site-wide search or a
 * search inside the user's own store. A keyword from the toolbar or the history list goes to
 * goSearch, which records it in a history file on external storage and starts one background task.
 * The task replies through the shared handler, and addListView merges the returned JSON array into
 * searchJsonArray, which backs the result list. Pulling up from the end of the list asks for the
 * next page. The handler always cancels and clears both task fields afterwards, and while either
 * field is set no new request is started.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshBase.OnRefreshListener;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.GetStoreProductListAsyncTask;
import com.chinamobile.shandong.task.searchWithAllProductsAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class SearchActivity extends BaseActivity {
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private MyListAdapter adapter = null;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	// Backing data for MyListAdapter; it is replaced wholesale on page 1 and appended to on later
	// pages.
	private JSONArray searchJsonArray = new JSONArray();
	// Index 0 always holds a header string added in initValue, so real keywords start at index 1.
	private ArrayList<String> historyArrayList = new ArrayList<String>();
	private searchWithAllProductsAsyncTask searchAllProductsAsyncTask = null;
	private GetStoreProductListAsyncTask getStoreProductListAsyncTask = null;
	// Page number sent with each request; it is decremented again when a later page fails, so the
	// next pull asks for the same page.
	private int page = 1;
	private String key = "";
	private boolean TAG_SEARCH_ALL = true;
	SharedPreferencesHelper sharedPreferencesHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initTopBar();
		// initValue runs after initView because keyRead touches ll_search_history, ll_pullview and
		// the history adapter, which initView creates.
		initValue();

	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		// This header is the first row of the history list; SearchHistoryAdapter greys it and
		// ignores clicks on it.
		historyArrayList.add(getString(R.string.searchActivity_history));
		try {
			keyRead();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 下拉刷新
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		ll_pullview.setVisibility(View.GONE);
		ll_pullview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// The page counter is advanced before any request starts, and addListView
						// rolls it back if the reply fails.
						page++;
						if (TAG_SEARCH_ALL) {
							// 搜索全站商品
							if (searchAllProductsAsyncTask == null) {
								searchAllProductsAsyncTask = new searchWithAllProductsAsyncTask(
										SearchActivity.this, handler, page);
								String[] p = { key };
								searchAllProductsAsyncTask.execute(p);
							}
						} else {
							// 我的小店搜索
							if (getStoreProductListAsyncTask == null) {
								// Parameters are sort order, page and keyword; the fourth slot is
								// left null.
								String[] par = new String[4];
								par[0] = String
										.valueOf(Contents.ShopGoodsSort.goods_sort_addtime);
								par[1] = String.valueOf(page);
								par[2] = key;
								getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(
										handler, SearchActivity.this);
								getStoreProductListAsyncTask.execute(par);
							}
						}
					}
				});
		adapter = new MyListAdapter();
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);

		// The mode flag is read here, before initTopBar runs, because initTopBar chooses its hint
		// text from it.
		TAG_SEARCH_ALL = getIntent()
				.getBooleanExtra(Contents.IntentKey.TAG_SEARCH_ALL, true);
		// 列表页面
		ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
		mSearchHistoryAdapter = new SearchHistoryAdapter();
		lv_history = (ListView) findViewById(R.id.lv_history);
		lv_history.setAdapter(mSearchHistoryAdapter);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(mActionBarListener);
	}

	private EditText et_search_text;
	// 初始化顶部工具栏
	private void initTopBar() {
		if (TAG_SEARCH_ALL) {
			setToolbarSearch(
					getString(R.string.layout_activitysearch_key),
					mSearchListener);
		} else {
			setToolbarSearch(
					getString(R.string.layout_activitysearch_myshop),
					mSearchListener);
		}
	}

	private ListView lv_history;
	private TextView tv_clear;
	private LinearLayout ll_search_history;

	private OnClickListener mActionBarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("mActionBarListener", "OnClickListener");
			switch (v.getId()) {
			// Clearing removes the history file and hides the history panel.
			case R.id.tv_clear:
				clearHistory();
				break;
			case R.id.ll_search:
				// The keyword is trimmed, so a query of only spaces becomes the empty string and
				// goSearch then clears results instead of searching.
				key = et_search_text.getText().toString().trim();
				goSearch(key);
				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * 清除搜索历史记录
	 */
	private void clearHistory() {
		// 清除历史记录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fd = new File(Contents.searchdir);
			// The file is deleted only when external storage is mounted; the in-memory list is
			// emptied either way.
			if (fd.exists()) {
				fd.delete();
			}
		}
		// 清空集合
		historyArrayList = new ArrayList<String>();
		mSearchHistoryAdapter.notifyDataSetChanged();
		ll_search_history.setVisibility(View.GONE);
	}

	/**
	 * 执行搜索
	 * 
	 * @param key
	 */
	private void goSearch(String key) {
		// 消失历史记录页面
		ll_search_history.setVisibility(View.GONE);
		// The result list is shown before the request starts; its old rows stay visible until the
		// reply replaces them.
		ll_pullview.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();

		// An empty keyword never reaches a task; it only drops the current results.
		if ("".equals(key)) {
			clearSearchResult();
		} else {
			// 向历史记录中添加
			this.keyWrite(key);
			// A new search starts again at page 1.
			page = 1;
			if (TAG_SEARCH_ALL) {
				android.util.Log.d("aaa", "all");
				// 搜索全站商品
				if (searchAllProductsAsyncTask == null) {
					// The loading dialog opened here is closed in the handler's finally block.
					LoadingDialog.showLoading(SearchActivity.this);
					searchAllProductsAsyncTask = new searchWithAllProductsAsyncTask(
							SearchActivity.this, handler, page);
					String[] p = { key };
					searchAllProductsAsyncTask.execute(p);
				}
			} else {
				android.util.Log.d("aaa", "no all");
				// 在我的小店中进行搜索
				if (getStoreProductListAsyncTask == null) {
					LoadingDialog.showLoading(SearchActivity.this);
					String[] par = new String[4];
					par[0] = String
							.valueOf(Contents.ShopGoodsSort.goods_sort_addtime);
					par[1] = String.valueOf(page);
					par[2] = key;
					getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(
							handler, SearchActivity.this);
					getStoreProductListAsyncTask.execute(par);
				}
			}
		}
	}

	/**
	 * 清除搜索结果
	 */
	private void clearSearchResult() {
		// Only acts when there are results, so key and page are reset only in that case.
		if (searchJsonArray.length() > 0) {
			searchJsonArray = new JSONArray();
			adapter.notifyDataSetChanged();
			key = "";
			page = 1;
		}
	}

	private OnClickListener mSearchListener = new OnClickListener() {
		public void onClick(View v) {
			key = ((EditText) findViewById(R.id.search_txt))
					.getText().toString().trim();
			goSearch(key);
		}
	};

	// 输入内容变化时清空搜索结果
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			clearSearchResult();
			// The page is reset even when there were no results to clear.
			page = 1;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	// Handles every reply from both tasks on the main thread.
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				JSONObject json = null;
				try {
					if (msg.obj != null) {
						// msg.obj is parsed from its string form; if it is null, json stays null
						// and any case that reads it throws, which falls to the catch and shows
						// the timeout toast.
						json = new JSONObject(msg.obj.toString());
					}

					switch (msg.what) {
					case 0:
						Toast.makeText(SearchActivity.this,
								getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						break;
					// Codes 78, 80, 164 and 166 pass the reply to addListView; 79, 81 and 165 only
					// show its message.
					case 78:
						addListView(json);
						break;
					case 79:
						Toast.makeText(SearchActivity.this,
								json.getString("message"),
								Toast.LENGTH_SHORT).show();
						break;
					case 80:
						addListView(json);
						break;
					case 81:
						Toast.makeText(SearchActivity.this,
								json.getString("message"),
								Toast.LENGTH_SHORT).show();
						break;
					case 164:
						addListView(json);
						break;
					case 165:
						Toast.makeText(SearchActivity.this,
								json.getString("message"),
								Toast.LENGTH_SHORT).show();
						break;
					case 166:
						addListView(json);
						break;
					case 167:
						Toast.makeText(SearchActivity.this,
								json.getString("message"),
								Toast.LENGTH_SHORT).show();
						// This code shows the message and then still runs addListView, which
						// applies the page rollback or clearing on failure.
						addListView(json);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
				}

			} finally {
				// Runs on every reply, even after an exception: it ends the refresh animation,
				// closes the dialog and clears both task fields so the next search or pull can
				// start.
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissLoading();
				stopAllTask();
			}
		}
	};

	/**
	 * 给搜索列表添加商品信息
	 * 
	 * @param json
	 */
	private void addListView(JSONObject json) {
		android.util.Log.d("aaa", "result " + json.toString());
		try {
			ll_pullview.onRefreshComplete();
			// Accepts the reply only when the result code matches the success code and the data
			// field is a non-empty JSON array; if the data is not an array, getJSONArray throws
			// and the catch below logs it.
			if (Contents.SUCCESS_CODE.equals(json
					.getString(Contents.HttpKey.ResultCode))
					&& json.getString(Contents.HttpKey.Data).length() > 0
					&& !json.getString(Contents.HttpKey.Data).equalsIgnoreCase(
							"null")
					&& !json.getString(Contents.HttpKey.Data).equalsIgnoreCase(
							"") && json.getString(Contents.HttpKey.Data) != null
					&& json.getJSONArray(Contents.HttpKey.Data) != null
					&& json.getJSONArray(Contents.HttpKey.Data).length() > 0) {
				JSONArray jsonArray = json
						.getJSONArray(Contents.HttpKey.Data);
				if (TAG_SEARCH_ALL) {
					// On later pages, each new item is appended only if its JSON text is not
					// already part of the text of the whole current array; for example, if the
					// array holds {"id":"1"}, an incoming {"id":"1"} is skipped.
					if (page != 1) {
						int index = searchJsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonArray.getJSONObject(i);
							if (!searchJsonArray.toString().contains(
									jsonArray.get(i).toString())) {
								searchJsonArray.put(index, jsonArray.get(i));
								index++;
							}
						}
						if (jsonArray.length() == 0) {
							page--;
							Toast.makeText(
									SearchActivity.this,
									getString(R.string.addgoods_nomore_goods),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						// Page 1 replaces the whole result set with the reply's array.
						searchJsonArray = jsonArray;
						adapter.notifyDataSetChanged();
						ll_pullview.onRefreshComplete();
					}
				} else {
					// The store branch applies the same rule: page 1 replaces, later pages merge
					// without duplicates.
					if (page != 1) {
						int index = searchJsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonArray.getJSONObject(i);
							if (!searchJsonArray.toString().contains(
									jsonArray.get(i).toString())) {
								searchJsonArray.put(index, jsonArray.get(i));
								index++;
							}
						}
						if (jsonArray.length() == 0) {
							page--;
							Toast.makeText(
									SearchActivity.this,
									getString(R.string.addgoods_nomore_goods),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						searchJsonArray = jsonArray;
						adapter.notifyDataSetChanged();
						ll_pullview.onRefreshComplete();
					}
				}
				adapter.notifyDataSetChanged();
				ll_pullview.onRefreshComplete();
			} else {
				android.util.Log.d("aaa", "error");
				Toast.makeText(SearchActivity.this,
						json.getString(Contents.HttpKey.Message),
						Toast.LENGTH_SHORT).show();
				// A failed later page rolls the counter back; for example, if page 3 fails, page
				// returns to 2 and the next pull requests 3 again. A failed first page empties the
				// results.
				if (page != 1) {
					page--;
				} else {
					searchJsonArray = new JSONArray();
				}
			}

		} catch (Exception e) {
			android.util.Log.d("aaa", "error");
		} finally {
			// The list is refreshed and the pull indicator reset whatever path was taken above.
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * 将搜索结果刷新到ListView
	 * 
	 * @param json
	 */
	private void reflashListView(JSONObject json) {
		try {
			// Replaces the results with the array in the "product" field; if parsing throws, the
			// current results stay as they were.
			searchJsonArray = new JSONArray(json.getString("product"));
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		} catch (Exception e) {
		}
	}

	// Renders searchJsonArray; its row count follows that array, so callers must call
	// notifyDataSetChanged after replacing or appending to it.
	private class MyListAdapter extends BaseAdapter {
		// ItemView用来缓存列表项的控件
		class ItemView {
			ImageView iv_image;
			TextView tv_name;
			TextView tv_price;
			LinearLayout ll_product;
		}

		@Override
		public int getCount() {
			return searchJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemView itemView = null;
			// Rows are recycled, and the ItemView stored in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.item_search_view, null);
				itemView.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				itemView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				itemView.ll_product = (LinearLayout) convertView
						.findViewById(R.id.ll_product);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			try {
				// Each element is parsed again from its string form, so it works whether the array
				// holds JSONObjects or their text.
				final JSONObject j = new JSONObject(searchJsonArray.get(
						position).toString());

				itemView.tv_name.setText(j
						.getString(Contents.HttpResultKey.productName));
				// The unit string is put in front of the raw price text from the reply.
				itemView.tv_price.setText(getString(R.string.menu_sliding_unit)
						+ j.getString(Contents.HttpResultKey.productPrice));

				String productImage = j
						.getString(Contents.HttpResultKey.productImage_300_300);

				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.iv_image,
						options);

				// A new listener is set on every bind, so a recycled row always opens the product
				// currently shown in it.
				itemView.ll_product.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(SearchActivity.this,
									GoodsDetailActivity.class);
							intent.putExtra(Contents.IntentKey.ID,
									j.getString(Contents.HttpResultKey.id));
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	// Clearing the fields matters as much as cancelling, because goSearch and onRefresh start a
	// task only when its field is null.
	private void stopAllTask() {
		if (searchAllProductsAsyncTask != null) {
			searchAllProductsAsyncTask.cancel(true);
			searchAllProductsAsyncTask = null;
		}
		if (getStoreProductListAsyncTask != null) {
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}

	}

	@Override
	protected void onDestroy() {
		// Image resources are released before the base class tears the activity down.
		destoryImageBackGround();
		super.onDestroy();
	}

	/*
	 * 摧毁 涉及到的大图
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(SearchActivity.this);
	}

	/**
	 * 记录关键词
	 * 
	 * @param str
	 */
	private void keyWrite(String str) {
		// History is written only when external storage is mounted, creating the parent directory
		// if needed.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fd = new File(Contents.searchdir);
			if (!fd.getParentFile().exists())
				fd.getParentFile().mkdirs();
			PrintStream ps = null;
			try {
				ps = new PrintStream(new FileOutputStream(fd, true));
				// Appends one line per search; the trailing space is removed again by trim in
				// keyRead, so "phone" is stored as "phone " and read back as "phone".
				ps.println(str + " ");// 往文件里写入字符串
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ps != null)
					ps.close();
			}
		}
	}

	/**
	 * 读取关键词
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void keyRead() throws FileNotFoundException, IOException {
		BufferedReader br = null;
		try {
			Environment.getExternalStorageDirectory();
			File file = new File(Contents.searchdir);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				br = new BufferedReader(new InputStreamReader(fis));
				String line;
				// Lines are trimmed and added only if not already in the list, so repeated
				// searches appear once, in the order they were first seen.
				while ((line = br.readLine()) != null) {
					// 去除重复内容
					if (!historyArrayList.contains(line.trim())) {
						historyArrayList.add(line.trim());
					}
				}
				// A size above 1 means at least one keyword besides the header was loaded.
				if (historyArrayList.size() > 1) {
					mSearchHistoryAdapter.notifyDataSetChanged();
				}
			} else {
				// With no history file the history panel is hidden and the result list is shown in
				// its place.
				ll_search_history.setVisibility(View.GONE);
				ll_pullview.setVisibility(View.VISIBLE);
			}
		} catch (FileNotFoundException e) {
			ll_search_history.setVisibility(View.GONE);
			ll_pullview.setVisibility(View.VISIBLE);
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * 历史记录的Adapter
	 * 
	 */
	private class SearchHistoryAdapter extends BaseAdapter {
		// ItemView用来缓存列表项的控件
		class ItemView {
			TextView tv_history;
			ColorStateList defaultColors;
		}

		public SearchHistoryAdapter() {
		}

		@Override
		public int getCount() {
			// The count is simply the list size, including the header row.
			return historyArrayList.size() > 0 ? historyArrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemView itemView = null;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.item_search_activity, null);
				itemView.tv_history = (TextView) convertView
						.findViewById(R.id.tv_history);
				itemView.defaultColors = itemView.tv_history.getTextColors();
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			itemView.tv_history.setText(historyArrayList.get(position));
			// Row 0 is the header and gets the description colour; other rows restore the colours
			// captured when the view was inflated, since a recycled view may have shown the
			// header.
			if (position == 0) {
				itemView.tv_history.setTextColor(getResources().getColor(
						R.color.default_text_description));
			} else {
				itemView.tv_history.setTextColor(itemView.defaultColors);
			}
			// The position is stored in the view's tag so the click handler reads the row it
			// belongs to when clicked.
			itemView.tv_history.setTag(position);
			itemView.tv_history.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position != 0) {
						// Clicking a keyword runs goSearch with it, which also appends it to the
						// history file again.
						key = historyArrayList.get(position);
						goSearch(key);
					}
				}
			});

			return convertView;
		}
	}
}
