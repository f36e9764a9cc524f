/*
 * A fragment state pager that also gives an icon per page. The inactive icon is the same drawable
 * as getPageIcon unless a subclass overrides getPageInactiveIcon.
 */
package com.chinamobile.shandong.order;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class TabsPagerAdapter extends FragmentStatePagerAdapter {
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Drawable getPageInactiveIcon(int position) {
        return getPageIcon(position);
    }

    public abstract Drawable getPageIcon(int position);
}
