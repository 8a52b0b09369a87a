/*
 * Renders one stream as a recycled list row, built in two steps. The constructor takes default
 * colours from resources; the Builder then overwrites them and calls getView, which inflates the
 * layout once and creates a ViewHolder that points back to this component. Colours and layout are
 * applied only during that inflation, so they must be set before the first getView. Each bind
 * fills the row and opens two subscriptions, recording status and player events, and the holder
 * drops them on the next bind or on clean.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * Component that renders one Stream as a list row: image, name, date and duration (or LIVE), a
 * play button that follows the player and a download control. Taps on the row are handled by
 * the list adapter.
 */
public class StreamView extends UIComponent {
    public static final String TYPENAME = "stream_view";

    /**
     * One main-looper handler is shared by all rows, and player events are posted through it
     * before touching the play button.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until generateView runs; getView uses it to inflate only once.
     */
    private ViewHolder viewHolder;

    /**
     * Read by generateView and bind. Apart from highlight, changes made after inflation do not
     * reach views already styled.
     */
    private int textColor;
    private int backgroundColor;
    private int accentColor;
    private int downloadProgressColor;
    private int ctaColor;
    private int imageCornerRadius;
    private int separatorColor;
    /**
     * Defaults to false, so rows are flat with a divider unless setCardLayout(true) was called on
     * the Builder.
     */
    private boolean cardLayout;
    private boolean highlight;

