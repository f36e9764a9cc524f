package com.chinamobile.shandong.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popup of my shop's product categories. A tap posts 108 to the caller's handler with the
 * chosen category row (a JSONObject holding "categoryId").
 */
public class GoodsTypeDropdownMenuWindow extends PopupWindow {
	/** Keys of one category row in the getProductCategory reply. */
	private static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_CATEGORY_NAME = "categoryName";

	private LinearLayout mlinearLayout;
	private Context mContext;
	private Handler mhandler;
	private String mcurshow;
	private JSONArray categories = new JSONArray();
	private int text_red, text_gray;

	/**
	 * curshow: the name of the category now shown, drawn in red (may be null). typejson: the
	 * getProductCategory reply, whose HttpResultKey.Category array lists the rows; null (reply
	 * not there yet) gives an empty list.
	 */
	public GoodsTypeDropdownMenuWindow(Context context, Handler handler, String curshow,
			JSONObject typejson) {
		super(context);
		mContext = context;
		mhandler = handler;
		mcurshow = curshow;
		if (typejson != null) {
			JSONArray array = typejson.optJSONArray(Contents.HttpResultKey.Category);
			if (array != null) {
				categories = array;
			}
		}
		createLayout(context);
		initView();
	}

	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goods_type, null);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mlinearLayout);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		setWidth(width * 2 / 8);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable lets outside touches dismiss the popup on older platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initView() {
		text_red = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
		ListView listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		listview.setAdapter(new TypeAdapter());
	}

	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.length();
		}

		@Override
		public Object getItem(int position) {
			return categories.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_menu, null);
			}
			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			final JSONObject row = categories.optJSONObject(position);
			String name = row == null ? "" : row.optString(KEY_CATEGORY_NAME);
			tv_type.setText(name);
			tv_type.setTextColor(name.equals(mcurshow) ? text_red : text_gray);
			tv_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (row != null && row.has(KEY_CATEGORY_ID)) {
						Message msg = mhandler.obtainMessage(108, row);
						mhandler.sendMessage(msg);
					}
				}
			});
			return convertView;
		}
	}
}
