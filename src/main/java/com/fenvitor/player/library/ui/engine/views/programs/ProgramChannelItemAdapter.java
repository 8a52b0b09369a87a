/*
 * Feeds a RecyclerView from a flat list of ProgramChannelItem entries, and maps each item class to
 * a layout resource that also serves as its view type: a channel header, section titles, stream
 * cards and a loading footer. Items enter only through addAll and addLoadingFooter, which append
 * and announce one insert per item, and removeLoadingFooter takes the footer away again. Binding a
 * stream card or a channel header opens Rx subscriptions to player, recording, action-bus and
 * topic streams. onViewRecycled calls the holder's clean method so those subscriptions end before
 * the view is reused. Cards and the header share loadExpandLogic, which measures an HTML
 * description and animates its height between zero and full size on click.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * This is used by {@link ProgramChannelView} to display all items based on given params
 */
public class ProgramChannelItemAdapter extends RecyclerView.Adapter {
    private static final String TAG = ProgramChannelItemAdapter.class.getSimpleName();
    /**
     * Backing list in display order. Positions passed to notifyItemInserted and notifyItemRemoved
     * are indexes into this list, so it must only change through add and removeLoadingFooter.
     */
    private List<ProgramChannelItem> itemList = new ArrayList<>();
    /**
     * Main-looper handler handed to each stream card, so progress updates from the player are
     * applied on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Supplies every colour, the target and the image placement used while binding. Holders are
     * inner classes and read it directly.
     */
    private ProgramChannelViewParams programChannelViewParams;
    /**
     * Used only by cards in target mode, to open the target view when a card is tapped.
     */
    private ProgramChannelView programChannelView;
    /**
     * Passed to each card's DownloadIndicator when the holder is created.
     */
    private FragmentManager fragmentManager;

    public ProgramChannelItemAdapter(ProgramChannelView programChannelView, ProgramChannelViewParams programChannelViewParams,
                                     FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.programChannelViewParams = programChannelViewParams;
        this.programChannelView = programChannelView;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, which lets onCreateViewHolder inflate
        // viewType with no further lookup.
        ProgramChannelItem item = itemList.get(position);

        if (item instanceof StreamHeaderItem)
            return R.layout.an_program_channel_item_header;

        if (item instanceof StreamItem)
            return R.layout.an_program_channel_item_card;

        if (item instanceof ProgramChannelHeader) {
            return R.layout.an_program_channel_view_header;
        }

        if (item instanceof LoadingItem)
            return R.layout.item_progress;

        // An item of any other class falls through to the default type, which none of the branches
        // in onCreateViewHolder matches.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the RecyclerView adds the row itself while
        // layout params from the parent still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == R.layout.an_program_channel_item_card) {
            return new StreamItemHolder(view, uiHandler, fragmentManager);
        }

        if (viewType == R.layout.an_program_channel_item_header) {
            return new HeaderItemHolder(view);
        }

        if (viewType == R.layout.an_program_channel_view_header) {
            return new ChannelHeaderHolder(view);
        }

        if (viewType == R.layout.item_progress)
            return new LoadingVH(view);

        // Reached only for a view type not listed above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgramChannelItem item = itemList.get(position);

        // LoadingVH has no bind step; its tint is applied once, in its constructor.
        if (holder instanceof StreamItemHolder) {
            StreamItemHolder streamHolder = (StreamItemHolder) holder;
            streamHolder.bind((StreamItem) item);
        }

        if (holder instanceof HeaderItemHolder) {
            HeaderItemHolder headerHolder = (HeaderItemHolder) holder;
            headerHolder.bind((StreamHeaderItem) item);
        }

