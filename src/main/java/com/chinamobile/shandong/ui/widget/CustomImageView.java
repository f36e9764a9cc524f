/*
 * An ImageView with no behaviour of its own: each of its three constructors passes its arguments
 * unchanged to ImageView, so it measures and draws exactly as a plain ImageView, and layout
 * inflation uses the two-argument form.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The product picture of a subject card cell (index_subject_items_layout).
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
