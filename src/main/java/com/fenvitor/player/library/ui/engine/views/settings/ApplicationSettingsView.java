/*
 * Builds the application settings screen: a RecyclerView of rows for about, licenses, an optional
 * Nielsen row, privacy policy, terms and version, all produced by buildAppSettings. generateView
 * subscribes to the click and long-click event buses for ApplicationSettingsItem events and
 * delivers them on the main thread to settingsItemClicked and settingsItemLongClicked. A click
 * opens either the Nielsen opt-out view or a web view for the row's URL, and tracks about and
 * licenses views. Rapid taps on the version row post admin activation on AdminBus. clean releases
 * both subscriptions made in generateView.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ApplicationSettingsView extends UIComponent {
    public static final String TYPENAME = "settings_application";
    /**
     * Ids are set only on the about and licenses rows so their clicks can be matched for
     * analytics; the other rows get no id.
     */
    private static final String ID_ABOUT = "about";
    private static final String ID_LICENSES = "licenses";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsItemAdapter settingsItemAdapter;
    private static final String UNKNOWN = "unknown";
    private Subscription subscription;
    private Subscription longCLickSubscription;
    /**
     * Appended to the privacy and terms base URLs and followed by the app id, so an app id of 42
     * makes those URLs end in "?appId=42".
     */
    private static final String PRIVACY_URL_PARAM = "?appId=";

    /**
     * Longest gap in milliseconds allowed between consecutive version-row taps before the tap
     * count restarts at 1.
     */
    long adminDelay = 1000l;
    /**
     * Starting at 0 means the first tap is far more than adminDelay after lastTap, so it sets
     * tapCount to 1.
     */
    long lastTap = 0l;
    long tapCount = 0l;

    public ApplicationSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateConfig) {
        super(context, parent, fragmentManager, uiObject, privateConfig);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_settings_app, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        settingsItemAdapter = new SettingsItemAdapter(buildAppSettings());
        recyclerView.setAdapter(settingsItemAdapter);
        // Events are moved to the main thread because the handlers open views and show a Toast.
        // Both subscriptions stay live until clean is called.
        subscription = SettingsEventBus.getInstance().observeEvents(ApplicationSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem configSettingsItem) {
                        settingsItemClicked(configSettingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        longCLickSubscription = SettingsLongClickEventBus.getInstance()
                .observeEvents(ApplicationSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        settingsItemLongClicked(settingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return v;
    }

    private List<SettingsItem> buildAppSettings() {

        List<SettingsItem> settingsItems = new ArrayList<>();

        ApplicationSettingsItem aboutItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_about));
        aboutItem.setImageRes(R.drawable.an_ic_settings_about);
        aboutItem.setUrlString(StringsManager.getInstance().getString(R.string.an_about_url));
        aboutItem.setId(ID_ABOUT);
        settingsItems.add(aboutItem);

        ApplicationSettingsItem licensesItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_licenses));
        licensesItem.setImageRes(R.drawable.an_ic_settigns_licence);
        licensesItem.setUrlString(StringsManager.getInstance().getString(R.string.an_licenses_url));
        licensesItem.setId(ID_LICENSES);
        settingsItems.add(licensesItem);

        // The Nielsen row is added only while the Nielsen manager reports active, so the rows
        // after licenses shift by one position depending on that state.
        if (NielsenManager.getInstance().isActive()) {
            NielsenSettingsItem item = new NielsenSettingsItem();
            settingsItems.add(item);
        }

        ApplicationSettingsItem privacyItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_privacy_policy));
        privacyItem.setImageRes(R.drawable.an_ic_settings_privacy);
        privacyItem.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url) + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());
        settingsItems.add(privacyItem);

        ApplicationSettingsItem termsItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_terms_and_conditions));
        termsItem.setImageRes(R.drawable.an_ic_settings_terms);
        termsItem.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_terms_and_conditions_url) + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());
        settingsItems.add(termsItem);

        ApplicationSettingsItem versionItem = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_version));
        versionItem.setImageRes(R.drawable.an_ic_settings_version);
        // Unlike the rows above, this one gets no URL but a secondary text, so clicking it opens
        // nothing and instead feeds the admin tap counter.
        versionItem.setSecondaryText(appVersion());
        versionItem.setHideArrow(true);
        settingsItems.add(versionItem);

        return settingsItems;
    }

    @Override
    public void clean() {
        super.clean();
        // The null checks let clean run before generateView or a second time without failing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (longCLickSubscription != null) {
            longCLickSubscription.unsubscribe();
            longCLickSubscription = null;
        }
    }

    private void settingsItemClicked(SettingsItem settingsItem) {

        Log.d(TAG, "item clicked" + settingsItem.getPrimaryText());

        // The Nielsen row opens a native opt-out view instead of a web page; other rows open a web
        // view only when they carry a URL.
        if (settingsItem instanceof NielsenSettingsItem) {
            openView(NielsenOptOutView.createUIObject(this));
        } else {
            String url = settingsItem.getUrlString();
            if (url != null) {
                openView(WebView.createUIObject(this, url));
            }
        }

        if (ID_ABOUT.equals(settingsItem.getId())) {
            AnalyticsManager.getInstance().trackAboutScreenView();
        }

        if (ID_LICENSES.equals(settingsItem.getId())) {
            AnalyticsManager.getInstance().trackLicensesScreenView();
        }

        // Each tap within adminDelay of the previous one increments tapCount, while a longer gap
        // restarts it at 1. With taps at 0, 400, 800, 1200 and 1600 ms the count reaches 5 on the
        // fifth tap and activation is posted; a sixth quick tap posts again.
        if (settingsItem.getSecondaryText() != null && settingsItem.getSecondaryText().equals(appVersion())) {

            if (System.currentTimeMillis() - lastTap > adminDelay) {
                tapCount = 1;
            } else {
                tapCount++;
            }
            if (tapCount > 4) {
                Toast.makeText(getContext(), "Admin mode activated", Toast.LENGTH_SHORT).show();
                AdminBus.getInstance().post(AdminBus.Action.ACTIVATE_ADMIN);
            }
            // lastTap is updated after the check so each gap is measured from the previous tap.
            lastTap = System.currentTimeMillis();
        }
    }

    private void settingsItemLongClicked(SettingsItem settingsItem) {

        Log.d(TAG, "item long clicked" + settingsItem.getPrimaryText());

        // Any row with secondary text, such as the version row, opens the version dialog on a long
        // click.
        if (settingsItem.getSecondaryText() != null) {
            VersionDialog versionDialog = new VersionDialog();
            versionDialog.show(getFragmentManager(), "dialog");
        }
    }

    private void activateAdminMode() {
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Returns the installed package's versionName, or "unknown" when the lookup throws
     * NameNotFoundException; the lookup is repeated on every call, including each click
     * comparison.
     */
    private String appVersion() {
        String v = UNKNOWN;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            v = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "could not retrieve version number", e);
        }
        return v;
    }
}
