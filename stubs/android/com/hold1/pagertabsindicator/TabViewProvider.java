/**
 * Stand-in for PagerTabsIndicator (com.hold1.pagertabsindicator), which no registry here serves: a
 * strip of tabs that follows its ViewPager and selects a page when its tab is tapped.
 */
package com.hold1.pagertabsindicator;

import android.view.View;

public interface TabViewProvider {

    /** A pager adapter that draws its own tab for each page. */
    interface CustomView {
        View getView(int position);
    }
}
