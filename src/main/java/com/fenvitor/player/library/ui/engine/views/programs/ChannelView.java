/*
 * Renders one channel row as a UI component: it inflates the channel layout, colors it and, for a
 * flat (non-card) layout, strips elevation, radius and margins and shows a divider. Its ViewHolder
 * fills the row from a Channel with the title, an optional description, the icon, a stream-count
 * entry and, when nothing is live, a time-ago entry. Bullets go between the entries, and a premium
 * badge is shown that hides itself when the action bus reports a purchase. The Builder gets the
 * component from UIComponentFactory by TYPENAME and applies every setting before the first getView
 * call, because generateView reads cardLayout, last and channel only once.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Component that is used to render a Channel
 */
public class ChannelView extends UIComponent {
    /**
     * Null until generateView runs; getView uses it to decide whether to inflate, and clean
     * dereferences it, so clean needs a prior getView.
     */
    private ViewHolder viewHolder;

    private int textColor;
    /**
     * Stays zero until setTextColor derives it from the text color with opacity 40.
     */
    private int infoColor;
    private int backgroundColor;
    private int accentColor;
    private boolean cardLayout;
    /**
     * Starts false; when true in a flat layout, generateView hides the divider so the last row has
     * no trailing separator.
     */
    private boolean last;
    private Channel channel;
    private int imageCornerRadius;
    private int separatorColor;
    /**
     * subscription used to hide the premium hint when the user purchases premium
     */
    private Subscription actionSubscription;

    /**
     * Colors, corner radius and separator color get resource defaults here; imageCornerRadius and
     * separatorColor can be overridden by UI attributes, with separatorColor falling back to the
     * text color.
     */
    public ChannelView(AppCompatActivity context,
                       UIComponent parent,
                       FragmentManager fragmentManager,
                       UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
        this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        this.last = false;
        this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        this.imageCornerRadius = getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        this.separatorColor = getColorUIAttribute("separator_color", textColor);

    }

    @Override
    protected View generateView() {
        // Inflated without a root, so cardView's layout params come from the layout file and are
        // cast to RelativeLayout params below.
        View view = getLayoutInflater().inflate(R.layout.an_channel_view, null);
        viewHolder = new ViewHolder(view, this);
        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        viewHolder.divider.setBackgroundColor(separatorColor);
        // A flat layout turns the card into a plain row: the divider is visible and elevation,
        // radius and margins are all zero.
        if (!cardLayout) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setRadius(0);
            ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        if (!cardLayout && last) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        // The holder binds only when a channel is already set, so setChannel must come before the
        // first getView.
        if (channel != null) {
            viewHolder.bind(channel);
        }
        return view;
    }

    @Override
    public View getView() {
        // The view is inflated lazily once; later calls return the same itemView.
        if (viewHolder == null) {
            return generateView();
        } else {
            return viewHolder.itemView;
        }
    }

    /**
     * Updates the title at once, but stream info entries keep their old color until the next bind.
     */
    public ChannelView setTextColor(int textColor) {
        this.textColor = textColor;
        this.infoColor = Util.getColorWithOpacity(textColor, 40);
        if (viewHolder != null) {
            viewHolder.title.setTextColor(this.textColor);
        }
        return this;
    }

