/*
 * Shows one station's programs as pages of a ViewPager, with an optional tab indicator on top. The
 * constructor reads the list's settings from UI attributes, and generateView builds the views and
 * starts the subscriptions. Each channel list from ChannelsManager is filtered in loadEntries,
 * stored in channels, and turned into a new ProgramPagerAdapter by showViewPager. Updates to
 * personal recordings and downloads refresh that adapter, and ProgramsListBus events can open a
 * channel view. clean() unsubscribes all four subscriptions and detaches the pager and indicator.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Programs list display a list of programs
 * - if channels are shown as tabs, a scrollable tab/content display is shown with channels as tabs
 * - if there are multiple channels, the wrapper adds a tab containing all the channels
 */

public class ProgramsList extends UIComponent {
    /**
     * Used as the UIObject type key in both createUIObject methods and returned by getTYPENAME.
     */
    public static final String TYPENAME = "programs_list";

    /**
     * Read from the "channel_id" attribute; when channels are shown as tabs it picks the page the
     * pager starts on.
     */
    private String channelId;
    /**
     * Passed, together with contentType, to the stream filter; contentType is also reported to
     * analytics.
     */
    private String type;
    private String contentType;

    /**
     * Each subscription is kept so clean() can unsubscribe it; the four are started together in
     * loadContent.
     */
    private Subscription subscription;
    private Subscription personalRecordingsSubscription;
    private Subscription programsListBusSubscription;
    private Subscription downloadsSubscription;

    /**
     * Enables both the single-entry filtering in loadEntries and the offset used in
     * setPagerPosition.
     */
    private boolean showChannelAsTab;
    private boolean showSingleEntryTab;

    private ViewPager viewPager;
    private PagerTabsIndicator indicator;

    private ProgramPagerAdapter adapter;

    /**
     * Stays null until the first channel emission, and showViewPager treats null as not yet
     * loaded.
     */
    private List<Channel> channels;
    private boolean hideTab;

    /**
     * No channel_id attribute is set here, so channelId is null and the pager is left on its first
     * page.
     */
    public static UIObject createUIObject(UIComponent outerComponent, String stationId) {
        UIObject obj = new UIObject(TYPENAME, outerComponent);
        obj.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        return obj;
    }

    /**
     * Adding channel_id lets setPagerPosition start on that channel's tab when show_channel_as_tab
     * is set.
     */
    public static UIObject createUIObject(UIComponent outerComponent, String stationId, String channelId) {
        UIObject obj = new UIObject(TYPENAME, outerComponent);
        obj.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        obj.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return obj;
    }

    @Override
    public String getTYPENAME() { return TYPENAME;}

    public ProgramsList(AppCompatActivity context, UIComponent parent, FragmentManager manager, UIObject params, UIObject privateParams) {
        super(context, parent, manager, params, privateParams);

        channelId = getUIAttributeStringValue("channel_id", null);
        showChannelAsTab = getUIAttributeBooleanValue("show_channel_as_tab", false);
        showSingleEntryTab = getUIAttributeBooleanValue("show_single_entry_tab", true);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
    }

    @Override
    protected View generateView() {
        log("generateView");
        // The root is cast to LinearLayout below, so this layout must have a LinearLayout as its
        // root.
        view = getLayoutInflater().inflate(R.layout.an_programs_list, null);

        // Setup view pager
        viewPager = new ViewPager(view.getContext());
        // A ViewPager built in code has no id, so one is generated; View.generateViewId needs API
        // 17, and Util.generateViewId covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ((LinearLayout) view).addView(viewPager, mLayoutParams);

        // Setup indicator for tabs
        indicator = (PagerTabsIndicator) view.findViewById(R.id.indicator);

        // Load channels
        loadContent();

        setupIndicator();

        showViewPager();

        AnalyticsManager.getInstance().trackProgramsListScreenView(getStation(), contentType);

        return view;
    }

