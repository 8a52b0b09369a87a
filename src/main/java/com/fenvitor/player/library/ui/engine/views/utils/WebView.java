/*
 * Hosts an Android WebView as a UI component. createUIObject packs a URL into a new UI object,
 * generateView reads it back as the "url" attribute and loads it, and clean destroys the web view
 * before the base cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebViewClient;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * In-app browser: shows the page of its "url" attribute, and links on it open in place.
 */
public class WebView extends UIComponent {

    public static final String TYPENAME = "web_view";

    public WebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                   UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * The UIObject that opens url from parent.
     */
    public static UIObject createUIObject(UIComponent parent, String url) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The URL travels as a private "url" attribute of the object that opens this component.
        uiObject.getPrivateParams().addAttribute(new UIAttribute("url", url));
        return uiObject;
    }

    @Override
    protected View generateView() {
        android.webkit.WebView webView = new android.webkit.WebView(getContext());
        // Setting a WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A missing url attribute loads an empty string.
        webView.loadUrl(getUIAttributeStringValue("url", ""));
        return webView;
    }

    @Override
    public void clean() {
        // view is null if the page was never generated, and the destroy runs before super.clean
        // while the field still refers to it.
        if (view != null) {
            ((android.webkit.WebView) view).destroy();
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
