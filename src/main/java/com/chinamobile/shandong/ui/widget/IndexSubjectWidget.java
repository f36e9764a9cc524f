/*
 * Shows one subject section: its name, its cover image and a HomeBigRecommendView carousel of its
 * products, with a "more" link that opens the subject screen. setData binds all of these from one
 * DataBean and keeps that bean for onClick.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.index.SubjectActivity;
import com.chinamobile.shandong.bean.IndexSubjectBean;

public class IndexSubjectWidget extends LinearLayout implements View.OnClickListener {


    private TextView tvName;
    private TextView tvMore;
    private ImageView img;
    private HomeBigRecommendView loopview;

    private IndexSubjectBean.DataBean data;

    public IndexSubjectWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(
                R.layout.index_subject_item_layout, this);
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMore = (TextView) findViewById(R.id.tv_more);
        img = (ImageView) findViewById(R.id.img);
        loopview = (HomeBigRecommendView) findViewById(R.id.loopview);
        // Only the "more" text gets this listener. Taps on products are handled inside the
        // carousel's page widgets.
        tvMore.setOnClickListener(this);
    }

    public void setData(IndexSubjectBean.DataBean dataBean) {
        // A bean with no products is ignored entirely, which leaves the previous name, image,
        // carousel and click target unchanged.
        if (dataBean == null || dataBean.ActivitiesProducts == null || dataBean.ActivitiesProducts.size() <= 0)
            return;
        this.data = dataBean;
        tvName.setText(dataBean.name);
        Glide.with(getContext()).load(dataBean.coverImage).into(img);
        loopview.setData(dataBean.ActivitiesProducts);
    }


    @Override
    public void onClick(View v) {
        if (data != null) {
            Intent intent = new Intent(getContext(), SubjectActivity.class);
            // Passes the whole bean under the "obj" key rather than an id.
            intent.putExtra("obj", data);
            getContext().startActivity(intent);
        }

    }
}
