/*
 * A preview group that fills the ArticlePreview slots inside a configured child layout with a
 * station's streams, or with its channels when show_channel is set. The constructor and the field
 * initialisers read the UI attributes. prepareView builds the child component from the "layout"
 * attribute and then subscribes to the station's channel lists. Each list that arrives is
 * filtered, arranged by ProgramsUtils, and handed out to the previews in depth-first order, with
 * streamIndex as the shared cursor; any slot beyond the end of the list is hidden. clean releases
 * both subscriptions and the child component.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * Group of article previews filled with the station's streams or channels
 */
public class ProgramArticlesGroup extends Preview {

    // type name
    public final static String TYPENAME = "program_articles_group";

    // text title
    private String titleText;

    // layout of item containing the view
    private UIObject layout;

    // how an item is represented
    private String type;

    // content type
    private String contentType;

    // list of low priority stream ids
    private List<String> lowPriorityIds;

    /**
     * Read in the constructor with the defaults sort = true, considerPositionOnSort = true and
     * considerPosition = false, and passed unchanged to the ProgramsUtils builder.
     */
    private boolean sort;
    private boolean considerPositionOnSort;

    private boolean considerPosition;

    /**
     * Filter for stream ids
     */
    private List<String> filterStreams = getUIAttributeStringListValue("streams", null);
    /**
     * Filter for streams that should be hidden in the view
     */
    private List<String> filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);

    /**
     * When true, the previews receive channels instead of streams, and the header opens the
     * channels view when no target is configured.
     */
    private boolean showChannel = getUIAttributeBooleanValue("show_channel", false);
    boolean showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);

    /**
     * Streams or channels array, depending on if we want to show channels or streams
     */
    private List<Stream> streams = null;
    /**
     * Holds the filtered channel list; when showChannel is true, it is replaced by the list
     * arranged by ProgramsUtils.
     */
    private List<Channel> channels = null;

    /**
     * channels subscription
     */
    private Subscription subscription;
    /**
     * Released in clean together with subscription.
     */
    Subscription topicSubscription;

    /**
     * Current children UI object
     */
    private UIComponent childComponent;

    /**
     * Index of the next stream or channel to put into a preview
     */

    private int streamIndex = 0;

    /**
     * Attributes that are absent fall back to null, except for the three booleans, whose defaults
     * are given here.
     */
    public ProgramArticlesGroup(AppCompatActivity activity, UIComponent parentComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parentComponent, fragmentManager, params, privateParams);
        titleText = getUIAttributeStringValue("title", null);
        layout = getUIAttributeUIObjectValue("layout", null);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
        lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        sort = getUIAttributeBooleanValue("sort", true);
        considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        considerPosition = getUIAttributeBooleanValue("consider_position", false);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected void prepareView(View view) {

        LinearLayout groupLayout = (LinearLayout) view.findViewById(R.id.linear);

        // The "layout" attribute is required: if it is null or has no "typename" attribute, this
        // line throws.
        childComponent = UIComponentFactory.getUIComponent(layout.getAttribute("typename").getValue().toString(),
                layout.getParams(), layout.getPrivateParams(), getContext(), this, getFragmentManager());
        groupLayout.addView(childComponent.getView());
        // The subscription starts only after childComponent exists, because every emitted list is
        // distributed into it.
        loadStreams();
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void onHeaderClicked() {
        // open the configured target, if there is one
        UIObject target = getUIAttributeUIObjectValue("target", null);
        // A target counts only if it has a typename; it receives this group's parameters before it
        // is opened.
        if (target != null && target.getAttribute("typename") != null) {
            target.applyParentParams(this);
            openView(target);
        } else if (showChannel) {
            openView(ProgramChannelsView.createUIObject(this));
        } else {
            openView(ProgramStreamsView.createUIObject(this));
        }
    }

    private void loadStreams() {
        // onNext may arrive repeatedly, and each list rebuilds the previews. Errors are printed;
        // completion is ignored.
        subscription = ChannelsManager.getInstance().getObservable(getStationId()).subscribe(new Subscriber<List<Channel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<Channel> channels) {
                processResults(channels);
            }
        });
    }

    final void processResults(List<Channel> channels) {
        // Filtering by the "streams" and "hidden_streams" attributes comes before sorting and
        // arranging.
        this.channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);
        List objects = ProgramsUtils
                .builder(this.channels)
                .withShowChannel(showChannel)
                .withType(type)
                .withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds)
                .withSort(sort)
                .withConsiderPosition(considerPosition)
                .withConsiderPositionOnSort(considerPositionOnSort)
                .build();
        // The raw List from the builder is stored as channels or as streams, depending on
        // showChannel.
        if (showChannel) {
            this.channels = objects;
            log("populate with", this.channels.size(), "channels");
        } else {
            streams = objects;
            log("populate with", streams.size(), "streams");
        }
        // Resetting the cursor makes every new list fill the previews again from the first slot.
        streamIndex = 0;
        populateChildren(childComponent);

        // if we dont have a title set by a dev
        if (titleText == null) {
            // use the name of the first stream's channel or of the first channel
            if (streams != null && streams.size() > 0) {
                // The title is derived only while titleText is still null, so the first list that
                // has items fixes it and later lists leave it unchanged.
                titleText = streams.get(0).getChannel().getName();
                setTitle(titleText);
            } else if (this.channels != null && this.channels.size() > 0) {
                titleText = this.channels.get(0).getName();
                setTitle(titleText);
            }
        }
    }

    /**
     * Walks the component tree depth-first and gives each ArticlePreview the next item. For
     * example, with three previews and two streams, slots 0 and 1 are filled, slot 2 is hidden,
     * and streamIndex ends at 3.
     */
    private void populateChildren(UIComponent child) {
        if (child instanceof ArticlePreview) {
            ArticlePreview preview = (ArticlePreview) child;
            if (streams != null) {
                if (streamIndex < streams.size()) {
                    Stream stream = streams.get(streamIndex);
                    log("insert stream", stream.getName());
                    preview.setHidden(false);
                    preview.setContent(stream);
                    preview.getView().setVisibility(View.VISIBLE);
                } else {
                    preview.setHidden(true);
                    preview.getView().setVisibility(View.GONE);
                }
            } else {
                if (channels != null && streamIndex < channels.size()) {
                    Channel channel = channels.get(streamIndex);
                    log("insert channel", channel.getName());
                    preview.setHidden(false);
                    preview.getView().setVisibility(View.VISIBLE);
                    preview.setContent(channel);
                } else {
                    preview.setHidden(true);
                    preview.getView().setVisibility(View.GONE);
                }
            }
            // The cursor also advances on hidden slots, so each preview keeps its position.
            streamIndex++;
        } else {
            if (child.getChildren() != null)
                for (UIComponent c : child.getChildren()) {
                    populateChildren(c);
                }
            // Called on each non-preview component after all of its descendants have been filled,
            // including the root child component.
            child.onChildrenUpdated();
        }

    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops further lists from reaching processResults, and setting the field to
        // null makes a second call to clean harmless.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }
}
