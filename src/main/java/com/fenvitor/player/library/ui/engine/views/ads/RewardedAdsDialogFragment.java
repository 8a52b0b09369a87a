/*
 * Shows a dialog before playback that offers to watch a rewarded video ad, call a listening line,
 * or subscribe to premium, with a way to dismiss. The station, stream and rewarded ad must be set
 * through the setters before the view is created, because onViewCreated and the click handlers
 * read them. onViewCreated decides which options appear: the call button needs a phone number for
 * the station, and the subscribe button needs a non-premium user plus a configured premium
 * package. The "no thanks" row appears only when neither shows. A subscription to the premium
 * price fills in a promo text and is released in onDestroyView.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.ads.RewardedVideoAd;

import rx.Subscription;

public class RewardedAdsDialogFragment extends DialogFragment {
    private static final String TAG = RewardedAdsDialogFragment.class.getSimpleName();

    private RewardedVideoAd rewardedVideoAd;

    private Station station;

    private Stream stream;

    private Subscription skuDetailsSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires station to have been set, since its id is read here and again below for the
        // phone lookup.
        AnalyticsManager.getInstance().trackRewardPopupView(station.getId());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad));

        View playArea = view.findViewById(R.id.play);
        playArea.setOnClickListener(v -> {
            // Without a loaded ad the stream plays directly, or an error is logged if no stream
            // was set. With an ad, the player is paused before the ad is shown. Either way the
            // dialog is dismissed.
            if (!rewardedVideoAd.isAdLoaded()) {
                if (stream != null) {
                    PlayerManager.getInstance().play(stream);
                } else {
                    Log.e(TAG, "Couldn't play! Stream is null!");
                }
            } else {
                PlayerManager.getInstance().pause();
                rewardedVideoAd.show();
            }
            dismiss();
        });

        boolean ctlVisible = false;
        // The call option depends only on whether CTLManager holds a non-empty phone number for
        // this station.
        String ctlPhoneNumber = CTLManager.getInstance().getPhone(station.getId());
        if (!StringUtil.isStringEmpty(ctlPhoneNumber)) {
            ctlVisible = true;
            View ctl = view.findViewById(R.id.ctl_include);
            setupActionButton(ctl, R.string.an_call_to_listen, R.color.ctl_bg, R.drawable.an_ctl_big_phone);
            ctl.setOnClickListener(v -> {
                CTLManager.getInstance().call(getContext(), getFragmentManager(), station, null);

                dismiss();
            });
        }

        boolean subscribeVisible = false;
        // The subscribe option needs both a non-premium user and a premium package id on the
        // application; either failing keeps it hidden.
        if (!PlayBillingManager.getInstance().isPremiumUser() && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            subscribeVisible = true;
        }

        if (subscribeVisible) {
            View subscribe = view.findViewById(R.id.subscribe_include);
            setupActionButton(subscribe, R.string.an_subscribe_now, R.color.subscribe_bg, R.drawable.an_ic_premium_star);
            subscribe.setOnClickListener(v -> {
                AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
                PlayBillingManager.getInstance().initSubscriptionFlow();
                dismiss();
            });

            // Each emitted price reveals the promo text, replacing every "%@" in the localized
            // template with the price. For example, "only %@" with price "2.99" becomes "only
            // 2.99". Errors are only printed, leaving the text hidden.
            skuDetailsSubscription = PlayBillingManager.getInstance().getSubscriptionDetails()
                    .subscribe(skuDetails -> {
                        TextView textView = (TextView) view.findViewById(R.id.get_unlimited_live_streaming);
                        textView.setVisibility(View.VISIBLE);
                        String text = StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming);
                        text = text.replace("%@", skuDetails.getPrice());
                        textView.setText(text);
                    }, throwable -> {
                        throwable.printStackTrace();
                    });

        }

        TextView or = (TextView) view.findViewById(R.id.or_label);
        or.setText(StringsManager.getInstance().getString(R.string.an_or));

        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setColorFilter(view.getResources().getColor(R.color.an_notifications_text_color));
        // With a stream set, it plays the full-ad variant only when the stream has an ad-full URL,
        // then dismisses. Without a stream it only logs, and the dialog stays open.
        View.OnClickListener closeListener = v -> {
            if (stream != null) {
                if(stream.getUrlAdFull() != null){
                    PlayerManager.getInstance().play(PlayerManager.getInstance().createAdFullStream(stream));
                }
                dismiss();
            } else {
                Log.e(TAG, "Couldn't play! Stream is null!");
            }
        };
        close.setOnClickListener(closeListener);
        // The fallback row reuses the close behaviour. Its description is shown only when an
        // ad-full URL exists, since only then does closing start playback.
        if (!ctlVisible && !subscribeVisible) {
            View noThanks = view.findViewById(R.id.no_thanks_layout);
            Button noThanksButton = (Button) noThanks.findViewById(R.id.no_thanks_button);
            noThanksButton.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit));
            noThanks.setVisibility(View.VISIBLE);
            noThanksButton.setOnClickListener(closeListener);
            if(stream != null && stream.getUrlAdFull() != null){
                TextView noThanksText = (TextView) noThanks.findViewById(R.id.no_thanks_description);
                noThanksText.setVisibility(View.VISIBLE);
                noThanksText.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc));
            }
        }

    }

    /**
     * Reveals an included action layout and tints its background with the given colour using
     * SRC_ATOP, keeping the drawable's shape. It then sets the icon and localized title on
     * children that must carry the ids icon and title.
     */
    private void setupActionButton(View button, @StringRes int title, @ColorRes int background, @DrawableRes int icon) {
        button.setVisibility(View.VISIBLE);
        Drawable buttonDrawable = button.getBackground();
        if (buttonDrawable != null) {
            Context context = getContext();
            buttonDrawable.setColorFilter(context.getResources().getColor(background), PorterDuff.Mode.SRC_ATOP);
        }
        ImageView buttonIcon = button.findViewById(R.id.icon);
        TextView buttonTitle = button.findViewById(R.id.title);
        buttonIcon.setImageResource(icon);
        buttonTitle.setText(StringsManager.getInstance().getString(title));
    }

    /**
     * The setters only store references and must be called before the dialog's view is created.
     */
    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the price subscription here stops its callback from writing to views of a
        // destroyed layout.
        if (skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
    }
}
