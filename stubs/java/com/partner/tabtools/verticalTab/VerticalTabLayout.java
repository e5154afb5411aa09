// Stand-in for the VerticalTabLayout library (not served here): a vertical column of tabs kept in step with a ViewPager.
package com.partner.tabtools.verticalTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class VerticalTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private int selectedPosition = -1;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * A page change selects the tab of that page.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Replaces the tabs with one per adapter entry, none selected.
     */
    public void setTabAdapter(TabAdapter adapter) {
        removeAllViews();
        selectedPosition = -1;
        for (int i = 0; i < adapter.getCount(); ++i) {
            final int position = i;
            TabView tab = new TabView(getContext(), adapter.getTitle(i));
            tab.setBackgroundResource(adapter.getBackground(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            addView(tab, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * -1 while no tab is selected.
     */
    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    /**
     * Selects the tab and moves the pager to its page.
     */
    public void setTabSelected(int position) {
        selectTab(position);
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
