/*
 * A UIComponent that lays out a tabbed screen with a ViewPager of tab presenters, a tab indicator,
 * an optional side drawer and a floating container placed over the content. generateView builds
 * all of these. It wires page changes to analytics and to closing the floating container, and
 * subscribes to the general action bus. openView and back presses go first to the floating
 * container and then to the current tab's presenter, and fall back to the superclass when no
 * presenter exists. clean tears everything down: the floating container, the side component, the
 * pager, the bus subscription and the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class TabsView extends UIComponent {

    public static final String TYPENAME = "tabs_view";

    private ViewPager viewPager;
    private PagerTabsIndicator pageIndicator;
    private DrawerLayout drawerLayout;
    private FrameLayout leftContainer;
    private ViewGroup viewContainer;
    private FloatingContainer floatingContainer;
    private UIComponent left;

    private TabsPagerAdapter tabsAdapter;

    private Subscription generalActionSubscription;

    private boolean openPlayerAtAppStart;

    public TabsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);

        // The flag is read once here and acted on at the view's first layout pass.
        openPlayerAtAppStart = getUIAttributeBooleanValue("popup_player_on_app_start", false);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_tabs_view, null);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pageIndicator = (PagerTabsIndicator) view.findViewById(R.id.tabs_indicator);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        leftContainer = (FrameLayout) view.findViewById(R.id.left);
        viewContainer = (ViewGroup) view.findViewById(R.id.view_container);

        // The floating container gets the same params as this view and fills the view container,
        // so it sits over the pager content.
        floatingContainer = new FloatingContainer(getContext(), this, getFragmentManager(), getParams(), getPrivateParams());
        viewContainer.addView(floatingContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pageIndicator.setBackgroundColor(getColorUIAttribute("tabs_background", Color.WHITE));

        //check if we have a side menu
        UIObject leftUIObject = getUIAttributeUIObjectValue("left", null);
        // The side component's type comes from its own typename attribute, and a null result from
        // the factory is treated the same as having no side menu.
        if (leftUIObject != null) {
            left = UIComponentFactory.getUIComponent(
                    leftUIObject.getAttributeStringValue("typename", ""),
                    leftUIObject.getParams(), leftUIObject.getPrivateParams(),
                    getContext(), this, getFragmentManager());
        }

        // The drawer opens by swipe only when a side component exists; otherwise it is locked
        // closed.
        if (left != null) {
            log("left is", left.getTYPENAME());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            leftContainer.addView(left.getView());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

            }
        });

        //load tabs
        List<UIObject> tabs = getUIAttributeUIObjectListValue("tabs", new ArrayList<UIObject>());
        // The adapter is handed this view so presenters and tab items can read tab colours from
        // it; without a tabs attribute the list is empty and there are no pages.
        tabsAdapter = new TabsPagerAdapter(getContext(), this, getFragmentManager(), getParams(), getPrivateParams(), tabs);
        viewPager.setAdapter(tabsAdapter);
        //track the initially selected tab
        if (tabsAdapter.getCount() > 0) {
            // The page change listener is attached only after this point, so the first tab's view
            // is tracked here when at least one tab exists.
            AnalyticsManager.getInstance().trackTabView(getStation(), String.valueOf(0), tabsAdapter.getTabName(0));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected");
                // Switching tabs collapses an expanded floating container before the new tab is
                // tracked.
                if (floatingContainer.getFloatingState() == FloatingContainer.FloatingState.expanded) {
                    floatingContainer.close();
                }
                //track the selected tab
                AnalyticsManager.getInstance().trackTabView(getStation(), String.valueOf(position), tabsAdapter.getTabName(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pageIndicator.setViewPager(viewPager);

        floatingContainer.addOnChangeListener(new FloatingContainer.OnChangeListener() {
            @Override
            public void onDisplay() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onScaleView(float scalePercentage) {

            }

            @Override
            public void onScaleProgress(float progress) {
                // The indicator's Y is height minus bar height times (1 - progress); with height
                // 1000 and bar 56, progress 0 gives 944 (bar visible), 0.5 gives 972, and 1 gives
                // 1000 (pushed below the bottom).
                pageIndicator.setY(view.getMeasuredHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height)*(1 - progress));
            }

            @Override
            public void onStateChanged(FloatingContainer.FloatingState newState) {

            }
        });

        // Waits for the first layout, then shows or dismisses the player according to the flag and
        // removes itself so later layout passes do not repeat this.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //display on app launch if attr set
                if (openPlayerAtAppStart) {
                    Log.d(TAG, "showPlayer");
                    floatingContainer.showPlayer(true);
                } else {
                    Log.d(TAG, "dismissPlayer");
                    floatingContainer.dismiss();
                }
                view.removeOnLayoutChangeListener(this);
            }
        });

        setupGeneralActionListener();
        return view;
    }


    @Override
    public void openView(final UIComponent caller, final UIObject uiObject) {
        Log.d(TAG, "openView");
        // Before generateView has run, or when no presenter sits at the current item, the request
        // falls through to the superclass.
        if ((viewPager != null && tabsAdapter != null)) {
            UIComponent component = tabsAdapter.getPresenterView(viewPager.getCurrentItem());
            if (component != null) {
                component.openView(caller, uiObject);
                // floatingContainer is checked for null because clean sets it to null.
                if (floatingContainer != null && floatingContainer.getFloatingState() == FloatingContainer.FloatingState.expanded) {
                    floatingContainer.close();
                }
                return;
            }
        }
        super.openView(caller, uiObject);
    }

    @Override
    public boolean onBackPressed() {
        // An expanded floating container takes the back press first and consumes it; otherwise the
        // current tab's presenter decides, and false is returned when there is none.
        if (floatingContainer != null && floatingContainer.getFloatingState() == FloatingContainer.FloatingState.expanded) {
            floatingContainer.close();
            return true;
        }
        PresenterView presenterView = tabsAdapter.getPresenterView(viewPager.getCurrentItem());
        return presenterView != null && presenterView.onBackPressed();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public FloatingContainer getFloatingContainer() {
        return floatingContainer;
    }

    @Override
    public boolean isTopScrollable() {
        // The content counts as scrollable at the top only while the floating container is closed
        // or dismissed.
        return floatingContainer.getFloatingState() == FloatingContainer.FloatingState.closed || floatingContainer.getFloatingState() == FloatingContainer.FloatingState.dismissed;
    }

    @Override
    public void clean() {
        super.clean();
        if (floatingContainer != null) {
            floatingContainer.clean();
            floatingContainer = null;
        }
        if (left != null) {
            left.clean();
        }
        // The pager is emptied and detached from its adapter before tabsAdapter.clean runs,
        // because that call releases every presenter and nulls the adapter's list.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }
        if (generalActionSubscription != null) {
            // Unsubscribing stops bus commands from reaching floatingContainer, which was set to
            // null above.
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }
        if (tabsAdapter != null) {
            tabsAdapter.clean();
        }
    }

    //Used to perform general actions from the UI (ex: show_player)
    private void setupGeneralActionListener(){
        // The subscription is stored so clean can end it; only the show_player command acts, any
        // other command is just logged, and stream errors are printed.
        generalActionSubscription = GeneralActionBus.getInstance().observe()
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String command) {
                                        log("execute action", command);
                                        if(command.equals("show_player")) {
                                            floatingContainer.showPlayer(true);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