    public ChannelView setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (viewHolder != null) {
            viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        }
        return this;
    }


    /**
     * Read only when setChannel builds the time-ago entry, so a change shows on the next bind.
     */
    public ChannelView setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }


    public ChannelView setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }


    /**
     * Read only in generateView, so it has no effect after the view exists.
     */
    public ChannelView setCardLayout(boolean cardLayout) {
        this.cardLayout = cardLayout;
        return this;
    }

    public ChannelView setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
        return this;
    }

    public ChannelView setImageCornerRadius(int imageCornerRadius) {
        this.imageCornerRadius = imageCornerRadius;
        return this;
    }

    /**
     * True for MP4, MPG and YOUTUBE streams; a fresh list is built on each call.
     */
    private boolean isVideoType(Stream stream) {
        return Arrays.asList(Stream.TypeEnum.MP4, Stream.TypeEnum.MPG, Stream.TypeEnum.YOUTUBE).contains(stream.getType());
    }

    public Channel getChannel() {
        return channel;
    }


    @Override
    public void clean() {
        // The base cleanup runs first, then the holder releases its entries and premium
        // subscription.
        super.clean();
        viewHolder.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Collects settings and applies them to a factory-built ChannelView; each build call produces
     * a new component.
     */
    public final static class Builder {
        private AppCompatActivity context;
        private int textColor;
        private int backgroundColor;
        private int accentColor;
        private Channel elementEntry;
        private FragmentManager fragmentManager;
        private boolean cardLayout;
        private View.OnClickListener onClickListener;
        private UIComponent parent;
        private int imageCornerRadius;
        private int downloadProgressColor;
        private int separatorColor;

        /**
         * The same resource defaults as the ChannelView constructor; the fragment manager defaults
         * to the activity's support manager.
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.fragmentManager = context.getSupportFragmentManager();
            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
            // The same defaults as the ChannelView constructor, so unset values don't replace them.
            this.imageCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius);
            this.separatorColor = textColor;
        }

        public Builder setImageCornerRadius(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        public Builder setSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }


        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        public Builder setBackGroundColor(int backGroundColor) {
            this.backgroundColor = backGroundColor;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setEntryElement(Channel elementEntry) {
            this.elementEntry = elementEntry;
            return this;
        }

        public Builder withOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        /**
         * buildChannelView calls getView, so the returned holder is already inflated and bound.
         */
        public RecyclerView.ViewHolder asViewHolder() {
            return buildChannelView().viewHolder;
        }

        public View build() {
            return buildChannelView().getView();
        }

        @NonNull
        private ChannelView buildChannelView() {
            // The cast holds only if the factory maps TYPENAME to a ChannelView; params and
            // private params are passed as null.
            ChannelView uiComponent = (ChannelView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
            // setTextColor also derives infoColor; every setter here runs before getView on the
            // next line, so generateView sees the card layout and channel.
            uiComponent.setAccentColor(accentColor)
                    .setTextColor(textColor)
                    .setBackgroundColor(backgroundColor)
                    .setCardLayout(cardLayout)
                    .setChannel(elementEntry)
                    .setImageCornerRadius(imageCornerRadius)
                    .setSeparatorColor(separatorColor);
            // The listener is set after the first bind; a later bind runs clean, which clears it,
            // so it must be set again after rebinding.
            uiComponent.getView().setOnClickListener(onClickListener);
            return uiComponent;
        }
    }


    /**
     * Holds the row's child views and fills them from a Channel; it writes the bound channel and
     * the premium subscription back into its ChannelView.
     */
    public static class ViewHolder extends BindableViewHolder {

        private CardView cardView;
        private TextView title;
        private ImageView icon;
        private LinearLayout streamInfo;
        private View divider;
        private TextView description;
        private View premiumView;
        private ChannelView channelView;

        public ViewHolder(View itemView, ChannelView channelView) {
            super(itemView);
            this.channelView = channelView;
            // The icon view must be a carbon ImageView, since setChannel casts it to set the
            // corner radius.
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            icon = (ImageView) itemView.findViewById(R.id.stream_icon);
            title = (TextView) itemView.findViewById(R.id.stream_title);
            streamInfo = (LinearLayout) itemView.findViewById(R.id.stream_info);
            divider = itemView.findViewById(R.id.divider);
            description = (TextView) itemView.findViewById(R.id.description);
            premiumView = itemView.findViewById(R.id.premium_view);

        }

        public ChannelView getChannelView() {
            return channelView;
        }

        /**
         * Binds a Channel to the view and separates the stream info entries with bullets
         *
         * @param object the object that is bound to the view
         */
        @Override
        public void bind(Object object) {
            // Objects that are not Channels are ignored and leave the row as it was.
            boolean isChannel = object instanceof Channel;
            if(!isChannel)
                return;

            // Entries are added by setChannel, so cleaning first keeps a rebind from duplicating
            // the count and time entries, or keeping the last line limit, badge and subscription.
            clean();
            setChannel((Channel) object);


            // With no info entries the row is hidden and the title grows to 18 dip to fill the
            // space.
            if (streamInfo.getChildCount() == 0) {
                streamInfo.setVisibility(View.GONE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else if (streamInfo.getChildCount() > 1) {
                // A bullet goes after each entry but the last, and i skips over it. With [count,
                // time]: i=0 inserts at 1, giving [count, bullet, time]; i becomes 2, not below
                // 3-1, so it stops. With three entries a, b, c it gives a, bullet, b, bullet, c.
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    if (streamInfo.getChildAt(i) instanceof TextView) {
                        TextView bulletTv = new TextView(channelView.getContext());
                        bulletTv.setText("\u2022");
                        bulletTv.setTextSize(26);
                        bulletTv.setGravity(Gravity.CENTER_HORIZONTAL);
                        bulletTv.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                        // isChannel is always true here, so bullets take the text color.
                        bulletTv.setTextColor(isChannel ? channelView.textColor : channelView.infoColor);
                        // Bullets have a fixed width of 36 pixels.
                        streamInfo.addView(bulletTv, i + 1, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                        i++;
                    }
                }
            }
        }

        /**
         * Adds the info entries without removing old ones; bind runs clean first so they don't
         * accumulate.
         */
        public void setChannel(Channel channel) {
            this.channelView.channel = channel;
            title.setText(channel.getName());
            if (!TextUtils.isEmpty(channel.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(channel.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            // The title's width is estimated from the full display width minus the icon, four
            // standard margins and a double margin. For example, 1080 - 144 - 4×48 - 96 = 648 px.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int displayWidthMinusContent = displayWidth
                    - this.channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon)
                    - this.channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard) * 4
                    - this.channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double);
            // The title is laid out with its own paint and line spacing at that width, only to
            // count how many lines it wraps to.
            StaticLayout staticLayout = new StaticLayout(this.title.getText().toString(), title.getPaint(), displayWidthMinusContent, Layout.Alignment.ALIGN_NORMAL, title.getLineSpacingMultiplier(),
                    title.getLineSpacingExtra(), true);
            int lineCount = staticLayout.getLineCount();
            // A title that wraps limits the description to one line; clean (run by bind) restores two.
            if (lineCount > 1) {
                this.description.setMaxLines(1);
            }

            ((carbon.widget.ImageView) icon).setCornerRadius(this.channelView.imageCornerRadius);
            icon.setVisibility(View.VISIBLE);
            StreamListUtility.setImageLogicWithDefaults(icon, channel, this.channelView.imageCornerRadius);

            // Decides both the count text and whether the creation-time entry is added.
            boolean hasLiveMedia = Util.channelHasLiveStream(channel);
            /**
             * live or off air stream count
             */
            TextView countTV = new TextView(this.channelView.getContext());
            countTV.setTextAppearance(this.channelView.getContext(), R.style.an_stream_info);
            countTV.setCompoundDrawablePadding(10);
            countTV.setTextColor(this.channelView.textColor);
            countTV.setText(Util.getStreamsCountText(channel, hasLiveMedia));
            Resources resources = this.channelView.getContext().getResources();
            /**
             * add drawable to stream count
             */
            boolean streamIsAudio = Util.isAudio(channel.getStreams().get(0));
            Drawable drawable = streamIsAudio ? resources.getDrawable(R.drawable.an_ic_stream_headphones) : resources.getDrawable(R.drawable.an_ic_stream_video);
            countTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The drawables are read back so each one can be tinted with the text color at opacity
            // 80.
            Drawable[] drawables = countTV.getCompoundDrawables();

            /**
             * apply color to the drawables
             */
            int compoundDrawableColor = Util.getColorWithOpacity(this.channelView.textColor, 80);
            for (Drawable d : drawables) {
                if (d != null) {
                    d.setColorFilter(compoundDrawableColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The tinted drawables are set again; with intrinsic bounds already applied they keep
            // their size.
            countTV.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            streamInfo.addView(countTV);
            /**
             * creation time, shown when the stream is not live
             */
            if (!hasLiveMedia) {
                TextView creationTimeTV = new TextView(this.channelView.getContext());
                creationTimeTV.setTextAppearance(this.channelView.getContext(), R.style.an_stream_info_highlight);
                creationTimeTV.setTextColor(this.channelView.accentColor);
                // The age comes from the first stream's creation time.
                creationTimeTV.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
                streamInfo.addView(creationTimeTV);
            }
            /**
             * observe changes in the purchase upgrade
             */
            if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                this.premiumView.setVisibility(View.VISIBLE);

                this.channelView.actionSubscription = GeneralActionBus.getInstance().observe()
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String action) {
                                // Only "purchase_premium" hides the badge; any other action is
                                // ignored.
                                switch (action) {
                                    case "purchase_premium":
                                        premiumView.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only printed; in Rx the subscription ends after an
                                // error, so later purchases won't hide the badge.
                                throwable.printStackTrace();
                            }
                        });
            }

        }


        /**
         * Returns the row to its unbound state: entries removed, info row visible, description
         * back to two lines, badge hidden, subscription ended and click listener cleared.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);
            if (this.channelView.actionSubscription != null) {
                this.channelView.actionSubscription.unsubscribe();
                this.channelView.actionSubscription = null;
            }
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Key used by the Builder to get this component from UIComponentFactory, and returned by
     * getTYPENAME.
     */
    public static final String TYPENAME = "channel_view";
}
