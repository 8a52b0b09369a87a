/*
 * Builds the player settings screen with rows for stream quality, language, autoplay and
 * notifications. The quality and language rows open dialogs. When the quality dialog reports a
 * choice, the quality label is re-read from ChannelsManager. Autoplay is stored in the default
 * shared preferences under "key_autoplay", and the notifications row is reshaped each time
 * NotificationManager delivers a list of per-station entries. clean() cancels that subscription,
 * and toggling a single station's topic goes through TopicsManager, with the switch set from the
 * callback's result.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.github.ybq.android.spinkit.SpinKitView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PlayerSettingsView extends UIComponent {
  /**
   * Type key returned by getTYPENAME.
   */
  public static final String TYPENAME = "settings_player";
  private TextView autoPlayHeader;
  private SwitchButton autoPlaySwitch;
  private View notificationsView;
  private TextView notificationsHeader;
  private SwitchButton notificationsSwitch;
  private View notificationsArrow;
  private SpinKitView notificationsLoading;
  private TextView language;
  /**
   * Default shared preferences that hold the autoplay flag read and written in generateView.
   */
  private SharedPreferences preferences;
  private Subscription subscriptionStatusTopic;
  private Subscription subscriptionStatusNotification;
  /**
   * Last station list delivered by the notifications subscription.
   */
  private List<NotificationByStation> notificationByStations;
  private TextView languageHeader;
  private TextView quality;
  private TextView qualityHeader;

  public PlayerSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject dataSource, UIObject privateParams) {
    super(context, parent, fragmentManager, dataSource, privateParams);
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  @Override
  protected View generateView() {
    // Header texts come from StringsManager at runtime rather than from the layout.
    View settingsView = getLayoutInflater().inflate(R.layout.an_settings_player, null);
    qualityHeader = (TextView) settingsView.findViewById(R.id.quality_header);
    qualityHeader.setText(StringsManager.getInstance().getString(R.string.an_stream_quality));
    languageHeader = (TextView) settingsView.findViewById(R.id.language_header);
    languageHeader.setText(StringsManager.getInstance().getString(R.string.an_language));
    language = (TextView) settingsView.findViewById(R.id.language);
    // Shows the name of the localization currently active in LocalizationManager.
    language.setText(LocalizationManager.getInstance().getLocalization().getName());
    settingsView.findViewById(R.id.language_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new LanguageDialog().show(getFragmentManager(), "dialog");
      }
    });
    quality = (TextView) settingsView.findViewById(R.id.quality);
    // The label is built from ChannelsManager's current quality through getQualityName.
    quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));
    settingsView.findViewById(R.id.quality_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        QualityDialog qualityDialog = new QualityDialog();
        qualityDialog.setListener(new QualityDialog.QualitySelectedListener() {
          @Override
          public void onQualitySelected() {
            // Re-reads the quality from ChannelsManager instead of receiving it, so the label
            // shows whatever the dialog stored.
            quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));
          }
        });
        qualityDialog.show(getFragmentManager(), "dialog");
      }
    });
    autoPlayHeader = (TextView) settingsView.findViewById(R.id.autoplay_header);
    autoPlaySwitch = (SwitchButton) settingsView.findViewById(R.id.autoplay_switch);
    autoPlayHeader.setText(StringsManager.getInstance().getString(R.string.an_autoplay));
    // The initial state below is set without the listener, so only a user's change is written
    // and tracked.
    autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        preferences
            .edit()
            .putBoolean("key_autoplay", isChecked)
            .apply();
        AnalyticsManager.getInstance().trackAutoPlaySetting(isChecked);
      }
    });
    // Until the user has toggled once, no "key_autoplay" entry exists, so the application's
    // autoplay value is shown.
    autoPlaySwitch.setCheckedNoEvent(preferences.getBoolean("key_autoplay", ApplicationManager.getInstance().getApplication().getAutoplay()));
    notificationsView = settingsView.findViewById(R.id.notifications_row);
    notificationsHeader = (TextView) settingsView.findViewById(R.id.notifications_header);
    notificationsSwitch = (SwitchButton) settingsView.findViewById(R.id.notifications_switch);
    notificationsArrow = settingsView.findViewById(R.id.notification_browse_icon);
    notificationsLoading = (SpinKitView) settingsView.findViewById(R.id.notification_loading);
    notificationsHeader.setText(StringsManager.getInstance().getString(R.string.an_notifications));
    // Every emission rebuilds the notifications row from the new list. The loading spinner is
    // hidden once the first result arrives.
    subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(new Action1<List<NotificationByStation>>() {
      @Override
      public void call(List<NotificationByStation> notificationStations) {
        setNotificationsLogic(notificationStations);
        notificationsLoading.setVisibility(View.GONE);
      }
    });
    return settingsView;
  }

  /**
   * With zero entries the whole row is hidden. With exactly one, a switch shows that station's
   * enabled flag and both the switch and the row toggle its topic. With more than one, an arrow is
   * shown and the row opens the "settings_notifications" view with this component as parent.
   */
  private void setNotificationsLogic(final List<NotificationByStation> notificationByStations) {
    this.notificationByStations = notificationByStations;
    if (notificationByStations.size() == 0) {
      notificationsView.setVisibility(View.GONE);
    } else {
      if (notificationByStations.size() > 1) {
        notificationsArrow.setVisibility(View.VISIBLE);
        notificationsSwitch.setVisibility(View.GONE);
      } else {
        notificationsSwitch.setVisibility(View.VISIBLE);
        notificationsArrow.setVisibility(View.GONE);
        notificationsSwitch.setChecked(notificationByStations.get(0).getEnabled());
        // A click listener is used rather than a change listener, so setChecked calls here and in
        // the topic callbacks do not start another toggle.
        notificationsSwitch.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            topicsSettingsItemClicked(notificationByStations.get(0).getStationId());
          }
        });
      }
      // The row listener checks the size of the list captured for this emission. A later emission
      // replaces the listener along with the list.
      notificationsView.setOnClickListener(ignored -> {
        if (notificationByStations.size() > 1) {
          openView(new UIObject("settings_notifications", PlayerSettingsView.this));
        } else {
          topicsSettingsItemClicked(notificationByStations.get(0).getStationId());
        }
      });
    }
  }

  @Override
  public void clean() {
    // Cancelling stops the callback from touching this view's widgets after cleanup. Nulling the
    // field makes a second clean() skip this step.
    if (subscriptionStatusNotification != null) {
      subscriptionStatusNotification.unsubscribe();
      subscriptionStatusNotification = null;
    }
    super.clean();
  }

  /**
   * Flips the subscription for the given topic based on its current subject value. For example, if
   * the value is true, it unsubscribes, and a callback of false turns the switch off. The switch
   * always ends up showing the result TopicsManager reports, not the value the user tapped.
   */
  final void topicsSettingsItemClicked(String topicKey) {
    boolean currentState = TopicsManager.getInstance().getTopicSubject(topicKey).getValue();
    // unsubscribe/subscribe to topic
    if (currentState) {
      TopicsManager.getInstance().unsubscribe(topicKey, new Action1<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
          notificationsSwitch.setChecked(aBoolean);
        }
      });
    } else {
      TopicsManager.getInstance().subscribe(topicKey, new Action1<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
          notificationsSwitch.setChecked(aBoolean);
        }
      });
    }
  }

  private String getQualityName(ChannelsManager.Quality quality) {
    // Maps the three known qualities to localized labels. Any other value yields null.
    switch (quality) {
      case High:
        return StringsManager.getInstance().getString(R.string.an_high);
      case Med:
        return StringsManager.getInstance().getString(R.string.an_medium);
      case Low:
        return StringsManager.getInstance().getString(R.string.an_low);
      default:
        return null;
    }
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }
}
