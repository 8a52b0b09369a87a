package com.fenvitor.player.library.ui.engine;

import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen component built from a station layout. A component reads its attributes
 * from its private params first, then from its params; it builds its view once, on the first
 * getView(), and hands the screens it opens up its parent chain to the activity.
 */
public abstract class UIComponent {

    protected final String TAG = getClass().getSimpleName();

    /**
     * The generated view, set before onViewCreated runs; null again after clean().
     */
    protected View view;
    protected UIComponent parent;
    protected FragmentManager fragmentManager;

    private final AppCompatActivity context;
    private final UIObject params;
    private final UIObject privateParams;
    private boolean hidden;
    private int parentHeight;
    private Size heightSize;

    /**
     * Missing params are taken as empty. A component without its own "station_id" takes its
     * parent's, so every component of a station layout knows its station.
     */
    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                       UIObject params, UIObject privateParams) {
        this.context = context;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
        this.params = params != null ? params : new UIObject();
        this.privateParams = privateParams != null ? privateParams : new UIObject();
        if (getUIAttribute("station_id") == null && parent != null && parent.getStationId() != null) {
            this.privateParams.addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
    }

    protected abstract View generateView();

    /**
     * Runs once, right after generateView; the field view is set by then.
     */
    protected void onViewCreated() {
    }

    public abstract String getTYPENAME();

    /**
     * The component's view, generated on the first call and the same object afterwards.
     */
    public View getView() {
        if (view == null) {
            view = generateView();
            onViewCreated();
        }
        return view;
    }

    /**
     * Releases the component; subclasses drop their subscriptions and listeners. The view is
     * dropped here, so subclasses use it before calling super.clean().
     */
    public void clean() {
        view = null;
    }

    public AppCompatActivity getContext() {
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public LayoutInflater getLayoutInflater() {
        return context.getLayoutInflater();
    }

    public UIObject getParams() {
        return params;
    }

    public UIObject getPrivateParams() {
        return privateParams;
    }

    /**
     * Logs the parts joined by spaces under the component's TAG.
     */
    protected void log(Object... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public String getStationId() {
        return getUIAttributeStringValue("station_id", null);
    }

    public Station getStation() {
        return StationManager.getInstance().getStation(getStationId());
    }

    // ---- attributes ----

    /**
     * The private attribute of that name, else the public one, else null.
     */
    public UIAttribute getUIAttribute(String name) {
        UIAttribute attribute = privateParams.getAttribute(name);
        return attribute != null ? attribute : params.getAttribute(name);
    }

    public String getUIAttributeStringValue(String name) {
        return getUIAttributeStringValue(name, null);
    }

    public String getUIAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute == null ? defaultValue : attribute.getStringValue(defaultValue);
    }

    public boolean getUIAttributeBooleanValue(String name, boolean defaultValue) {
        return privateParams.getAttributeBooleanValue(name, params.getAttributeBooleanValue(name, defaultValue));
    }

    public int getUIAttributeIntValue(String name, int defaultValue) {
        return privateParams.getAttributeIntValue(name, params.getAttributeIntValue(name, defaultValue));
    }

    /**
     * The attribute is in dp; the default is already in pixels.
     */
    public int getUIAttributePixelValue(String name, int defaultPixels) {
        return getUIAttribute(name) == null ? defaultPixels : Util.convertDpToPixel(getUIAttributeIntValue(name, 0));
    }

    /**
     * The attribute as a colour, or null when it is absent or not a colour.
     */
    public Integer getUIAttributeColorValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute == null ? null : attribute.getColorValue();
    }

    public int getColorUIAttribute(String name, int defaultColor) {
        Integer color = getUIAttributeColorValue(name);
        return color != null ? color : defaultColor;
    }

    public UIObject getUIAttributeUIObjectValue(String name, UIObject defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : defaultValue;
    }

    /**
     * The UIObjects of a list attribute, or the default when there is no list.
     */
    public List<UIObject> getUIAttributeUIObjectListValue(String name, List<UIObject> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        List<UIObject> list = new ArrayList<>();
        for (Object item : (List<?>) attribute.getValue()) {
            if (item instanceof UIObject) {
                list.add((UIObject) item);
            }
        }
        return list;
    }

    /**
     * The items of a list attribute as text, or the default when there is no list.
     */
    public ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        ArrayList<String> list = new ArrayList<>();
        for (Object item : (List<?>) attribute.getValue()) {
            list.add(String.valueOf(item));
        }
        return list;
    }

    // ---- navigation ----

    public void openView(UIObject uiObject) {
        openView(this, uiObject);
    }

    /**
     * Passes the request up to the parent; the root hands it to the activity, which shows the
     * opened component over the current screen.
     */
    public void openView(UIComponent caller, UIObject uiObject) {
        if (parent != null) {
            parent.openView(caller, uiObject);
        } else if (context instanceof SingleScreenActivity) {
            ((SingleScreenActivity) context).openView(caller, uiObject);
        }
    }

    /**
     * True when the component consumed Back.
     */
    public boolean onBackPressed() {
        return false;
    }

    // ---- state ----

    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    public void setTitle(String title) {
        privateParams.addAttribute(new UIAttribute("title", title));
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Whether the top of the content is free to scroll (nothing covers it).
     */
    public boolean isTopScrollable() {
        return true;
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    /**
     * The "background" colour of this component, else of its parent; -1 when none is set.
     */
    public int getDefaultBackgroundColor() {
        return getColorUIAttribute("background", parent != null ? parent.getDefaultBackgroundColor() : -1);
    }

    /**
     * The child components of a container; null for a component without children.
     */
    public List<UIComponent> getChildren() {
        return null;
    }

    /**
     * Called after the children were filled with new content.
     */
    public void onChildrenUpdated() {
    }

    // ---- size ----

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    /**
     * Sizes the view: its height as a part of the parent height set before, its width as
     * getContentWidth() says.
     */
    public void setHeightSize(Size heightSize) {
        this.heightSize = heightSize;
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().height = getContentHeight();
            view.getLayoutParams().width = getContentWidth();
            view.requestLayout();
        }
    }

    /**
     * The height, as a Size text, that applies when none was set; null for wrapping the content.
     */
    protected String getDefaultHeight() {
        return null;
    }

    /**
     * The height in pixels from the size set (or the default height) and the parent height;
     * WRAP_CONTENT when neither is known.
     */
    public int getContentHeight() {
        Size size = heightSize != null ? heightSize : getDefaultHeight() != null ? new Size(getDefaultHeight()) : null;
        return size != null ? size.toPixels(parentHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
