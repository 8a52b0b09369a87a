package com.fenvitor.player.library.ui.engine.views.station;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a TabsView: hosts the tab's component and, above it, the screens opened inside the
 * tab. Back closes the top screen first.
 */
public class PresenterView extends UIComponent {

    public static final String TYPENAME = "presenter_view";

    private UIComponent childComponent;
    // screens opened inside this tab, the last one on top
    private List<UIComponent> openedComponents = new ArrayList<>();
    private FrameLayout container;

    public PresenterView(AppCompatActivity context, TabsView parent, FragmentManager fm, UIObject params, UIObject privateParams, UIObject tabObject) {
        super(context, parent, fm, params, privateParams);
        childComponent = UIComponentFactory.getUIComponent(tabObject.getAttributeStringValue("typename", ""),
                tabObject.getParams(), tabObject.getPrivateParams(), context, this, fm);
    }

    @Override
    protected View generateView() {
        container = new FrameLayout(getContext());
        if (childComponent != null) {
            container.addView(childComponent.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return container;
    }

    public UIComponent getChildComponent() {
        return childComponent;
    }

    /**
     * The new screen covers the current one, which is hidden until Back returns to it.
     */
    @Override
    public void openView(UIComponent caller, UIObject uiObject) {
        UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttributeStringValue("typename", ""),
                uiObject.getParams(), uiObject.getPrivateParams(), getContext(), caller, getFragmentManager());
        // TabsView routes here, so an unknown typename stops here instead of going back up
        if (component == null) {
            log("cannot open", uiObject.getAttributeStringValue("typename", ""));
            return;
        }
        getView();
        container.getChildAt(container.getChildCount() - 1).setVisibility(View.GONE);
        openedComponents.add(component);
        container.addView(component.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The top screen may consume Back itself; otherwise it is closed and the one below shown.
     * With no screen opened, the tab's component decides.
     */
    @Override
    public boolean onBackPressed() {
        if (openedComponents.isEmpty()) {
            return childComponent != null && childComponent.onBackPressed();
        }
        UIComponent top = openedComponents.get(openedComponents.size() - 1);
        if (top.onBackPressed()) {
            return true;
        }
        openedComponents.remove(top);
        container.removeView(top.getView());
        top.clean();
        container.getChildAt(container.getChildCount() - 1).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean isHidden() {
        return childComponent != null && childComponent.isHidden();
    }

    @Override
    public void clean() {
        super.clean();
        for (UIComponent component : openedComponents) {
            component.clean();
        }
        openedComponents.clear();
        if (childComponent != null) {
            childComponent.clean();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
