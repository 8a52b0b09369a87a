/*
 * Builds a RecyclerView whose content follows ChannelsManager: ProgramsUtils filters and orders
 * every channel update for the station into rows, using the component's UI attributes, and a new
 * adapter is set. A second subscription, to ProgramsListBus, opens a ProgramChannelView for a
 * tapped channel while the list is on screen. Both subscriptions and the list are created in
 * generateView and released in clean. ProgramStreamsView reuses all of this, changing only
 * showChannel and its type name.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

import rx.Subscription;

/**
 * Full list behind a program group's header: every channel the group's attributes select, in the
 * group's order. A tapped channel opens its program channel page.
 */
public class ProgramChannelsView extends UIComponent {
    /**
     * A static field is hidden rather than overridden by ProgramStreamsView's constant, so the
     * type a component reports comes from getTYPENAME, which each class overrides.
     */
    public static final String TYPENAME = "program_channels";

    private RecyclerView list;
    private Subscription subscription;
    private Subscription busSubscription;

    /**
     * The opened view takes over the group's params (filters, order, colours).
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    public ProgramChannelsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                               UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * True for channel rows, false for stream rows (ProgramStreamsView).
     */
    protected boolean showChannel() {
        return true;
    }

    @Override
    protected View generateView() {
        list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setBackgroundColor(getColorUIAttribute("background", getColor(R.color.an_detail_background_color)));
        // Each emission rebuilds every row and replaces the adapter rather than updating the old
        // one.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), channels -> {
            // The "streams" and "hidden_streams" lists are passed to filterChannels (null when
            // unset) before ordering. Unset flags mean sort on, consider_position off and
            // consider_position_for_sort on.
            List items = ProgramsUtils.builder(ProgramsUtils.filterChannels(channels,
                    getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null)))
                    .withShowChannel(showChannel())
                    .withType(getUIAttributeStringValue("type", null))
                    .withContentType(getUIAttributeStringValue("content_type", null))
                    .withLowPriorityIds(getUIAttributeStringListValue("low_priority_streams", null))
                    .withSort(getUIAttributeBooleanValue("sort", true))
                    .withConsiderPosition(getUIAttributeBooleanValue("consider_position", false))
                    .withConsiderPositionOnSort(getUIAttributeBooleanValue("consider_position_for_sort", true))
                    .build();
            // The accent colour also colours download progress and is the default call-to-action
            // colour.
            int accentColor = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
            list.setAdapter(NewChannelsAndStreamAdapter.builder()
                    .withChannels(items)
                    .withBackGroundColor(getColorUIAttribute("background", getColor(R.color.an_detail_background_color)))
                    .withAccentColor(accentColor)
                    .withDownloadProgressColor(accentColor)
                    .withCtaColor(getColorUIAttribute("cta_color", accentColor))
                    .withSeparatorColor(getColorUIAttribute("separator_color", getColor(R.color.an_detail_text_color)))
                    .withImageRadiusCorner(getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius))
                    .withChannelTarget(ProgramChannelView.TYPENAME)
                    .build());
        });
        busSubscription = ProgramsListBus.getInstance().observe().subscribe(event -> {
            // Only while shown, so a programs list elsewhere does not open the channel twice.
            if (list != null && list.isShown() && ProgramChannelView.TYPENAME.equals(event.typename)) {
                // The new page is opened with this component as parent and the tapped channel's
                // id.
                openView(ProgramChannelView.createUIObject(this, event.channel.getId()));
            }
        });
        return list;
    }

    @Override
    public String getTitle() {
        // Without a title attribute, the shared programs title string is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public void clean() {
        // Every release step below checks for null and clears its field, so clean is harmless
        // before generateView or when called twice.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        if (list != null) {
            // Clearing the adapter detaches it from the list before the list reference is dropped.
            list.setAdapter(null);
            list = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