        if (holder instanceof ChannelHeaderHolder) {
            ChannelHeaderHolder headerHolder = (ChannelHeaderHolder) holder;
            headerHolder.bind((ProgramChannelHeader) item);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only these two holder types hold subscriptions. The early return is possible because a
        // holder belongs to exactly one type.
        if (holder instanceof StreamItemHolder) {
            StreamItemHolder streamHolder = (StreamItemHolder) holder;
            streamHolder.clean();
            return;
        }

        if (holder instanceof ChannelHeaderHolder) {
            ChannelHeaderHolder headerHolder = (ChannelHeaderHolder) holder;
            headerHolder.clean();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Shared by cards and the channel header. With a description, both views are shown, the text
     * is parsed as HTML, sizing is deferred until after layout, and a click listener is attached
     * unless the item forbids collapsing. With an empty description, both views are hidden.
     * descriptionHeight is passed by value, so -1 here means the height is measured inside the
     * callee.
     */
    private void loadExpandLogic(final ExpandableItem item, final TextView itemDescription, final ImageView expandItemIcon,
                                 final ValueAnimator animator, final int descriptionHeight) {

        String description = item.getDescription();

        if (!TextUtils.isEmpty(description)) {
            expandItemIcon.setVisibility(View.VISIBLE);
            itemDescription.setVisibility(View.VISIBLE);

            itemDescription.setText(Html.fromHtml(description));

            // Posted rather than run directly so the TextView has been measured and
            // getMeasuredWidth returns the real width before StaticLayout uses it.
            itemDescription.post(new Runnable() {
                @Override
                public void run() {
                    setupDescription(itemDescription, expandItemIcon, descriptionHeight, item);
                }
            });

            if (!item.isCollapsedDisabled()) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    // the animation started by the last click, cancelled by the next one
                    private ValueAnimator running = animator;

                    @Override
                    public void onClick(View v) {
                        // The old state picks the animation direction, and the flag flips only
                        // after the animation has started. Example: a collapsed item (false)
                        // animates from 0 up to full height and is then marked expanded.
                        boolean expanded = item.isExpanded();
                        running = loadAnimation(itemDescription, expandItemIcon, running, descriptionHeight, expanded);
                        item.setExpanded(!expanded);
                    }
                };

                expandItemIcon.setOnClickListener(clickListener);
                itemDescription.setOnClickListener(clickListener);
            }
        } else {
            itemDescription.setVisibility(View.GONE);
            expandItemIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the starting height with no animation: full height when the item is expanded, 0 when
     * collapsed. The arrow is set to 180 or 0 degrees to match.
     */
    private void setupDescription(TextView itemDescription, ImageView expandItemIcon,
                                  int descriptionHeight, ExpandableItem item) {
        // -1 is the "not measured" sentinel set by bind. Example: three lines of 20px text with
        // 8px top and bottom padding measure 76px.
        if (descriptionHeight == -1) {
            StaticLayout staticLayout = new StaticLayout(itemDescription.getText().toString(),
                    itemDescription.getPaint(), itemDescription.getMeasuredWidth(),
                    Layout.Alignment.ALIGN_NORMAL, itemDescription.getLineSpacingMultiplier(),
                    itemDescription.getLineSpacingExtra(), true);

            descriptionHeight = staticLayout.getHeight() + itemDescription.getPaddingTop() +
                    itemDescription.getPaddingBottom();
        }

        // A height of 0 keeps a collapsed description laid out but invisible, so later animation
        // frames can grow it from 0.
        itemDescription.getLayoutParams().height = item.isExpanded() ? descriptionHeight : 0;
        itemDescription.requestLayout();

        // Items that cannot collapse get no arrow at all.
        if (item.isCollapsedDisabled()) {
            expandItemIcon.setVisibility(View.GONE);
        } else {
            expandItemIcon.setVisibility(View.VISIBLE);
            expandItemIcon.setRotation(item.isExpanded() ? 180 : 0);
        }
    }


    /**
     * Cancels any animation still running, measures the full height when the sentinel is -1, then
     * animates the layout height one way and returns the new animator for the caller to keep.
     * Collapsing (expanded true) runs from full height to 0, expanding runs from 0 to full height.
     */
    private ValueAnimator loadAnimation(final TextView itemDescription, final ImageView expandItemIcon, ValueAnimator animator,
                                        int descriptionHeight, final boolean expanded) {

        if (animator != null) {
            animator.cancel();
        }

        if (descriptionHeight == -1) {
            StaticLayout staticLayout = new StaticLayout(itemDescription.getText().toString(),
                    itemDescription.getPaint(), itemDescription.getMeasuredWidth(),
                    Layout.Alignment.ALIGN_NORMAL, itemDescription.getLineSpacingMultiplier(),
                    itemDescription.getLineSpacingExtra(), true);

            descriptionHeight = staticLayout.getHeight() + itemDescription.getPaddingTop() +
                    itemDescription.getPaddingBottom();
        }

        animator = ValueAnimator.ofInt(expanded ? descriptionHeight : 0, expanded ? 0 : descriptionHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame writes the animated height and requests layout, so the row resizes
                // smoothly inside the RecyclerView.
                itemDescription.getLayoutParams().height = (int) animator.getAnimatedValue();
                itemDescription.requestLayout();

                // The arrow turns in step with the height. When collapsing at fraction 0.25,
                // rotation is (1 - 0.25) * 180 = 135 degrees, ending at 0. When expanding, it ends
                // at 180.
                float rotation = expanded ?
                        (1 - animator.getAnimatedFraction()) * 180f : animator.getAnimatedFraction() * 180f;

                expandItemIcon.setRotation(rotation);
            }
        });

        animator.start();
        return animator;
    }

