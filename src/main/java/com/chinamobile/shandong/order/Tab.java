/*
 * Declares what a tab exposes: its title, its selection state and colour, its background and title
 * colours, and its root View.
 */
package com.chinamobile.shandong.order;

import android.view.View;

public interface Tab {
    void setTitle(CharSequence title);
    void setSelected(boolean selected);
    void setBackgroundColor(int color);
    void setSelectionColor(int color);
    void setTitleColor(int color);
    boolean isSelected();
    View getView();
    CharSequence getTitle();
}
