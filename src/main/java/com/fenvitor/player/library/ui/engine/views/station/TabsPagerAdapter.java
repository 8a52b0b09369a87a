/*
 * Supplies the tabs' pages to a ViewPager, with one PresenterView built per tab UIObject in the
 * constructor and kept for the adapter's lifetime. Hidden presenters are left out of both the page
 * count and the position-to-presenter mapping, so pager positions count only visible tabs. Each
 * page's key object is its presenter, and the page view is that presenter's view. The adapter also
 * builds the tab item views for the indicator from each tab's child component and the owning
 * TabsView's colours. clean releases every presenter and drops the list.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.hold1.pagertabsindicator.TabViewProvider;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends PagerAdapter implements TabViewProvider.CustomView {

    private AppCompatActivity context;
    private TabsView tabsView;
    private LayoutInflater inflater;

    private List<UIObject> uiObjects;
    private List<PresenterView> presenterComponents;

    private boolean cleanUnusedItems;


    public TabsPagerAdapter(AppCompatActivity context, TabsView view, FragmentManager fm, UIObject params, UIObject privateParams, List<UIObject> uiObjects) {
        this.uiObjects = uiObjects;
        presenterComponents = new ArrayList<>();

        this.context = context;
        this.tabsView = view;
        this.inflater = view.getLayoutInflater();

        // Presenters are created in list order; a pager position counts only the presenters that
        // are not hidden (see getPresenterView).
        for (UIObject uiObject : uiObjects) {
            PresenterView presenterView = new PresenterView(context, tabsView, fm, params, privateParams, uiObject);
            presenterComponents.add(presenterView);
        }
    }

    @Override
    public int getCount() {
        // Starts from the total and subtracts each hidden presenter, so four presenters with one
        // hidden give three pages.
        int size = presenterComponents.size();
        for (UIComponent uiComponent : presenterComponents) {
            if (uiComponent != null && uiComponent.isHidden()) {
                size--;
            }
        }
        return size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        UIComponent uiComponent = getPresenterView(position);
        View view = uiComponent.getView();
        // A View can have only one parent, and addView throws IllegalStateException for an
        // attached child, so the presenter's view is detached from any earlier container first.
        if (view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        ((ViewPager) container).addView(view);
        // The presenter itself is returned as the page key, and isViewFromObject matches it back
        // through its view.
        return uiComponent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UIComponent component = (UIComponent) object;
        ((ViewPager) container).removeView(component.getView());
        // While the flag is false the presenter keeps its state, so instantiateItem can re-add the
        // same view later.
        if (cleanUnusedItems) {
            component.clean();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }

    /**
     * Call this only at teardown, because getCount and getPresenterView read the list that this
     * method sets to null.
     */
    public void clean() {
        if (presenterComponents != null) {
            for (UIComponent component : presenterComponents) {
                if (component != null) {
                    component.clean();
                }
            }
            presenterComponents.clear();
            presenterComponents = null;
        }
    }

    /**
     * Only makes sure the object carries a params attribute by adding an empty UIObject when
     * getParams returns null; caller and position are not used.
     */
    public synchronized void openView(UIComponent caller, UIObject uiObject, int position) {
        if (uiObject.getParams() == null) {
            UIObject params = new UIObject();
            uiObject.addAttribute(new UIAttribute("params", params));
        }
    }

    @Override
    public View getView(int position) {
        // A new TabItemView is built on each call, with name and icon from the tab's child
        // component and both colours from the TabsView.
        return new TabItemView(context,
                getPresenterView(position).getChildComponent().getUIAttributeStringValue("tab_name"),
                getPresenterView(position).getChildComponent().getUIAttributeStringValue("tab_icon"),
                tabsView.getUIAttributeColorValue("tab_color"),
                tabsView.getUIAttributeColorValue("tab_color_selected")
        );
    }

    /**
     * The presenter at a pager position, skipping hidden ones as getCount does; null past the last.
     */
    public PresenterView getPresenterView(int position) {
        for (PresenterView presenterView : presenterComponents) {
            // With presenters [A, B hidden, C] and position 1, A decrements position to 0, B is
            // skipped before the decrement runs, and C then matches 0 and is returned.
            if (!presenterView.isHidden() && position-- == 0) {
                return presenterView;
            }
        }
        return null;
    }

    public String getTabName(int position) {
        // position must be below getCount, because getPresenterView returns null past the last
        // visible tab.
        return getPresenterView(position).getChildComponent().getUIAttributeStringValue("tab_name");
    }
}