    /**
     * Chooses a contrasting text colour: white on a dark background, black on a light one.
     */
    private int getTextColorRelatedToBg(int bgColor) {
        return ColorUtil.isColorDark(bgColor) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Appends and announces the single new last index. Example: with 3 items, the new item is
     * announced at position 3.
     */
    private void add(ProgramChannelItem item) {
        itemList.add(item);
        notifyItemInserted(itemList.size() - 1);
    }

    /**
     * Adds items one at a time, so the view receives one insert notification per item instead of a
     * range notification.
     */
    public void addAll(List<ProgramChannelItem> itemList) {
        for (ProgramChannelItem item : itemList) {
            add(item);
        }
    }

    /**
     * Appends a LoadingItem, which getItemViewType shows as the progress row. Pair it with
     * removeLoadingFooter.
     */
    public void addLoadingFooter() {
        add(new LoadingItem());
    }

    /**
     * Removes the last item only if it is a LoadingItem, so calling this when no footer is present
     * leaves the list unchanged. The list must be non-empty, because position -1 would make
     * List.get throw.
     */
    public void removeLoadingFooter() {
        int position = itemList.size() - 1;
        ProgramChannelItem item = getItem(position);

        if ((item != null) && (item instanceof LoadingItem)) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private ProgramChannelItem getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Footer row showing an indeterminate spinner while more items load.
     */
    class LoadingVH extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingVH(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);

            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            // Tints the spinner with the accent colour once, at creation. Recycled footers keep
            // the tint.
            progressDrawable.setColorFilter(programChannelViewParams.getAccentBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Holds one stream card. bind fills the views and either turns the card into a link to the
     * configured target or wires it for playback, with subscriptions that update it live. clean
     * releases those subscriptions on recycle.
     */
    class StreamItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout row;
        private ImageView imgLeft;
        private View imgLayout;
        private TextView itemName;
        private TextView itemDescription;
        private LinearLayout streamInfo;
        private ImageView expandItemIcon;
        private ProgressBar seekBar;
        private PlayButton playBtn;
        private DownloadIndicator downloadIndicator;
        /**
         * Passed into loadExpandLogic as the first animator to cancel. After that, the click
         * listener tracks the running animator itself.
         */
        private ValueAnimator animator;
        /**
         * Set to -1 on every bind so the description is measured again for the new text.
         */
        private int descriptionHeight;
        private View premiumView;

        private Handler uiHandler = null;
        private Subscription playerSubscription;
        private Subscription progressSubscription;
        private Subscription recordingSubscription;
        private Subscription actionSubscription;

        StreamItemHolder(View itemView, Handler uiHandler, FragmentManager fragmentManager) {
            super(itemView);

            this.uiHandler = uiHandler;
            this.playBtn = (PlayButton) itemView.findViewById(R.id.play_btn);
            this.itemName = (TextView) itemView.findViewById(R.id.item_name);
            this.downloadIndicator = (DownloadIndicator) itemView.findViewById(R.id.download_indicator);
            this.row = (LinearLayout) itemView.findViewById(R.id.row);
            this.itemDescription = (TextView) itemView.findViewById(R.id.item_description);
            this.imgLayout = itemView.findViewById(R.id.image_container);
            this.imgLeft = (ImageView) itemView.findViewById(R.id.image_left);
            this.streamInfo = (LinearLayout) itemView.findViewById(R.id.stream_info);
            this.expandItemIcon = (ImageView) itemView.findViewById(R.id.an_expand_item_icon);
            this.seekBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            this.premiumView = itemView.findViewById(R.id.premium_view);

            downloadIndicator.setFragmentManager(fragmentManager);
        }

        /**
         * Ends every live subscription so events for the previous stream cannot reach this reused
         * view. It also restores the default visibility of the premium overlay and the download
         * indicator, because bind changes them only on some paths.
         */
        void clean() {
            if (progressSubscription != null) {
                this.progressSubscription.unsubscribe();
                this.progressSubscription = null;
            }

            if (playerSubscription != null) {
                this.playerSubscription.unsubscribe();
                this.playerSubscription = null;
            }

            if (recordingSubscription != null) {
                this.recordingSubscription.unsubscribe();
                this.recordingSubscription = null;
            }

            if (actionSubscription != null) {
                this.actionSubscription.unsubscribe();
                this.actionSubscription = null;
            }

            this.premiumView.setVisibility(View.GONE);
            this.downloadIndicator.setVisibility(View.VISIBLE);
        }

        void bind(final StreamItem item) {
            final Stream stream = item.getStream();
            // Resets the measurement sentinel. A height measured for the previous stream's text
            // would be wrong for this one.
            descriptionHeight = -1;
            itemName.setText(stream.getName());

            // Colours are applied on every bind rather than in the constructor, because they all
            // come from the shared params.
            itemView.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
            itemName.setTextColor(programChannelViewParams.getChannelCardTextColor());
            itemDescription.setTextColor(programChannelViewParams.getChannelCardTextColor());
            playBtn.setColor(programChannelViewParams.getCtaBackgroundColor());
            seekBar.getProgressDrawable().setColorFilter(programChannelViewParams.getProgressColor(), PorterDuff.Mode.SRC_ATOP);

            ImageViewCompat.setImageTintList(expandItemIcon,
                    ColorStateList.valueOf(programChannelViewParams.getChannelCardTextColor()));

            downloadIndicator.setColor(programChannelViewParams.getChannelCardTextColor());

            //prefer stream image, but use channel image if empty
            String streamImageUrl = stream.getImage();
            // The stream image is preferred. When it is null or empty, the channel image is used
            // instead.
            String imgUrl = TextUtils.isEmpty(streamImageUrl) ? stream.getChannel().getImage() : streamImageUrl;
            GlideManager.getGlide(itemView.getContext(), imgUrl).placeholder(
                    StreamListUtility.resourcePlaceHolder(stream)).into(imgLeft);

            // The vertical layout with a full-width image is applied only when the params ask for
            // the image on top. bind never sets the horizontal layout back.
            if (programChannelViewParams.isImagePositionTop()) {
                row.setOrientation(LinearLayout.VERTICAL);
                imgLayout.requestLayout();
                imgLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imgLayout.getLayoutParams().height = itemView.getContext().getResources().
                        getDimensionPixelSize(R.dimen.an_channel_image_height);
            }

            // Downloads are not offered for live streams, YouTube streams, or streams
            // StreamListUtility marks as restricted.
            if (stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE || StreamListUtility.isDownloadRestrictedForStream(stream)) {
                downloadIndicator.setVisibility(View.GONE);
            } else {
                downloadIndicator.setVisibility(View.VISIBLE);
                downloadIndicator.setStream(item.getStream());

            }

            // Runs after the download decision so it can override it. Premium content seen by a
            // non-premium user gets an overlay and no download. A "purchase_premium" event on the
            // action bus (case ignored) later removes the overlay and shows the indicator again.
            if (item.getStream().getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                downloadIndicator.setVisibility(View.GONE);
                actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (s.equalsIgnoreCase("purchase_premium")) {
                            premiumView.setVisibility(View.GONE);
                            downloadIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                }, e -> e.printStackTrace());
            }

            // The info row is rebuilt from scratch each bind, so labels from a recycled stream do
            // not pile up.
            streamInfo.removeAllViews();

            // LIVE takes priority over NEW, so a card never shows both. Both labels are
            // highlighted in red.
            if (stream.getLive()) {
                TextView liveView = createStreamInfoView(true,
                        StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
                streamInfo.addView(liveView);
            } else if (RecordingsManager.getInstance().isNew(stream)) {
                TextView newView = createStreamInfoView(true,
                        StringsManager.getInstance().getString(R.string.an_new).toUpperCase());
                streamInfo.addView(newView);
            }


            // Only recorded streams show their age and duration. A live stream keeps just its LIVE
            // label.
            if (!stream.getLive()) {
                TextView createdTime = createStreamInfoView(false, DateUtil.getTimeAgo(stream.getCreationTime()));
                streamInfo.addView(createdTime);

                TextView createdDuration = createStreamInfoView(false, TimeUtil.formatTime(stream.getDuration().longValue()));
                streamInfo.addView(createdDuration);
            }


            // insert a bullet separator between consecutive info labels
            if (streamInfo.getChildCount() > 1) {
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    View view = streamInfo.getChildAt(i);
                    if (view instanceof TextView) {
                        TextView separator = createStreamInfoView(false, "\u2022");
                        separator.setGravity(Gravity.CENTER_HORIZONTAL);
                        streamInfo.addView(separator, i + 1,
                                (new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT)));
                        i++;
                    }
                }
            }

            UIObject target = programChannelViewParams.getTarget();
            // Target mode: when the params carry a target with a "typename" attribute, the card
            // only navigates. Playback, progress, download and expand controls are hidden, and no
            // player or recording subscriptions are opened.
            if (target != null && target.getAttribute("typename") != null) {
                expandItemIcon.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                downloadIndicator.setVisibility(View.GONE);
                streamInfo.setOnClickListener(null);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stream id is added to the target's private params before the view
                        // opens, so the opened view knows which stream was picked.
                        target.getPrivateParams().addAttribute(new UIAttribute("stream_id", stream.getId()));
                        programChannelView.openView(target);
                    }
                });
            } else {
                // Playback mode begins here. The description toggle and subscriptions are set up
                // only in this branch.
                loadExpandLogic(item, itemDescription, expandItemIcon, animator, descriptionHeight);

                seekBar.setVisibility(View.VISIBLE);
                // The maximum is the duration, so progress values are read in the same unit.
                seekBar.setMax(stream.getDuration().intValue());

                // A stream that is current in the player (playing or paused) shows the player's
                // live progress. Any other stream shows the last progress PlayerManager stored for
                // it.
                if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                    playBtn.setState(PlayButton.State.PLAYING);
                    seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
                } else if (PlayerManager.getInstance().isStreamPaused(stream.getId())) {
                    playBtn.setState(PlayButton.State.PAUSED);
                    seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
                } else {
                    playBtn.setState(PlayButton.State.PAUSED);
                    seekBar.setProgress(PlayerManager.getInstance().getLastProgress(item.getStream()));
                }

                itemView.setOnClickListener(v -> {
                    // For CTL streams, the number comes from the stream URL when one is set, and
                    // otherwise from the phone number of the station that owns the channel. The
                    // view's context must be an AppCompatActivity for the cast to succeed.
                    if (stream.getType() == Stream.TypeEnum.CTL) {
                        StringBuilder msg = new StringBuilder();
                        String description = StringsManager.getInstance().getString(R.string.an_ctl_description);
                        String ctlWarning = StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
                        msg.append(description).append(" ").append(ctlWarning);
                        String stationId = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();

                        String mobileNumber;
                        if (item.getStream().getUrl() != null) {
                            mobileNumber = item.getStream().getUrl();
                        } else {
                            mobileNumber = CTLManager.getInstance().getPhone(stationId);
                        }

                        CTLManager.getInstance().call(itemView.getContext(), ((AppCompatActivity) v.getContext()).getSupportFragmentManager(),
                                StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                                mobileNumber, msg.toString(), stream);
                    }

                    // This play/pause toggle runs for every stream type, CTL included, after the
                    // call step above.
                    if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                        PlayerManager.getInstance().pause(stream);
                    } else {
                        PlayerManager.getInstance().triggerPlay(stream);
                    }
                });

                playBtn.setVisibility(View.VISIBLE);
                // Keeps the button in step with the player. STARTED shows playing, PREPARING shows
                // loading, and any other state shows paused. Any event for a different entry also
                // resets this card to paused.
                playerSubscription = PlayerManager.getInstance()
                        .subscribeToEntryEvents(entryEvent -> {
                            if (entryEvent != null && entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                                if (entryEvent.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                                    if (entryEvent.getState() == EntryEvent.State.STARTED) {
                                        playBtn.setState(PlayButton.State.PLAYING);
                                    } else if (entryEvent.getState() == EntryEvent.State.PREPARING) {
                                        playBtn.setState(PlayButton.State.LOADING);
                                    } else {
                                        playBtn.setState(PlayButton.State.PAUSED);
                                    }
                                } else {
                                    playBtn.setState(PlayButton.State.PAUSED);
                                }
                            } else {
                                Log.e(TAG, "Receive incomplete entry event....");
                            }
                        });


                progressSubscription = PlayerManager.getInstance()
                        .subscribeToProgressEvent(progressEvent -> {
                            if (progressEvent != null && progressEvent.getEntry() != null) {
                                if (stream.getId().equalsIgnoreCase(progressEvent.getEntry().getId())) {
                                    // Progress is applied through the main-looper handler, so
                                    // setProgress runs on the UI thread whatever thread emits the
                                    // event. Only events for this card's stream are applied.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekBar.setProgress(progressEvent.getProgress());
                                        }
                                    });
                                }
                            } else {
                                Log.e(TAG, "Progress event received incomplete....");
                            }
                        });

                // Feeds recording status for this stream into the download indicator. It is
                // unsubscribed in clean.
                recordingSubscription = RecordingsManager.getInstance().subscribe(stream,
                        recordingStatus -> downloadIndicator.setDownloadIndicatorState(recordingStatus));
            }

        }

        /**
         * Builds one label for the info row. Highlighted labels use the highlight style and red
         * text, and all others use the card text colour.
         */
        private TextView createStreamInfoView(boolean highlight, String text) {
            TextView textView = new TextView(itemView.getContext());
            textView.setTextAppearance(itemView.getContext(), highlight ?
                    R.style.an_stream_info_highlight : R.style.an_stream_info);
            textView.setText(text);
            textView.setTextColor(highlight ? Color.RED : programChannelViewParams.getChannelCardTextColor());

            return textView;
        }
    }

    /**
     * Section title row. The inflated root view is itself the TextView.
     */
    class HeaderItemHolder extends RecyclerView.ViewHolder {
        private TextView titleHeader;

        HeaderItemHolder(View itemView) {
            super(itemView);
            titleHeader = (TextView) itemView;
        }

        void bind(final StreamHeaderItem item) {
            // Titles are shown in upper case, using the default locale of toUpperCase.
            titleHeader.setText(item.getValue().toUpperCase());
            titleHeader.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
        }
    }

    /**
     * Top row for the channel: name, stream count, expandable description and a follow toggle. The
     * toggle state comes from the subscribed-topics stream, not from the click.
     */
    class ChannelHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Mirrors the latest topics emission. The click handler uses it to decide between follow
         * and unfollow.
         */
        private boolean channelFollowed = false;
        private TextView channelName;
        private TextView streamsCount;
        private TextView channelDescription;
        private ImageView expandImg;
        private View channelFollow;
        private TextView channelFollowText;
        private Subscription topicSubscription;
        /**
         * Used as the button background while the channel is not followed. bind gives it a stroke
         * in the button colour.
         */
        private GradientDrawable followDrawable;
        /**
         * Used as the button background while the channel is followed. bind fills it with the
         * button colour.
         */
        private GradientDrawable unfollowDrawable;
        private ValueAnimator animator;
        private int descriptionHeight;

        ChannelHeaderHolder(View itemView) {
            super(itemView);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            channelDescription = (TextView) itemView.findViewById(R.id.channel_description);
            streamsCount = (TextView) itemView.findViewById(R.id.streams_count);
            channelFollow = itemView.findViewById(R.id.channel_follow);
            channelFollowText = (TextView) itemView.findViewById(R.id.channel_follow_text);
            expandImg = (ImageView) itemView.findViewById(R.id.channel_expand);
            // Both backgrounds are loaded once per holder and recoloured on each bind.
            followDrawable = (GradientDrawable) channelFollow.getResources().
                    getDrawable(R.drawable.an_program_channel_followed_btn);
            unfollowDrawable = (GradientDrawable) channelFollow.getResources().
                    getDrawable(R.drawable.an_program_channel_follow_btn);
        }

        void bind(final ProgramChannelHeader header) {
            final Channel channel = header.getChannel();
            channelName.setText(channel.getName());
            channelName.setTextColor(programChannelViewParams.getChannelHeaderTextColor());

            updateStreamsCountLabel(channel);
            streamsCount.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
            channelDescription.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
            ImageViewCompat.setImageTintList(expandImg,
                    ColorStateList.valueOf(programChannelViewParams.getChannelHeaderTextColor()));
            itemView.setBackgroundColor(programChannelViewParams.getChannelHeaderColor());

            unfollowDrawable.setColor(programChannelViewParams.getChannelButtonTextColor());
            followDrawable.setStroke(itemView.getContext().getResources().
                            getDimensionPixelSize(R.dimen.an_default_button_stroke_size),
                    programChannelViewParams.getChannelButtonTextColor());

            // Resets the measurement sentinel so the description height is measured again for this
            // channel.
            descriptionHeight = -1;
            loadFollowLogic(channel);
            loadExpandLogic(header, channelDescription, expandImg, animator, descriptionHeight);
        }

        private void updateStreamsCountLabel(Channel channel) {
            streamsCount.setText(Util.getStreamsCountText(channel));
        }

        /**
         * The button shows "follow" until the first topics emission, then updateFollowButton sets
         * it from whether the channel id is in the subscribed set. A null emission is logged and
         * leaves the button unchanged.
         */
        private void loadFollowLogic(final Channel channel) {
            channelFollowText.setText(StringsManager.getInstance().getString(R.string.an_follow));
            topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topicIds -> {
                if (topicIds == null) {
                    Log.e(TAG, "Received topics null");
                } else {
                    if (topicIds.contains(channel.getId())) {
                        updateFollowButton(true);
                    } else {
                        updateFollowButton(false);
                    }
                }
            });

            // The channelFollowed flag, set by the latest emission, picks the action.
            channelFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (channelFollowed) {
                        unFollowChannel(channel.getId());
                    } else {
                        followChannel(channel.getId());
                    }
                }
            });

            // The follow button is hidden when the channel's first stream is live. The channel
            // must have at least one stream, or get(0) throws.
            if (channel.getStreams().get(0).getLive()) {
                channelFollow.setVisibility(View.GONE);
            }
        }

        /**
         * Ends the topics subscription so emissions stop updating a header that has been recycled
         * for another channel.
         */
        void clean() {
            if (topicSubscription != null) {
                topicSubscription.unsubscribe();
                topicSubscription = null;
            }
        }

        /**
         * Records the analytics event, then unsubscribes the topic. The button does not change
         * here; it updates only when the topics subscription emits.
         */
        private void unFollowChannel(String id) {
            AnalyticsManager.getInstance().trackUnFollowChannel(
                    ChannelsManager.getInstance().getChannel(id));
            TopicsManager.getInstance().unsubscribe(id, null);
        }

        /**
         * Records the analytics event, then subscribes to the topic, and likewise leaves the
         * button to the topics subscription.
         */
        private void followChannel(String id) {
            AnalyticsManager.getInstance().trackFollowChannel(ChannelsManager.getInstance().getChannel(id));
            TopicsManager.getInstance().subscribe(id, null);
        }

        /**
         * Followed means a filled background with a check icon and contrasting text. Not followed
         * means a stroked background with a plus icon, and icon and text in the button colour
         * itself. Example: a dark button colour gives white icon and text once followed.
         */
        private void updateFollowButton(boolean followed) {
            channelFollowed = followed;

            Drawable drawable = channelFollow.getContext().getResources().
                    getDrawable(followed ? R.drawable.an_ic_check : R.drawable.an_ic_add);

            int textColor = getTextColorRelatedToBg(programChannelViewParams.getChannelButtonTextColor());
            // SRC_IN replaces the icon's colour while keeping its shape, so one icon resource
            // serves both colour schemes.
            drawable.setColorFilter(new PorterDuffColorFilter(followed ?
                    textColor : programChannelViewParams.getChannelButtonTextColor(),
                    PorterDuff.Mode.SRC_IN));

            channelFollowText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            channelFollowText.setTextColor(followed ?
                    textColor : programChannelViewParams.getChannelButtonTextColor());
            channelFollow.setBackgroundDrawable(followed ? unfollowDrawable : followDrawable);
            channelFollowText.setText(followed ? StringsManager.getInstance().getString(R.string.an_unfollow) :
                    StringsManager.getInstance().getString(R.string.an_follow));
        }
    }
}
