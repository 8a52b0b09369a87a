/*
 * Builds a UI-engine component that shows a native ad under a faded "advertisement" label and
 * collapses itself when the user buys premium. generateView inflates the layout and styles the
 * label. It then asks AdsManager to fill the container, but only when a non-empty "ad_unit"
 * attribute is set. Finally it subscribes to the general action bus. clean releases that
 * subscription before the parent's own cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;

public class ANAdsPreview extends UIComponent {
    public static final String TYPENAME = "ads_preview";

    private Subscription actionSubscription;

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public ANAdsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fm,
        UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);
        ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.ads_container);
        TextView adsLabel = (TextView) view.findViewById(R.id.ads_label);
        // The label colour comes from the "text_color" UI attribute, falling back to black. Alpha
        // 0.5 then draws it at half opacity.
        int textColor = getColorUIAttribute("text_color", Color.BLACK);
        adsLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        adsLabel.setTextColor(textColor);
        adsLabel.setAlpha(0.5F);

        // Any exception from reading the attribute or loading the ad is only logged, so the view
        // is still returned, just without an ad.
        try {
            String adUnit = null;
            if (getUIAttribute("ad_unit") != null) {
                adUnit = getUIAttribute("ad_unit").getStringValue();
            }
            Log.d(TAG, "load ad " + adUnit);
            // A missing or empty unit skips loading entirely; the container stays empty while the
            // label remains visible.
            if (adUnit != null && !adUnit.isEmpty()) {
                AdsManager.getInstance().loadLayoutAd(adContainer, adsLabel, adUnit, null, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to load ad preview: " + e.getMessage());
        }

        // hide the ad once the user buys premium
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(actionName -> {
            switch (actionName) {
                case "purchase_premium":
                    // Clearing the children, zeroing the height and setting GONE together make the
                    // preview take no space in its parent.
                    view.removeAllViews();
                    view.getLayoutParams().height = 0;
                    view.setVisibility(View.GONE);
                    break;
                // Every action other than "purchase_premium" is ignored, and the error callback
                // drops bus errors.
                default:
                    break;
            }
        }, throwable -> {
        });

        return view;
    }

    @Override
    public void clean() {
        // Unsubscribing stops the bus from calling back into a view that is being cleaned. Nulling
        // the field makes a second clean call do nothing.
        if (null != actionSubscription) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.clean();
    }
}
