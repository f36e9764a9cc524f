/*
 * Renders one carousel page of up to three product slots, each with an image, a name and a price,
 * and opens a product's detail screen when its slot is tapped. setData fills the slots from list
 * positions 0 to 2 and keeps each bound product in one, two or three. onClick matches the tapped
 * container to its product. A slot with no usable product is made INVISIBLE, so it keeps its space
 * and the other slots stay in place.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.GoodsDetailActivity;
import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.chinamobile.shandong.util.Contents;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndexSubjectItemWidget extends LinearLayout implements View.OnClickListener {

    private String tag = "IndexSubjectItemWidget";
    private View inflate;
    private LinearLayout oneContainer;
    private LinearLayout twoContainer;
    private LinearLayout threeContainer;
    private TextView oneName;
    private TextView twoName;
    private TextView threeName;
    private TextView onePrice;
    private TextView twoPrice;
    private TextView threePrice;
    private CustomImageView oneImg;
    private CustomImageView twoImg;
    private CustomImageView threeImg;

    protected IndexSubjectItemWidget(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's views to this LinearLayout, so
        // the findViewById calls in initView search that inflated tree.
        inflate = LayoutInflater.from(context).inflate(
                R.layout.index_subject_items_layout, this);
        initView(inflate);
    }

    private void initView(View view) {
        oneImg = (CustomImageView) view.findViewById(R.id.one_img);
        twoImg = (CustomImageView) view.findViewById(R.id.two_img);
        threeImg = (CustomImageView) view.findViewById(R.id.three_img);

        oneName = (TextView) view.findViewById(R.id.one_name);
        twoName = (TextView) view.findViewById(R.id.two_name);
        threeName = (TextView) view.findViewById(R.id.three_name);

        onePrice = (TextView) view.findViewById(R.id.one_price);
        twoPrice = (TextView) view.findViewById(R.id.two_price);
        threePrice = (TextView) view.findViewById(R.id.three_price);

        twoContainer = (LinearLayout) view.findViewById(R.id.two);
        threeContainer = (LinearLayout) view.findViewById(R.id.three);
        oneContainer = (LinearLayout) view.findViewById(R.id.one);
    }

    private IndexSubjectBean.DataBean.ActivitiesProductsBean one;
    private IndexSubjectBean.DataBean.ActivitiesProductsBean two;
    private IndexSubjectBean.DataBean.ActivitiesProductsBean three;

    public void setData(ArrayList<IndexSubjectBean.DataBean.ActivitiesProductsBean> arrayList) {
        // An empty list returns at once and leaves all three slots as inflated, with no click
        // listener.
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        //第一个
        try {
            // Each slot has its own try, so a short list or a null entry hides only that slot.
            // get(1) on a one-item list throws IndexOutOfBoundsException, a null entry throws
            // NullPointerException at the field read, and both land in the catch.
            one = arrayList.get(0);
            Glide.with(getContext()).load(one.Image_300_300).into(oneImg);
            oneName.setText(one.ProductName);
            onePrice.setText(getDoublePrice(one.SellPrice));
            oneContainer.setVisibility(VISIBLE);
            // The listener is set only after the slot is fully filled; a slot whose bind fails is
            // hidden instead.
            oneContainer.setOnClickListener(this);
        } catch (Exception e) {
            oneContainer.setVisibility(INVISIBLE);
        }

        //第2个
        try {
            two = arrayList.get(1);
            Glide.with(getContext()).load(two.Image_300_300).into(twoImg);
            twoName.setText(two.ProductName);
            twoPrice.setText(getDoublePrice(two.SellPrice));
            twoContainer.setVisibility(VISIBLE);
            twoContainer.setOnClickListener(this);
        } catch (Exception e) {
            twoContainer.setVisibility(INVISIBLE);
        }

        //第3个
        try {
            three = arrayList.get(2);
            Glide.with(getContext()).load(three.Image_300_300).into(threeImg);
            threeName.setText(three.ProductName);
            threePrice.setText(getDoublePrice(three.SellPrice));
            threeContainer.setVisibility(VISIBLE);
            threeContainer.setOnClickListener(this);
        } catch (Exception e) {
            threeContainer.setVisibility(INVISIBLE);
        }
    }

    private String getDoublePrice(double price) {
        // "#.00" always prints two decimals but drops a zero integer part: 12.5 becomes "12.50"
        // and 0.5 becomes ".50". Rounding uses DecimalFormat's default half-even mode.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(price);
    }

    @Override
    public void onClick(View v) {
        // The three containers are the only views given this listener. The null check covers a
        // slot whose list entry was null.
        if (v.equals(oneContainer)) {
            if (one != null)
                openGoodsDetail(one.Id);
        } else if (v.equals(twoContainer)) {
            if (two != null)
                openGoodsDetail(two.Id);
        } else if (v.equals(threeContainer)) {
            if (three != null)
                openGoodsDetail(three.Id);
        }
    }

    private void openGoodsDetail(int id) {
        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
        // The id is sent as a string under Contents.IntentKey.ID, so 42 becomes "42".
        intent.putExtra(Contents.IntentKey.ID, id + "");
        getContext().startActivity(intent);
    }

}
