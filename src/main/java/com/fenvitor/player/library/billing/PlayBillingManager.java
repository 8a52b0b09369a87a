package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Application;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * The premium subscription, bought through Google Play. The premium product is the application's
 * premium package id; a user holding a purchase of it is premium, which removes the ads and opens
 * the premium channels. A new purchase is sent to the profile (ProfileManager) and announced with
 * "purchase_premium" on GeneralActionBus, so the screens drop their ads and premium locks.
 */
public class PlayBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "PlayBillingManager";

    private static PlayBillingManager instance;

    private final WeakReference<Activity> activityRef;
    private final BillingClient billingClient;
    private boolean premiumUser;

    /**
     * Called by the activity that can show the purchase flow; earlier purchases are read once the
     * store is connected and the application config has loaded.
     */
    public static void initialize(Activity activity) {
        instance = new PlayBillingManager(activity);
    }

    public static PlayBillingManager getInstance() {
        return instance;
    }

    private PlayBillingManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        billingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    Log.e(TAG, "billing setup failed " + responseCode);
                    return;
                }
                ApplicationManager.getInstance().subscribeToApplication(
                        application -> handlePurchases(billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList()),
                        error -> Log.e(TAG, "no application config", error));
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Premium users see no ads.
     */
    public boolean isAdsFree() {
        return premiumUser;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    /**
     * Opens Google Play's purchase flow for the premium subscription; the result comes back in
     * onPurchasesUpdated.
     */
    public void initSubscriptionFlow() {
        Activity activity = activityRef.get();
        String sku = getPremiumPackageId();
        if (activity == null || sku == null) {
            Log.e(TAG, "cannot start the purchase flow");
            return;
        }
        int response = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.SUBS).build());
        if (response != BillingClient.BillingResponse.OK) {
            Log.e(TAG, "purchase flow not started " + response);
        }
    }

    /**
     * The store's details (price) of the premium subscription; an error when the store has none.
     */
    public Observable<SkuDetails> getSubscriptionDetails() {
        return Observable.create(emitter -> billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(getPremiumPackageId()))
                        .setType(BillingClient.SkuType.SUBS).build(),
                (responseCode, skuDetailsList) -> {
                    if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                        emitter.onError(new IllegalStateException("no subscription details, response " + responseCode));
                        return;
                    }
                    emitter.onNext(skuDetailsList.get(0));
                    emitter.onCompleted();
                }), Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            handlePurchases(purchases);
        } else {
            Log.d(TAG, "purchase not completed " + responseCode);
        }
    }

    /**
     * A purchase of the premium package makes the user premium and is sent to the profile.
     */
    private void handlePurchases(List<Purchase> purchases) {
        String sku = getPremiumPackageId();
        for (Purchase purchase : purchases) {
            if (sku == null || !sku.equals(purchase.getSku())) {
                continue;
            }
            if (!premiumUser) {
                premiumUser = true;
                GeneralActionBus.getInstance().post("purchase_premium");
            }
            // The profile is made in the background at start-up; the purchase is sent once it is.
            if (ProfileManager.getInstance() != null) {
                ProfileManager.getInstance().updateProfilePayment(purchase.getPurchaseToken(), null);
            }
        }
    }

    private String getPremiumPackageId() {
        Application application = ApplicationManager.getInstance().getApplication();
        return application != null ? application.getPremiumPackageId() : null;
    }
}
