/*
 * Opens the page given by a string resource in the WebView component. createUIObject builds a
 * UIObject tagged with TYPENAME, the same name getTYPENAME returns, and puts the opt-out address
 * in its private "url" attribute.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

/**
 * The Nielsen measurement opt-out page, in the in-app browser.
 */
public class NielsenOptOutView extends WebView {

    public static final String TYPENAME = "nielsen_opt_out";

    public NielsenOptOutView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                             UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The address is read from StringsManager on each call, so each UIObject gets the string
        // current at creation.
        uiObject.getPrivateParams().addAttribute(new UIAttribute("url",
                StringsManager.getInstance().getString(R.string.an_cfg_nielsen_opt_out_url)));
        return uiObject;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
