/*
 * Lists monthly commission totals taken from a JSON string passed in the launching Intent.
 * initValue parses that string, pulls the month summary array into monthArray and attaches
 * ProfitAdapter, whose getView reuses row views through the ViewProfit holder and calls
 * showDataOnView to fill each row. changeItemViewBg highlights the first row and hides the
 * timeline connectors at the list's two ends. Tapping a row's detail control reads the row
 * position stored in its tag and opens ProfitDetailActivity for that month.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.VpAux;
import com.chinamobile.shandong.util.ZteUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 总度佣金
 * 
 */
public class TotalProfitActivity extends BaseActivity {
    private TextView tv_date;
    private TextView tv_top_title;
    private ImageView img_red, img_back, img_profit;
    private ArrayList<Integer> red_index, ll_index, money_index;
    private LinearLayout ll_detail, ll_temp;
    private TextView tv_shop_date, tv_profit;
    private JSONObject SALES_JSON = null;
    private ArrayList<String> SALES_LIST = null;
    /**
     * Month entries shown by the list; each needs the string fields month and monthProfit. It
     * stays null when parsing fails, which makes the adapter report zero rows.
     */
    private JSONArray monthArray = null;
    private ListView lv_totalprofit;
    private ProfitAdapter profitAdapter;

    private float SALE_AVG = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        setContentView(R.layout.activity_totalprofit);
        initTopBar();
        initView();
        // initValue must follow initView because it sets the adapter on lv_totalprofit.
        initValue();
    }

    private void initTopBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.ProfitActivity_title);
        tv_top_title.setVisibility(View.VISIBLE);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(clickListener);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initView() {
        lv_totalprofit = (ListView) findViewById(R.id.lv_totalprofit);
    }

    private void initValue() {
        try {
            // The extra carries the whole sales JSON as text; a missing extra or malformed JSON
            // throws and lands in the catch below.
            SALES_JSON = new JSONObject(getIntent().getStringExtra(Contents.IntentKey.SALES_JSON));
            // The month summary is stored as a string field holding JSON array text, so it is read
            // with getString and parsed a second time.
            monthArray = new JSONArray(SALES_JSON.getString(Contents.HttpResultKey.MONTH_SUMMARY));// 获取每月的信息
            profitAdapter = new ProfitAdapter();
            lv_totalprofit.setAdapter(profitAdapter);
            profitAdapter.notifyDataSetChanged();
            // An empty array still gets an adapter that shows no rows, so this toast is the only
            // feedback the user sees.
            if (monthArray.length() == 0) {
                Toast.makeText(getApplicationContext(), "没有任何数据", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // When parsing fails before setAdapter, the list never gets an adapter and stays
            // empty.
            SALES_JSON = null;
            Toast.makeText(getApplicationContext(), "没有任何数据", Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.tv_profit_detail:
                        // The tag is the row position written by showDataOnView, so it indexes
                        // monthArray directly; that entry's month string is the only extra sent to
                        // the detail screen.
                        Integer i = (Integer) v.getTag();
                        JSONObject j = monthArray.getJSONObject(i);
                        Intent intent = new Intent(TotalProfitActivity.this, ProfitDetailActivity.class);
                        intent.putExtra("month", j.getString("month"));
                        startActivity(intent);
                        break;
                    case R.id.ll_back:
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A bad index, missing field or missing tag is printed and the click is ignored.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    };

    /**
     * 显示数据在 View中
     * 
     * @param position
     * @param holder
     */
    public void showDataOnView(int position, ViewProfit holder) {
        // Reads month and monthProfit for the row and splits month on hyphens, showing the first
        // part as the year and the second as the month, so a value shaped YYYY-MM shows YYYY and
        // MM. The tag and listener are set on every bind because recycled rows still carry the
        // previous row's position.
        if (monthArray != null) {
            try {
                JSONObject jo = monthArray.getJSONObject(position);
                String month = jo.getString("month");
                String profit = jo.getString("monthProfit");
                String[] arraydate = month.split("-");
                holder.tv_item_year.setText(arraydate[0]);
                holder.tv_item_month.setText(arraydate[1]);
                // The amount is shown as the currency unit string, a space, then the raw
                // monthProfit text.
                holder.tv_profit_money.setText(getString(R.string.menu_sliding_unit) + " " + profit);
                holder.tv_profit_detail.setTag(position);
                holder.tv_profit_detail.setOnClickListener(clickListener);
                changeItemViewBg(position, holder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据上下文改变view的背景颜色等内容
     * 
     * @param position
     * @param holder
     */
    @SuppressLint("NewApi")
    private void changeItemViewBg(int position, ViewProfit holder) {
        // Both backgrounds are cast to GradientDrawable, so the row layout must give these two
        // views shape drawables or the cast throws ClassCastException.
        GradientDrawable gddate = (GradientDrawable) holder.ll_date_circle.getBackground();
        GradientDrawable gdprofit = (GradientDrawable) holder.rl_rect_profit.getBackground();
        // Every property changed in one branch is reset in the other, because ListView hands
        // recycled rows back to getView; skipping a reset would leave red styling or a hidden
        // upper line on a reused row.
        if (position == 0) {
            gddate.setColor(getResources().getColor(R.color.profit_red));
            gdprofit.setStroke(ZteUtil.dip2px(this, 1), getResources().getColor(R.color.profit_red));
            holder.tv_item_month.setTextColor(getResources().getColor(R.color.white));
            holder.tv_item_year.setTextColor(getResources().getColor(R.color.white));
            holder.tv_profit_money.setTextColor(getResources().getColor(R.color.profit_red));
            holder.tv_profit_detail.setTextColor(getResources().getColor(R.color.white));
            holder.tv_profit_detail.setBackgroundColor(getResources().getColor(R.color.profit_red));
            holder.iv_profit_dot.setBackground(getResources().getDrawable(R.drawable.ic_profit_select));
            holder.v_line_up.setVisibility(View.INVISIBLE);
        } else {
            gddate.setColor(getResources().getColor(R.color.profit_circle_gray));
            gdprofit.setStroke(ZteUtil.dip2px(this, 1), getResources().getColor(R.color.profit_rect_gray));
            holder.tv_item_month.setTextColor(getResources().getColor(R.color.font_color_normal));
            holder.tv_item_year.setTextColor(getResources().getColor(R.color.font_color_normal));
            holder.tv_profit_money.setTextColor(getResources().getColor(R.color.font_color_normal));
            holder.tv_profit_detail.setTextColor(getResources().getColor(R.color.font_color_normal));
            holder.tv_profit_detail.setBackgroundColor(getResources().getColor(R.color.my_gray));
            holder.iv_profit_dot.setBackground(getResources().getDrawable(R.drawable.gray_circle_bg));
            // 复用的item需要恢复连接线
            holder.v_line_up.setVisibility(View.VISIBLE);
        }
        // Only the last row hides the lower connector: with three months, positions 0 and 1 show
        // it and position 2 hides it, while a single month hides both lines at position 0.
        if (position + 1 == monthArray.length()) {
            holder.v_line_down.setVisibility(View.INVISIBLE);
        } else {
            holder.v_line_down.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 适配器
     * 
     * @ClassName: ProfitAdapter
     * @Description: 滑动组件的上下文显示内容
     * 
     */
    class ProfitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows monthArray directly, so a failed parse gives zero rows.
            return monthArray != null ? monthArray.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; rows are bound straight from monthArray by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewProfit holder;
            // A new row is inflated and its child views cached in a ViewProfit tag only when
            // ListView has no view to recycle; otherwise the cached holder is reused and rebound
            // by showDataOnView.
            if (convertView == null) {
                holder = new ViewProfit();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profit_info, null);
                holder.ll_date_circle = (LinearLayout) convertView.findViewById(R.id.ll_date_circle);
                holder.rl_rect_profit = (RelativeLayout) convertView.findViewById(R.id.rl_rect_profit);
                holder.tv_item_month = (TextView) convertView.findViewById(R.id.tv_item_month);
                holder.tv_item_year = (TextView) convertView.findViewById(R.id.tv_item_year);
                holder.tv_profit_detail = (TextView) convertView.findViewById(R.id.tv_profit_detail);
                holder.tv_profit_money = (TextView) convertView.findViewById(R.id.tv_profit_money);
                holder.v_line_down = (View) convertView.findViewById(R.id.v_line_down);
                holder.v_line_up = (View) convertView.findViewById(R.id.v_line_up);
                holder.iv_profit_dot = (ImageView) convertView.findViewById(R.id.iv_profit_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewProfit) convertView.getTag();
            }
            showDataOnView(position, holder);
            return convertView;
        }

    }

    /**
     * 用来显示Item 对象
     * 
     * @ClassName: ViewProfit
     * 
     */
    class ViewProfit {
        LinearLayout ll_date_circle;
        RelativeLayout rl_rect_profit;
        TextView tv_item_month;
        TextView tv_item_year;
        TextView tv_profit_detail;
        TextView tv_profit_money;
        View v_line_down;
        View v_line_up;
        ImageView iv_profit_dot;
    }
}
