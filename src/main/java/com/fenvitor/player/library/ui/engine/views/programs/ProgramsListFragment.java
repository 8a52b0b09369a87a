/*
 * Shows a station's channels and their streams in a RecyclerView, set up from a ProgramsList. A
 * newInstance factory copies the ProgramsList's UI attributes into fragment arguments, and
 * onViewCreated reads them back into fields. The fragment then subscribes to one of three data
 * sources, chosen by the type argument: downloaded recordings, personal recordings, or the
 * station's channels, optionally narrowed to subscribed topics. Each emission goes through
 * loadContent(List), which filters, flattens and sorts into selectedList. setupAdapter then picks
 * a single-channel stream adapter or one of two channel-and-stream adapters. onDestroyView cancels
 * both subscriptions so late emissions cannot reach the destroyed views.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Fragment loading program channels
 */
public class ProgramsListFragment extends Fragment {

    /**
     * Package-visible so other classes in this package can log under the same tag.
     */
    static final String TAG = ProgramsListFragment.class.getSimpleName();

    private static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_CHANNEL_TAB_POSITION = "key_channel_tab_position";
    private static final String KEY_CONTENT_TYPE = "key_content_type";
    /**
     * Package-visible, unlike the other keys, so this package can read or write the stream type
     * argument directly.
     */
    static final String KEY_TYPE = "key_type";
    private static final String KEY_SHOW_DATE = "key_show_date";
    private static final String KEY_CHANNEL_TARGET = "channel_target";
    private static final String KEY_HIGHLIGHTED = "highlighted";
    private static final String KEY_CARD_LAYOUT = "card_layout";
    private static final String KEY_DESIGN = "design";
    private static final String KEY_SEPARATOR_COLOR = "key_separator_color";
    private static final String KEY_IMAGE_CORNER_RADIUS = "key_image_corner_radius";



    private static final String KEY_CTA_COLOR = "key_cta_color";
    private static final String KEY_SHOW_SUBSCRIBED = "key_show_subscribed";
    private static final String KEY_SHOW_SINGLE_ENTRY_TAB = "show_single_entry_tab";
    private static final String KEY_SHOW_CHANNEL_AS_TAB = "show_channel_as_tab";
    private static final String KEY_STREAMS = "streams";
    private static final String KEY_HIDDEN_STREAMS = "hidden_streams";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_DOWNLOAD_PROGRESS_COLOR = "download_progress_color";
    private static final String KEY_CHANNEL_CONTENT_PADDING = "channel_content_padding";

    // default channel content padding in dp
    private static final int DEFAULT_CHANNEL_CONTENT_PADDING = 16;

    /**
     * @param showChannelAsSeparateTab
     * @return A new instance of the fragment
     */
    public static ProgramsListFragment newInstance(ProgramsList programsList, boolean showChannelAsSeparateTab) {
        // The defaults come first so the value put next overrides the one read from the
        // "show_channel_as_tab" attribute. No tab position is stored, so onViewCreated reads it as
        // 0, and this flag only survives there when type is "personal_recording".
        Bundle args = buildBundleDefault(programsList);
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, showChannelAsSeparateTab);

