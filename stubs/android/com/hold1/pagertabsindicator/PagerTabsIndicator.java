/**
 * Stand-in for PagerTabsIndicator (com.hold1.pagertabsindicator), which no registry here serves: a
 * strip of tabs that follows its ViewPager and selects a page when its tab is tapped.
 */
package com.hold1.pagertabsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerTabsIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsLayout;
    private final Paint paint = new Paint();
    private final float density;
    private ViewPager viewPager;
    private int selected;
    private int textColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private int indicatorBgColor = Color.TRANSPARENT;

    public PagerTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Follows the given pager (null detaches it) and rebuilds the tabs from its adapter. */
    public void setViewPager(final ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            if (pager.getAdapter() != null) {
                // the tabs follow the adapter's pages as they change
                pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        if (viewPager == pager) {
                            refresh();
                        }
                    }
                });
            }
        }
        refresh();
    }

    public PagerTabsIndicator setTextColor(int color) {
        textColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public PagerTabsIndicator setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        return this;
    }

    /** Rebuilds the tabs: the adapter's own tab views, or else its page titles. */
    public void refresh() {
        tabsLayout.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof TabViewProvider.CustomView) {
                tab = ((TabViewProvider.CustomView) adapter).getView(i);
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setTextColor(textColor);
                title.setGravity(Gravity.CENTER);
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, false));
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsLayout.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Draws the dividers between tabs, the line under them and the mark under the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(indicatorBgColor);
        canvas.drawRect(0, height - density, tabsLayout.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 1; i < tabsLayout.getChildCount(); i++) {
            float x = tabsLayout.getChildAt(i).getLeft();
            canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint);
        }
        View tab = tabsLayout.getChildAt(selected);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
        }
    }
}
