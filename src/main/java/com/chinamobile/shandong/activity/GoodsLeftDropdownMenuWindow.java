/*
 * Popup sort menu that inflates a list of options, sizes itself to a quarter of the display width,
 * and highlights the option whose label matches the caller's current choice. Taps are reported
 * back through the caller's Handler as empty messages, whose numeric codes the caller's handler
 * interprets. Every option except the type entry closes the popup before posting.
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

public class GoodsLeftDropdownMenuWindow extends PopupWindow implements OnClickListener {
	private LinearLayout mlinearLayout;
	private Context mContext;
	private TextView mtv_myshop_all;
	private TextView tv_myshop_def;
	private TextView tv_myshop_sales;
	private TextView tv_myshop_rebates;
	private TextView tv_myshop_addtime;
	private TextView tv_myshop_price;
	private TextView tv_myshop_type;
	/**
	 * Label of the current choice, compared case-insensitively with string resources. Null leaves
	 * every option in its layout colour.
	 */
	private String mcurshow;
	private Handler mhandler;
	private int text_blue,text_gray;

	public GoodsLeftDropdownMenuWindow(Context context,Handler handler,String curshow,TextView tv_myshop_all,TextView tv_preference) {
		super(context);
		mContext = context;
		mcurshow = curshow;
		mhandler = handler;
		mtv_myshop_all = tv_myshop_all;
		// createLayout must run before initView, because initView looks up its views inside the
		// inflated mlinearLayout.
		createLayout(context);
		initView();
	}
	
	public GoodsLeftDropdownMenuWindow(Context context,Handler handler,String curshow,TextView tv_myshop_all) {
		super(context);
		mContext = context;
		mcurshow = curshow;
		mhandler = handler;
		mtv_myshop_all = tv_myshop_all;
		createLayout(context);
		initView();
	}

	private void initView() {
		// The default option is found under the id tv_myshop_all inside the popup layout, the same
		// id onClick matches for the default choice.
		tv_myshop_def = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_all);
		tv_myshop_sales = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_sales);
		tv_myshop_rebates = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_rebates);
		tv_myshop_addtime = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_addtime);
		tv_myshop_price = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_price);
		tv_myshop_type = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_type);
		tv_myshop_def.setOnClickListener(this);
		tv_myshop_sales.setOnClickListener(this);
		tv_myshop_rebates.setOnClickListener(this);
		tv_myshop_price.setOnClickListener(this);
		tv_myshop_addtime.setOnClickListener(this);
		tv_myshop_type.setOnClickListener(this);
		text_blue = mContext.getResources().getColor(
				R.color.default_color_main);
		text_gray = mContext.getResources().getColor(
				R.color.default_text_content);
		/***************************
		 * 默认颜色显示
		 ***************************/
		if (mcurshow!=null) {
			// Labels are checked in a fixed order and the first match wins. A label matching none
			// leaves all options uncoloured by this code.
			if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_default))) {
				tv_myshop_def.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_sales))) {
				tv_myshop_sales.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_rebates))) {
				tv_myshop_rebates.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_price))) {
				tv_myshop_price.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_addtime))) {
				tv_myshop_addtime.setTextColor(text_blue);
			} else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_type))) {
				tv_myshop_type.setTextColor(text_blue);
			}
		}
	}

	private void createLayout(Context context) {
		// The layout is inflated without a parent, so its root layout params are not applied and
		// the size is set on the popup below.
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goodctg_leftdropdownlist, null);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mlinearLayout);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The popup is a quarter of the screen width in pixels, e.g. 1080 × 2 / 8 = 270.
		// Multiplying before dividing keeps integer division from losing precision early.
		setWidth(width * 2/ 8);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, even an empty BitmapDrawable, is what lets outside touches close
		// the popup on older platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		// Type posts its code and leaves the popup open. Every other option dismisses first and
		// then posts its own fixed code to the caller's handler.
		switch (v.getId()) {
		case R.id.tv_myshop_all:
			dismiss();
			mhandler.sendEmptyMessage(88);
			break;
		case R.id.tv_myshop_type:
			mhandler.sendEmptyMessage(111);
			break;
		case R.id.tv_myshop_price:
			dismiss();
			mhandler.sendEmptyMessage(94);
			break;
		case R.id.tv_myshop_rebates:
			dismiss();
			mhandler.sendEmptyMessage(90);
			break;
		case R.id.tv_myshop_sales:
			dismiss();
			mhandler.sendEmptyMessage(89);
			break;
		case R.id.tv_myshop_addtime:
			dismiss();
			mhandler.sendEmptyMessage(93);
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void destoryImageBackGround() {
		View[] views = new View[] { mlinearLayout, tv_myshop_def, tv_myshop_sales, tv_myshop_rebates, tv_myshop_price, tv_myshop_addtime, tv_myshop_type,mtv_myshop_all };
		VpAux.destroyView(views);
	}
}
