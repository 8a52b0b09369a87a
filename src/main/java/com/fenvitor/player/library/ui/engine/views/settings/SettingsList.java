/*
 * Top-level settings screen whose sections are Config entries rendered as cards by
 * SettingsAdapter. generateView starts with player and application sections and subscribes to
 * AdminBus. It may then append an admin section and insert reward and premium sections at the
 * front. The admin flag is kept in shared preferences, so once activated the admin section is
 * rebuilt on every later generateView. clean detaches the adapter and ends the AdminBus
 * subscription.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SettingsList extends UIComponent {
    private static final String TAG = SettingsList.class.getSimpleName();
    private static final String KEY_ADMIN_ACTIVATED = "key_admin_activated";
    public static final String TYPENAME = "settings_list";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private List<Config> settings;
    private SettingsAdapter settingsAdapter;
    private Subscription adminBusSubscription;
    private List<Integer> stringIds;
    private List<String> typeNames;
    private SharedPreferences preferences;

    public SettingsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateConfig) {
        super(context, parent, fragmentManager, uiObject, privateConfig);
        // The preferences file and the boolean key inside it share the name KEY_ADMIN_ACTIVATED.
        preferences = context.getSharedPreferences(KEY_ADMIN_ACTIVATED, Context.MODE_PRIVATE);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_settings_list, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        settings = new ArrayList<>();
        int[] stringIds = new int[]{R.string.an_player, R.string.an_application};
        // typeNames has a third entry, but the loop runs over the two stringIds, so only
        // "settings_player" and the application settings typename become sections here; the admin
        // section comes from addAdminSection.
        String[] typeNames = new String[]{"settings_player", ApplicationSettingsView.TYPENAME, "settings_admin"};

        for (int i = 0; i < stringIds.length; i++) {
            Config settingsConfig = new Config(
                    StringsManager.getInstance().getString(stringIds[i]),
                    new UIObject(typeNames[i], null));
            settings.add(settingsConfig);
        }
        settingsAdapter = new SettingsAdapter(settings, parent, fragmentManager);
        recyclerView.setAdapter(settingsAdapter);
        adminBusSubscription = AdminBus.getInstance().observe()
                .subscribe(new Action1<AdminBus.Action>() {
                    @Override
                    public void call(AdminBus.Action action) {
                        if (action == AdminBus.Action.ACTIVATE_ADMIN) {
                            // Checking the stored flag first stops a repeated ACTIVATE_ADMIN post,
                            // such as a sixth quick tap, from appending a second admin section,
                            // because addAdminSection sets the flag.
                            if (!preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)) {
                                addAdminSection();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });


        if (preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)) {
            addAdminSection();
        }

        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.settings);

        ApplicationRestriction appRestriction = RestrictionsManager.getInstance().getAppRestriction();

        // The reward section is added only when there is an app restriction whose onlyOnPlay flag
        // is false.
        if (appRestriction != null && !appRestriction.getOnlyOnPlay())
            addRewardSection(RestrictionsManager.getInstance().getAppRestriction());

        // With the admin flag stored, a qualifying restriction and a premium id all present, the
        // list ends up as premium, reward, player, application, admin. Reward and premium are each
        // inserted at index 0, and premium is inserted last.
        if(ApplicationManager.getInstance().getApplication().getPremiumPackageId()!=null)
            addPremiumSection();


        return v;
    }

    /**
     * Unlike the player, application and admin sections, the premium and reward configs are built
     * without a title string.
     */
    private void addPremiumSection() {
        Config config = new Config(new UIObject("premium_admin", null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }


    private void addRewardSection(ApplicationRestriction appRestriction) {
        Config config = new Config(new UIObject("restrict_settings", null));
        settings.add(0,config);
        settingsAdapter.notifyDataSetChanged();
    }

    private void addAdminSection() {
        Config config = new Config(
                StringsManager.getInstance().getString(R.string.an_admin_admin),
                new UIObject("settings_admin", null));
        // The section is appended at the end, then the flag is persisted with apply so later
        // screens rebuild it.
        settings.add(config);
        settingsAdapter.notifyDataSetChanged();
        preferences.edit().putBoolean(KEY_ADMIN_ACTIVATED, true).apply();
    }

    /**
     * Builds the UIObject that identifies this screen by TYPENAME, with the given component as its
     * parent.
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_settings);
    }

    @Override
    public void clean() {
        super.clean();
        // Detaching the adapter and dropping both references lets the list's sections go with the
        // screen.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
            settingsAdapter = null;
        }
        if(adminBusSubscription!=null) {
            adminBusSubscription.unsubscribe();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
