package com.brirefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirefen.android.R;

/**
 * A row of tabs: every child with an id, other than a tab_bar_separator, is a tab. Exactly the
 * chosen tab is selected, so the selectors of it and of its children show the "on" state, and the
 * listener hears of every choice, made by a tap or by setCurrentTab.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

    public interface TabListener {
        void onTabChanged(View tab);
    }

    private TabListener tabListener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isTab(getChildAt(i))) {
                getChildAt(i).setOnClickListener(this);
            }
        }
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Selects the tab with this view id and tells the listener, also when it was already selected.
     */
    public void setCurrentTab(int tabViewId) {
        onClick(findViewById(tabViewId));
    }

    /**
     * Leaves no tab selected. The listener is not called.
     */
    public void deselectTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View tab) {
        deselectTabs();
        tab.setSelected(true);
        if (tabListener != null) {
            tabListener.onTabChanged(tab);
        }
    }

    private boolean isTab(View child) {
        return child.getId() != View.NO_ID && child.getId() != R.id.tab_bar_separator;
    }
}
