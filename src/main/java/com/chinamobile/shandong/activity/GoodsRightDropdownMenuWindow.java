/*
 * Popup preference menu with five options, sized to a quarter of the display width, which
 * highlights the option whose label matches the caller's current choice and reports taps as empty
 * Handler messages. When a choice closes the popup, it also recolours two header TextViews owned
 * by the caller: the preference header takes the main colour and the all-goods header the content
 * colour, so the header row shows which menu was used last.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.VpAux;

public class GoodsRightDropdownMenuWindow extends PopupWindow implements OnClickListener {
	private LinearLayout mlinearLayout;
	private Context mContext;
	private TextView mtv_preference;
	private TextView mtv_myshop_all;
	private TextView tv_preference_def;
	private TextView tv_preference_type;
	private TextView tv_preference_sales;
	private TextView tv_preference_price;
	private TextView tv_preference_addtime;
	private String mcurshow;
	private Handler mhandler;
	/**
	 * Colours resolved once in initView. The main colour marks the active choice and the content
	 * colour marks the inactive one.
	 */
	private int text_blue,text_gray;

	public GoodsRightDropdownMenuWindow(Context context,Handler handler,String curshow,TextView tv_preference,TextView tv_myshop_all) {
		super(context);
		mContext = context;
		mcurshow = curshow;
		mhandler = handler;
		mtv_preference = tv_preference;
		mtv_myshop_all = tv_myshop_all;
		// createLayout must run first, since initView searches the inflated mlinearLayout for the
		// option views.
		createLayout(context);
		initView();
	}

	private void initView() {
		tv_preference_def = (TextView) mlinearLayout.findViewById(R.id.tv_preference_def);
		tv_preference_def.setOnClickListener(this);
		tv_preference_type = (TextView) mlinearLayout.findViewById(R.id.tv_preference_type);
		tv_preference_type.setOnClickListener(this);
		tv_preference_sales = (TextView) mlinearLayout.findViewById(R.id.tv_preference_sales);
		tv_preference_sales.setOnClickListener(this);
		tv_preference_price = (TextView) mlinearLayout.findViewById(R.id.tv_preference_price);
		tv_preference_price.setOnClickListener(this);
		tv_preference_addtime = (TextView) mlinearLayout.findViewById(R.id.tv_preference_addtime);
		tv_preference_addtime.setOnClickListener(this);
		text_blue = mContext.getResources().getColor(
				R.color.default_color_main);
		text_gray = mContext.getResources().getColor(
				R.color.default_text_content);
		// Checked in a fixed order, with the first case-insensitive match highlighted. Null or an
		// unmatched label leaves all options in their layout colour.
		if (mcurshow!=null) {
			if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_default))) {
				tv_preference_def.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_type))) {
				tv_preference_type.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_sales))) {
				tv_preference_sales.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_price))) {
				tv_preference_price.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_addtime))) {
				tv_preference_addtime.setTextColor(text_blue);
			}
		}
	}

	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goodctg_rightdropdownlist, null);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mlinearLayout);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// A quarter of the screen width, e.g. 720 × 2 / 8 = 180 pixels, computed with integer
		// arithmetic.
		setWidth(width * 2/ 8);
		setHeight(LayoutParams.WRAP_CONTENT);
		// An empty background drawable lets outside touches dismiss the popup on older platform
		// versions.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_preference_def:
			dismiss();
			// The header colours are changed on the caller's views, which stay on screen after the
			// popup closes.
			mtv_preference.setTextColor(text_blue);
			mtv_myshop_all.setTextColor(text_gray);
			mhandler.sendEmptyMessage(91);
			break;
		// Type keeps the popup open and moves the highlight inside it from the default option to
		// type, recolouring only those two options and leaving the caller's headers unchanged.
		case R.id.tv_preference_type:
			tv_preference_type.setTextColor(text_blue);
			tv_preference_def.setTextColor(text_gray);
			mhandler.sendEmptyMessage(107);
			break;
		case R.id.tv_preference_price:
			dismiss();
			mtv_preference.setTextColor(text_blue);
			mtv_myshop_all.setTextColor(text_gray);
			// Price, sales and add-time follow the same pattern as the default option and differ
			// only in the message code posted to the caller's handler.
			mhandler.sendEmptyMessage(116);
			break;
		case R.id.tv_preference_sales:
			dismiss();
			mtv_preference.setTextColor(text_blue);
			mtv_myshop_all.setTextColor(text_gray);
			mhandler.sendEmptyMessage(115);
			break;
		case R.id.tv_preference_addtime:
			dismiss();
			mtv_preference.setTextColor(text_blue);
			mtv_myshop_all.setTextColor(text_gray);
			mhandler.sendEmptyMessage(117);
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void destoryImageBackGround() {
		View[] views = new View[] { mlinearLayout,tv_preference_def,tv_preference_sales,tv_preference_price,tv_preference_addtime,tv_preference_type,mtv_myshop_all,mtv_preference };
		VpAux.destroyView(views);
	}
}
