/*
 * Builds a TabBar by hand with two tab views and a separator, then checks that only the chosen tab
 * is selected, that the listener receives the tab view for each choice, that clicks on the
 * separator are not reported, and that deselectTabs clears the selection.
 */
package com.brirefen.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brirefen.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    /** PersonTabActivity and ContactsActivity switch only through the listener. */
    @Test
    public void theChosenTabAloneIsSelectedAndTheListenerHearsEachChoice() {
        // No attribute set is given, and the child views are added in code instead of inflated.
        TabBar tabBar = new TabBar(RuntimeEnvironment.getApplication(), null);
        View find = child(tabBar, R.id.tab_find);
        View separator = child(tabBar, R.id.tab_bar_separator);
        View chat = child(tabBar, R.id.tab_chat);
        // The children are added first, so onFinishInflate, called by hand here, sees them as it
        // would after inflation.
        tabBar.onFinishInflate();
        List<View> heard = new ArrayList<View>();
        tabBar.setTabListener(heard::add);

        // Setting the current tab is reported too, which is why the Find tab is the first view the
        // listener records.
        tabBar.setCurrentTab(R.id.tab_find);
        chat.performClick();
        // A click on the separator adds nothing to what the listener has heard.
        separator.performClick();

        assertEquals(Arrays.asList(find, chat), heard);
        assertTrue(chat.isSelected());
        assertFalse(find.isSelected());
        tabBar.deselectTabs();
        assertFalse(chat.isSelected());
    }

    /**
     * Adds a plain view with the given id as a child, and returns it so the test can click it and
     * check whether it is selected.
     */
    private static View child(TabBar tabBar, int id) {
        View view = new View(tabBar.getContext());
        view.setId(id);
        tabBar.addView(view);
        return view;
    }
}