    public StreamView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                      UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        this.textColor = getColor(R.color.an_stream_name_color);
        this.backgroundColor = getColor(R.color.an_stream_bg_color);
        this.accentColor = getColor(R.color.an_accent_background);
        // Without a Builder, the play button and download progress use the accent colour and the
        // divider uses the text colour.
        this.ctaColor = accentColor;
        this.downloadProgressColor = accentColor;
        this.separatorColor = textColor;
        this.imageCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_stream_view, null);
        viewHolder = new ViewHolder(view, this);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        viewHolder.description.setTextColor(textColor);
        viewHolder.info.setTextColor(textColor);
        viewHolder.divider.setBackgroundColor(separatorColor);
        viewHolder.playButton.setBgColor(ctaColor);
        viewHolder.playButton.setColor(ColorUtil.isColorDark(ctaColor) ? Color.WHITE : Color.BLACK);
        viewHolder.downloadIndicator.setColor(downloadProgressColor);
        viewHolder.downloadIndicator.setFragmentManager(getFragmentManager());
        // Flat rows drop the card look and are separated by the divider, as ChannelView does.
        if (!cardLayout) {
            // The cast of the card's layout params that follows needs the card to sit in a
            // RelativeLayout in an_stream_view, or it throws.
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setRadius(0);
            ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // Applies a highlight requested before inflation, since setHighlight only stores the flag
        // while viewHolder is null.
        setHighlight(highlight);
        return view;
    }

    @Override
    public View getView() {
        // The first call inflates and creates the holder; every later call returns the same root
        // view.
        return viewHolder == null ? generateView() : viewHolder.itemView;
    }

    /**
     * Highlighted rows (live streams) show their name in the accent colour.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        if (viewHolder != null) {
            viewHolder.title.setTextColor(highlight ? accentColor : textColor);
        }
    }

    @Override
    public void clean() {
        super.clean();
        // The holder's clean also resets the highlight through setHighlight(false), so the title
        // goes back to the text colour.
        if (viewHolder != null) {
            viewHolder.clean();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public final static class Builder {
        private AppCompatActivity context;
        private int backgroundColor;
        private int accentColor;
        private int downloadProgressColor;
        private int ctaColor;
        private int imageCornerRadius;
        private int separatorColor;
        private boolean cardLayout;

        public Builder(AppCompatActivity context) {
            this.context = context;
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        public Builder setImageCornerRadius(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        public Builder setSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        public Builder setCtaBackGroundColor(int ctaColor) {
            this.ctaColor = ctaColor;
            return this;
        }

        /**
         * Each call builds a new StreamView; the holder keeps a reference to it.
         */
        public RecyclerView.ViewHolder asViewHolder() {
            // The holder's itemView is already inflated and styled, because buildStreamView calls
            // getView before returning.
            return buildStreamView().viewHolder;
        }

        @NonNull
        private StreamView buildStreamView() {
            // The cast depends on the factory returning a StreamView for TYPENAME; no parent or
            // params are passed.
            StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, null, context.getSupportFragmentManager());
            // Every Builder field is copied, including those never set, which keep the int default
            // 0. For colours that is fully transparent, and it replaces the constructor's
            // defaults; textColor is left as the constructor set it.
            streamView.accentColor = accentColor;
            streamView.backgroundColor = backgroundColor;
            streamView.downloadProgressColor = downloadProgressColor;
            streamView.ctaColor = ctaColor;
            streamView.imageCornerRadius = imageCornerRadius;
            streamView.separatorColor = separatorColor;
            streamView.cardLayout = cardLayout;
            // Inflation is forced here, after the fields are assigned, so generateView applies the
            // Builder's values and not the defaults.
            streamView.getView();
            return streamView;
        }
    }

    public static class ViewHolder extends BindableViewHolder {
        private CardView cardView;
        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView info;
        private PlayButtonStream playButton;
        private DownloadIndicator downloadIndicator;
        private View premiumView;
        private View divider;
        private StreamView streamView;
        /**
         * Each refers to the currently bound stream and stays open until unsubscribe runs on the
         * next accepted bind or on clean.
         */
        private Subscription playerSubscription;
        private Subscription recordingSubscription;

        public ViewHolder(View itemView, StreamView streamView) {
            super(itemView);
            this.streamView = streamView;
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.stream_title);
            description = (TextView) itemView.findViewById(R.id.description);
            info = (TextView) itemView.findViewById(R.id.stream_info);
            playButton = (PlayButtonStream) itemView.findViewById(R.id.play_btn);
            downloadIndicator = (DownloadIndicator) itemView.findViewById(R.id.download_indicator);
            premiumView = itemView.findViewById(R.id.premium_view);
            divider = itemView.findViewById(R.id.divider);
        }

        public StreamView getStreamView() {
            return streamView;
        }

        /**
         * Binds a Stream, or the only stream of a Channel; anything else is ignored.
         */
        @Override
        public void bind(Object object) {
            // A Channel with exactly one stream binds that stream. A channel with zero or two
            // streams, or any other object, gives null.
            final Stream stream = object instanceof Stream ? (Stream) object
                    : object instanceof Channel && ((Channel) object).getStreams().size() == 1 ? ((Channel) object).getStreams().get(0) : null;
            if (stream == null) {
                // Returning here leaves the row's previous content and its subscriptions in place.
                return;
            }
            // Must run before the new subscriptions, or a recycled row would keep reacting to the
            // previous stream's player and recording events.
            unsubscribe();
            title.setText(stream.getName());
            description.setText(stream.getDescription());
            // A null or empty description is hidden rather than shown as a blank line.
            description.setVisibility(stream.getDescription() == null || stream.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
            StreamListUtility.setImageLogicWithDefaults(image, stream, streamView.imageCornerRadius);
            if (stream.getLive()) {
                info.setVisibility(View.VISIBLE);
                info.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            } else {
                StreamListUtility.setDurationLogic(stream, info, true);
            }

            // The row counts as locked when its channel is marked premium and the current user is
            // not premium; the badge is shown only then.
            boolean locked = BooleanUtil.getBooleanValue(stream.getChannel().getPremiumContent()) && !PlayBillingManager.getInstance().isPremiumUser();
            premiumView.setVisibility(locked ? View.VISIBLE : View.GONE);
            // The download control is hidden for locked, live and YouTube streams and for streams
            // the utility restricts. In that case no recording subscription is opened and the
            // field stays null.
            if (locked || stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE || StreamListUtility.isDownloadRestrictedForStream(stream)) {
                downloadIndicator.setVisibility(View.GONE);
            } else {
                downloadIndicator.setVisibility(View.VISIBLE);
                downloadIndicator.setStream(stream);
                // From now on, recording status changes for this stream redraw the indicator until
                // the row is unbound.
                recordingSubscription = RecordingsManager.getInstance().subscribe(stream, status -> downloadIndicator.setDownloadIndicatorState(status));
            }

            // The player replays its last event on subscribe, so the button starts in the right
            // state. Events may arrive off the main thread.
            playButton.setState(PlayButtonStream.State.PAUSED);
            playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
                // Events without an entry id are ignored, and the button keeps its current state.
                if (event == null || event.getEntry() == null || event.getEntry().getId() == null) {
                    return;
                }
                // An event for another entry yields PAUSED, so when a different row starts playing
                // this one shows paused. For this stream, STARTED yields PLAYING, PREPARING yields
                // LOADING and any other state yields PAUSED.
                final PlayButtonStream.State state = !event.getEntry().getId().equals(stream.getId()) ? PlayButtonStream.State.PAUSED
                        : event.getState() == EntryEvent.State.STARTED ? PlayButtonStream.State.PLAYING
                        : event.getState() == EntryEvent.State.PREPARING ? PlayButtonStream.State.LOADING
                        : PlayButtonStream.State.PAUSED;
                // The state is worked out on the event's thread, and only the setState call is
                // moved to the main thread.
                uiHandler.post(() -> playButton.setState(state));
            });
        }

        /**
         * Drops the subscriptions and the highlight, so the holder can show another stream.
         */
        public void clean() {
            unsubscribe();
            streamView.setHighlight(false);
        }

        /**
         * Nulling each field after unsubscribing makes repeated calls from bind and clean
         * harmless.
         */
        private void unsubscribe() {
            if (playerSubscription != null) {
                playerSubscription.unsubscribe();
                playerSubscription = null;
            }
            if (recordingSubscription != null) {
                recordingSubscription.unsubscribe();
                recordingSubscription = null;
            }
        }
    }
}