        // fragment instance
        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When using tabs, store correct position for this fragment
     */
    public static ProgramsListFragment newInstance(ProgramsList programsList, int tabPosition) {
        // Tab positions are 1-based: setupAdapter picks channel index tabPosition - 1, so position
        // 1 shows the first channel.
        Bundle args = buildBundleDefault(programsList);
        args.putInt(KEY_CHANNEL_TAB_POSITION, tabPosition);

        // fragment instance
        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param programsList
     * @param type The stream types for tab filtering
     * @param contentType Extra param for custom content types
     */
    public static ProgramsListFragment newInstance(ProgramsList programsList, String type, String contentType) {

        Bundle args = buildBundleDefault(programsList);
        // A null type or contentType is skipped rather than stored, so the value taken from the
        // ProgramsList attributes by buildBundleDefault stays in place.
        if (type != null) {
            args.putString(KEY_TYPE, type);
        }

        if (contentType != null) {
            args.putString(KEY_CONTENT_TYPE, contentType);
        }

        // fragment arguments
        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String stationId;
    private String channelId;
    /**
     * Only one of channelAdapter and streamAdapter is set by a given setupAdapter call, depending
     * on showChannelAsTab; the other keeps whatever an earlier call left in it.
     */
    private RecyclerView.Adapter channelAdapter;
    private StreamListAdapter streamAdapter;
    /**
     * Read as 0 when the fragment was not built with a tab position, which disables
     * showChannelAsTab in onViewCreated.
     */
    private int channelTabPosition;
    private String contentType;
    private String type;
    private String channelTarget;
    private boolean highlighted;
    private boolean cardLayout;
    private String design;
    private boolean showSingleEntryTab;
    private boolean showChannelAsTab;
    private boolean showDate;
    /**
     * Both lists may be null when the attributes are missing; they are passed as they are to
     * ProgramsUtils.filterChannels.
     */
    private ArrayList<String> streams;
    private ArrayList<String> hiddenStreams;
    private LinearLayoutManager layoutManager;
    private int textColor;
    private int downloadProgressColor;
    private int accentColor;
    private int backgroundColor;
    private TextView message;

    // list with all parsed channels
    List<Channel> selectedList = new ArrayList<>();

    // fetching data asynch, keep reference to cancel request when destroyed
    private Subscription subscription;

    private int channelContentPadding;
    private int imageCornerRadius;
    private int separatorColor;
    private int ctaColor;


    // if this is enabled the filter applies only to topic channels
    boolean showSubscribed;
    // keep a reference for the subscribed topics
    Subscription topicSubscription;

    /**
     * Inflates the layout only; all wiring happens in onViewCreated, once the view hierarchy
     * exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an_programs_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // prepare card list
        channelList = (RecyclerView) view.findViewById(R.id.channel_list);
        // The layout manager is attached before any data arrives, so whichever adapter is set
        // later renders as a vertical list.
        layoutManager = new LinearLayoutManager(getContext());
        channelList.setLayoutManager(layoutManager);

        // init variables and cached content from predefined values
        stationId = getArguments().getString(KEY_STATION_ID);
        textColor = getArguments().getInt(KEY_TEXT_COLOR);
        downloadProgressColor = getArguments().getInt(KEY_DOWNLOAD_PROGRESS_COLOR);
        accentColor = getArguments().getInt(KEY_ACCENT_COLOR);
        backgroundColor = getArguments().getInt(KEY_BACKGROUND_COLOR);
        channelId = getArguments().getString(KEY_CHANNEL_ID);
        channelTabPosition = getArguments().getInt(KEY_CHANNEL_TAB_POSITION);
        contentType = getArguments().getString(KEY_CONTENT_TYPE);
        type = getArguments().getString(KEY_TYPE);
        showSingleEntryTab = getArguments().getBoolean(KEY_SHOW_SINGLE_ENTRY_TAB);
        // Only a fragment given a tab position (1-based) has a channel to show as its tab.
        showChannelAsTab = getArguments().getBoolean(KEY_SHOW_CHANNEL_AS_TAB) && channelTabPosition > 0;
        showDate = getArguments().getBoolean(KEY_SHOW_DATE);
        hiddenStreams = getArguments().getStringArrayList(KEY_HIDDEN_STREAMS);
        streams = getArguments().getStringArrayList(KEY_STREAMS);
        channelContentPadding = getArguments().getInt(KEY_CHANNEL_CONTENT_PADDING);
        message = (TextView) view.findViewById(R.id.message);
        channelTarget = getArguments().getString(KEY_CHANNEL_TARGET);
        highlighted = getArguments().getBoolean(KEY_HIGHLIGHTED, false);
        cardLayout = getArguments().getBoolean(KEY_CARD_LAYOUT, false);
        // "v2" is the fallback in both places the design is read, so a bundle without the key
        // still gets the newer adapter.
        design = getArguments().getString(KEY_DESIGN, "v2");
        showSubscribed = getArguments().getBoolean(KEY_SHOW_SUBSCRIBED, false);
        Context context = getContext();
        // The dimension resource is only a fallback for a missing key; buildBundleDefault always
        // stores a value, using the same resource as its own default.
        imageCornerRadius = getArguments().getInt(KEY_IMAGE_CORNER_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        separatorColor = getArguments().getInt(KEY_SEPARATOR_COLOR);
        ctaColor = getArguments().getInt(KEY_CTA_COLOR);
        // Personal recordings are always shown as one channel's stream list, so showChannelAsTab
        // is forced on here no matter what the tab position is. Their empty-state text also
        // differs from the downloads text used for every other type.
        if ("personal_recording".equals(type)) {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_message));
            showChannelAsTab = true;
        } else {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_message));
        }

        Log.d(TAG, "accentColor=" + accentColor);

        // Must run last: the subscription callbacks use channelList, message and the filter fields
        // set above.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops later emissions from calling loadContent, which would touch
        // channelList and message after the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
        // Detaching the adapter releases its hold on the list's views; channelList itself is kept,
        // so setupAdapter's null guard does not trip if data arrives again.
        if (channelList != null) {
            Log.d(TAG, "cleanList");
            channelAdapter = null;
            streamAdapter = null;
            channelList.setAdapter(null);
        }
    }

    @NonNull
    private static Bundle buildBundleDefault(ProgramsList programsList) {
        // Reads every UI attribute once, with fallbacks, so the fragment can be rebuilt from its
        // arguments alone.
        Bundle args = new Bundle();
        // determine station id
        args.putString(KEY_STATION_ID, programsList.getStationId());
        // determine channel id
        args.putSerializable(KEY_CHANNEL_ID, programsList.getUIAttributeStringValue("channel_id", null));
        // determine colors
        args.putInt(KEY_TEXT_COLOR, programsList.getColorUIAttribute("text_color", programsList.getColor(R.color.an_detail_text_color)));
        // Colours fall back through chains of attributes. Here a missing "accent_background_color"
        // uses the an_accent_background resource colour.
        args.putInt(KEY_ACCENT_COLOR, programsList.getColorUIAttribute("accent_background_color", programsList.getColor(R.color.an_accent_background)));
        args.putInt(KEY_BACKGROUND_COLOR, programsList.getColorUIAttribute("background", programsList.getColor(R.color.an_detail_background_color)));
        // Type and content type are stored even when null; the three-argument newInstance
        // overrides them only with non-null values.
        args.putString(KEY_TYPE, programsList.getUIAttributeStringValue("type", null));
        args.putString(KEY_CONTENT_TYPE, programsList.getUIAttributeStringValue("content_type", null));
        args.putBoolean(KEY_SHOW_SINGLE_ENTRY_TAB, programsList.getUIAttributeBooleanValue("show_single_entry_tab", true));
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, programsList.getUIAttributeBooleanValue("show_channel_as_tab", false));
        args.putBoolean(KEY_SHOW_DATE, programsList.getUIAttributeBooleanValue("show_date", true));
        args.putStringArrayList(KEY_HIDDEN_STREAMS, programsList.getUIAttributeStringListValue("hidden_streams", null));
        // Null is stored when the attribute is absent, and onViewCreated reads that back as a null
        // list.
        args.putStringArrayList(KEY_STREAMS, programsList.getUIAttributeStringListValue("streams", null));
        // progress color has 50% opacity
        args.putInt(KEY_DOWNLOAD_PROGRESS_COLOR, Util.getColorWithOpacity(
                programsList.getColorUIAttribute("download_progress_color",
                        programsList.getColorUIAttribute("accent_background_color", programsList.getColor(R.color.an_accent_background))), 50));

        // allow override channel content padding
        args.putInt(KEY_CHANNEL_CONTENT_PADDING, programsList.getUIAttributePixelValue("channel_content_padding", Util.convertDpToPixel(DEFAULT_CHANNEL_CONTENT_PADDING)));

        // Defaults to ProgramChannelView.TYPENAME; setupAdapter passes this target to the adapter
        // builders for most types.
        args.putString(KEY_CHANNEL_TARGET,
                programsList.getUIAttributeStringValue("channel_target", ProgramChannelView.TYPENAME)
        );
        args.putBoolean(KEY_HIGHLIGHTED, programsList.getUIAttributeBooleanValue("highlighted", false));
        args.putBoolean(KEY_CARD_LAYOUT, programsList.getUIAttributeBooleanValue("card_layout", false));
        args.putString(KEY_DESIGN, programsList.getUIAttributeStringValue("design", "v2"));
        args.putBoolean(KEY_SHOW_SUBSCRIBED, programsList.getUIAttributeBooleanValue("show_subscribed", false));
        Context context = programsList.getContext();
        // Unlike the padding above, which goes through getUIAttributePixelValue, this value is
        // read with getUIAttributeIntValue.
        args.putInt(KEY_IMAGE_CORNER_RADIUS, programsList.getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius)));
        // Separator colour falls back to the text colour, then to the an_detail_text_color
        // resource, so separators match the text unless set.
        args.putInt(KEY_SEPARATOR_COLOR, programsList.getColorUIAttribute("separator_color",
                programsList.getColorUIAttribute("text_color", programsList.getColor(R.color.an_detail_text_color))
        ));

        // The call-to-action colour falls back to the accent colour, then to the
        // an_accent_background resource.
        args.putInt(KEY_CTA_COLOR, programsList.getColorUIAttribute("cta_color",
                programsList.getColorUIAttribute("accent_background_color", programsList.getColor(R.color.an_accent_background))));

        return args;
    }

    /**
     * Picks the data source by type. Each branch ends in loadContent(List), and the subscription
     * is stored so onDestroyView can cancel it.
     */
    private void loadContent() {
        Log.d(TAG, "loadContent");
        // Downloads come as a whole list per emission. An empty list shows the message, but
        // loadContent still runs and then hides the RecyclerView.
        if ("downloaded".equals(type)) {
            subscription = RecordingsManager.getInstance().getDownloadedObservable(stationId).subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    if (channels.size() == 0) {
                        message.setVisibility(View.VISIBLE);
                    } else {
                        message.setVisibility(View.GONE);
                    }
                    loadContent(channels);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Errors are only printed; the list keeps whatever it showed before.
                    throwable.printStackTrace();
                }
            });
        } else if ("personal_recording".equals(type)) {
            // Personal recordings arrive as a single Channel. The message reflects its stream
            // count, and the channel is wrapped in a one-element list for loadContent.
            subscription = RecordingsManager.getInstance().getRecordingsObservable(stationId).subscribeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Channel>() {
                        @Override
                        public void call(Channel channel) {
                            if (channel.getStreams().size() == 0) {
                                message.setVisibility(View.VISIBLE);
                            } else {
                                message.setVisibility(View.GONE);
                            }
                            loadContent(Collections.singletonList(channel));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // The unfiltered channels are rendered first. When showSubscribed is on, the topic
            // filter result arrives later and replaces them.
            subscription = ChannelsManager.getInstance().subscribeToChannels(stationId, new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    loadContent(channels);
                    // if topics filter is on, compute it
                    if (showSubscribed) {
                        // keep the reference so it can be cancelled when the view is destroyed
                        topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(subscribedTopicList -> {
                            // With no subscribed topics the unfiltered list rendered above stays
                            // on screen; nothing is filtered out.
                            if(subscribedTopicList == null || subscribedTopicList.size() == 0) {
                                // nothing to do here
                                Log.e(TAG, "Received no topic channels");
                            } else {
                                // only keep channels that are subscribed
                                List<Channel> filteredList = new ArrayList<>();
                                for(Channel channel: channels) {
                                    // Matching is by channel id. For example, topics ["a","c"] and
                                    // channels with ids a, b, c keep channels a and c, in their
                                    // original order.
                                    if(subscribedTopicList.contains(channel.getId())) {
                                        filteredList.add(channel);
                                    }
                                }
                                // load filtered content
                                loadContent(filteredList);
                            }
                        });
                    } else {
                        loadContent(channels);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds selectedList from the channels and recreates the adapter each time. It can run
     * several times per view, once per emission and again after topic filtering.
     */
    final void loadContent(List<Channel> channels) {
        Log.d(TAG, "loadContent channels");
        // Null or empty input only hides the list; selectedList and the current adapter stay as
        // they were.
        if (channels == null || channels.size() == 0) {
            channelList.setVisibility(View.GONE);
            Log.e(TAG, "No channels retrieved");
        } else {
            // render
            channelList.setVisibility(View.VISIBLE);

            // for recordings don't filter anything
            if (("personal_recording").equals(type)) {
                // Recordings skip all filtering, so selectedList is the emitted list itself.
                selectedList = channels;
            } else {
                // extract attributes for displaying specific streams
                selectedList = ProgramsUtils.filterChannels(channels, streams, hiddenStreams);
                // filter streams by type and content type
                ProgramsUtils.filterStreamChannels(selectedList, type, contentType, null);
            }

            // Downloads are flattened to one stream per item. For example, channel A with streams
            // s1 and s2 plus channel B with s3 become A(s1), A(s2), B(s3). A channel with no
            // streams adds nothing to tmpList and drops out.
            if ("downloaded".equals(type)) {
                // if a channel has one stream, keep it, otherwise create a clone for each one of its streams

                List<Channel> tmpList = new ArrayList<>();
                for(Channel channel: selectedList) {
                    if (channel.getStreams().size() != 1) {
                        for (Stream stream : channel.getStreams()) {
                            // Each clone's stream list is cleared and given a single stream, so
                            // the sort below can read get(0) on every item.
                            Channel cloneChannel = ProgramsUtils.cloneChannel(channel);
                            // empty list; add stream to it
                            cloneChannel.getStreams().clear();
                            cloneChannel.getStreams().add(stream);
                            tmpList.add(cloneChannel);
                        }
                    } else {
                        tmpList.add(channel);
                    }
                }
                // result becomes selected list
                selectedList = tmpList;
                // Negating compareTo reverses the order, so the newest creation time comes first.
                // For example, streams created on days 3, 1 and 2 sort as 3, 2, 1.
                Collections.sort(selectedList, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel o1, Channel o2) {
                        // this will be a collection of one stream only, after the filter
                        return -o1.getStreams().get(0).getCreationTime().compareTo(o2.getStreams().get(0).getCreationTime());
                    }
                });
            }

            setupAdapter();
        }
    }

    /**
     * Runs after selectedList is final for this emission and replaces whatever adapter the list
     * had.
     */
    private void setupAdapter() {
        Log.d(TAG, "setupAdapter");
        // guard
        if (channelList == null) {
            return;
        }

        // In tab mode a single channel is shown as a flat stream list. Otherwise every channel in
        // selectedList goes to a channel-and-stream adapter.
        if (showChannelAsTab) {
            // when rendering pages for channels & tabs, expand stream list
            if (!"personal_recording".equals(type)) {
                // Single-entry filtering runs before indexing, so the tab position counts channels
                // left after this call. For example, position 2 selects index 1 of the filtered
                // list.
                ProgramsUtils.filterChannelsBySingleEntries(selectedList, showSingleEntryTab);
                // pick current channel
                selectedList = Arrays.asList(selectedList.get(channelTabPosition - 1));
            }

            // Personal recordings skip the filter and pick above; selectedList.get(0) is then the
            // one recording channel wrapped by loadContent.
            streamAdapter = new StreamListAdapter(getActivity(), selectedList.get(0), backgroundColor,
                    textColor, accentColor, showDate, downloadProgressColor, imageCornerRadius, separatorColor);
            channelList.setAdapter(streamAdapter);
        } else {
            // The check ignores case, so "V2" also selects the newer adapter; any other value,
            // including an empty one, falls to the builder below.
            if ("v2".equalsIgnoreCase(design)) {
                NewChannelsAndStreamAdapter.Builder channelAndStreamAdapterBuilder = NewChannelsAndStreamAdapter.builder()
                        .withChannels(selectedList)
                        .withBackGroundColor(backgroundColor)
                        .withAccentColor(accentColor)
                        .withDownloadProgressColor(downloadProgressColor)
                        .setCardLayout(cardLayout)
                        .withSeparatorColor(separatorColor)
                        .withImageRadiusCorner(imageCornerRadius)
                        .withCtaColor(ctaColor);

                // In v2 only personal recordings lose the channel target; downloaded items keep
                // it. The builder below also drops the target for downloads.
                if (!("personal_recording").equals(type)) {
                    channelAndStreamAdapterBuilder.withChannelTarget(channelTarget);
                }
                channelAdapter = channelAndStreamAdapterBuilder.build();
            } else {
                // The older adapter needs the activity and the RecyclerView itself, plus padding,
                // text colour and date settings that the v2 builder is not given.
                ChannelsAndStreamAdapter.Builder channelAndStreamAdapterBuilder = ChannelsAndStreamAdapter.builder(getActivity())
                        .withChannels(selectedList)
                        .withRecycleView(channelList)
                        .withChannelContentPadding(channelContentPadding)
                        .withBackGroundColor(backgroundColor)
                        .withTextColor(textColor)
                        .withAccentColor(accentColor)
                        .withDownloadProgressColor(downloadProgressColor)
                        .withShowDate(showDate)
                        .withImageCornerRadius(imageCornerRadius)
                        .withSeparatorColor(separatorColor);

                if (!("personal_recording").equals(type) && !"downloaded".equals(type)) {
                    channelAndStreamAdapterBuilder.withChannelTarget(channelTarget);
                }
                channelAdapter = channelAndStreamAdapterBuilder.build();
            }
            channelList.setAdapter(channelAdapter);
        }
    }

    // underlying card recycler view container
    private RecyclerView channelList;
}
