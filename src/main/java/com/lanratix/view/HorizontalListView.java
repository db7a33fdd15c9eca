/*
 * Lays out adapter views in a single row: setAdapter removes every child and then adds one freshly
 * built view per adapter position, with no recycling, so each call rebuilds the whole row.
 */
package com.lanratix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 类名：HorizontalListView
 * 功能：横向排列适配器给出的每一个视图
 */

public class HorizontalListView extends LinearLayout {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ListAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