    private void loadContent() {
        // Every emission reruns loadEntries, which filters again and builds a new adapter.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(),
                new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        loadEntries(channels);
                    }
                });

        // Subscribe to personal recordings updates
        personalRecordingsSubscription = RecordingsManager.getInstance().getRecordingsObservable(getStationId())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel programsChannel) {
                        log("updated personal recordings");

                        // Reload content fragment
                        if (adapter != null) {
                            log("adapter notify data set changed");
                            adapter.notifyDataSetChanged();
                        }

                        if (indicator != null) {
                            log("indicator notify data set changed");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        programsListBusSubscription = ProgramsListBus.getInstance().observe()
                .subscribe(new Action1<ProgramsListBus.ChannelEvent>() {
                    @Override
                    public void call(ProgramsListBus.ChannelEvent channelEvent) {
                        // Only events whose typename matches ProgramChannelView are acted on; all
                        // others are ignored.
                        if (ProgramChannelView.TYPENAME.equals(channelEvent.typename)) {
                            openView(ProgramChannelView.createUIObject(ProgramsList.this, channelEvent.channel.getId()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Downloads work like personal recordings: each emission refreshes the current adapter, if
        // there is one.
        downloadsSubscription = RecordingsManager.getInstance().getDownloadedObservable(getStationId())
                .subscribe(
                        downloadsChannel -> {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }, error -> {
                            // Errors are only logged, tagged with the station id.
                            Log.e(TAG, "Error occurred while trying to retrieve downloads for station:" + getStationId(), error);
                        });
    }

    private void showViewPager() {
        // Called from both generateView and loadEntries, so it waits until both the view and the
        // channels exist.
        if(channels == null || view == null) return;

        log("showViewPager", channels.size());
        // A new adapter replaces any earlier one on each call, for example after channels are
        // emitted again.
        adapter = new ProgramPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        setPagerPosition();

        if (indicator != null) {
            indicator.setViewPager(viewPager);
        }

        // with a single page, hide the tabs and open the channel directly if there is only one
        if (adapter.getCount() == 1) {
            log("no indicator");

            if(indicator != null)
                indicator.setVisibility(View.GONE);

            // check how many channels are
            if (channels.size() == 1) {
                openView(ProgramChannelView.createUIObject(this, channels.get(0).getId()));
            }
        }
    }

    private void setPagerPosition() {
        // Page 0 is the 'all' tab, so channel i sits at page i+1. For channels [A, B, C] with
        // channelId B, i=1 gives index 2. If no channel matches, index stays 0 and the pager is
        // left where it is.
        int index = 0;
        if (channelId != null && showChannelAsTab) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(channelId)) {
                    index = i + 1; // first index is 'all'
                    break;
                }
            }
        }

        // position on channel if any
        if(index > 0)  viewPager.setCurrentItem(index);
    }

    private void setupIndicator() {
        // One text_color value styles the text, indicator, divider and indicator background.
        // Without the attribute, or without an indicator in the layout, the defaults stay.
        UIAttribute attrColor = getUIAttribute("text_color");
        if (attrColor != null) {
            int iconColor = attrColor.getColorValue();
            if (indicator != null) {
                indicator.setTextColor(iconColor)
                        .setIndicatorColor(iconColor)
                        .setDividerColor(iconColor)
                        .setIndicatorBgColor(iconColor)
                        .refresh();
            }
        }
    }

    private void loadEntries(List<Channel> resultChannels) {

        // Filter out the required channels
        List<String> pchids = getUIAttributeStringListValue("streams", null);
        List<String> pchidsHidden = getUIAttributeStringListValue("hidden_streams", null);
        List<Channel> filteredChannels = ProgramsUtils.filterChannels(resultChannels, pchids, pchidsHidden);
        log("loadChannels " + filteredChannels.size());
        // The list is stored before the two filters below run. Their results are not used, so they
        // work on this same list object, which channels also holds.
        this.channels = filteredChannels;

        // Filter out the required streams in channels
        ProgramsUtils.filterStreamChannels(filteredChannels, type, contentType, null);
        log("filteredChannels", filteredChannels.size());

        // When channels are shown as tabs, filter channels by their single entries
        if (showChannelAsTab) {
            ProgramsUtils.filterChannelsBySingleEntries(filteredChannels, showSingleEntryTab);
        }

        showViewPager();
    }

    @Override
    public String getTitle() {
        // The "title" attribute wins; otherwise the localized default programs title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    /**
     * Returns the filtered channel list, or null before the first emission.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public void clean() {
        // Every field is set to null after it is released, so calling clean() a second time does
        // nothing more.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (personalRecordingsSubscription != null) {
            personalRecordingsSubscription.unsubscribe();
            personalRecordingsSubscription = null;
        }

        if (programsListBusSubscription != null) {
            programsListBusSubscription.unsubscribe();
            programsListBusSubscription = null;
        }

        if (downloadsSubscription != null) {
            downloadsSubscription.unsubscribe();
            downloadsSubscription = null;
        }

        if (indicator != null) {
            // The indicator is detached from the pager before its reference is dropped.
            indicator.setViewPager(null);
            indicator = null;
        }

        if (viewPager != null) {
            // If setAdapter throws, the exception is ignored and viewPager keeps its reference.
            try {
                viewPager.setAdapter(null);
                viewPager = null;
            } catch (Exception e) {

            }
        }

        adapter = null;
    }
}
