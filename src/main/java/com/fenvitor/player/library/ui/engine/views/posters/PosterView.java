/*
 * Renders a station poster card whose image, logo, name, optional call-to-listen control and
 * optional "on air now" strip are all driven by UI attributes. The constructor reads the control
 * type, generateView inflates and sizes every child and reads the on-air flag, and onViewCreated
 * then wires data and listeners through setupViews, so generateView must run first. In on-air mode
 * the card subscribes to the live schedule, which swaps the poster and title, and to player
 * events, which drive the play icon; a tap toggles playback of the station's live stream. clean
 * releases both subscriptions and the control listeners.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.text.SimpleDateFormat;

import rx.Subscription;
import rx.functions.Action1;

public class PosterView extends UIComponent implements PagerView.ExtraBottomView {

    /**
     * Type key reported by getTYPENAME so the UI engine can match this component to its payload.
     */
    public final static String TYPENAME = "poster";
    private static final String CTL_TYPE_ICON = "icon";
    private static final String CTL_TYPE_BUTTON_BIG = "button_big";
    private static final String CTL_TYPE_BUTTON = "button";
    /**
     * Any ctl_type value other than these three shows no call control at all, the same as "none".
     */
    private static final String CTL_TYPE_NONE = "none";
    private ImageView poster;
    private View center;
    private ImageView logo;
    private View gradientOverlay;
    private View logoHolder;
    private TextView name;
    private TextView button;
    private ConstraintLayout buttonBig;
    private TextView buttonBigTitle;
    private ImageView icon;
    private TextView onAirTitle;
    private TextView onAirInterval;
    private PlayButtonStream playIcon;
    private Stream liveStream;
    private TextView onAirLiveNow;
    private boolean showOnAirData;
    private Subscription liveScheduleSubscription = null;
    /**
     * 24-hour format used to build the on-air interval text such as "18:00 - 20:00".
     */
    private SimpleDateFormat hourMinuteDateFormat = new SimpleDateFormat("HH:mm");
    private Subscription playerSubscription;
    private View onAirNowLayout;
    private String ctlType;

    public PosterView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                      UIObject payload, UIObject privateParams) {
        super(activity, parent, fragmentManager, payload, privateParams);
        // Read here, before the view exists, because setupViews relies on it to pick which of the
        // three call controls to show.
        ctlType = getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_poster_view, null);

        int defaultButtonHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height);
        int buttonHeight = getUIAttributePixelValue("button_height", defaultButtonHeight);

        int buttonWidth = getUIAttributePixelValue("button_width",
            getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

        gradientOverlay = v.findViewById(R.id.gradientOverlay);

        // Depends on the screen width, so the poster and the center area scale with the device
        // rather than the layout.
        int posterHeight = computePosterHeight();

        center = v.findViewById(R.id.center);
        poster = v.findViewById(R.id.poster);

        // Alpha is between 0 (transparent) to 255 (fully opaque)
        int opacityPercentage = getUIAttributeIntValue("poster_opacity", 40);
        // Maps the percentage onto the 0–255 alpha range with integer arithmetic, e.g. the default
        // 40 gives 255 * 40 / 100 = 102, and 100 gives 255.
        poster.setImageAlpha(255 * opacityPercentage / 100);

        Util.setLayoutParamsHeightPixel(v.findViewById(R.id.bottom), buttonHeight);
        Util.setLayoutParamsHeightPixel(poster, posterHeight);
        Util.setLayoutParamsHeightPixel(center, posterHeight);

        String size = getUIAttributeStringValue("size", "big");

        logo = v.findViewById(R.id.logo);
        logoHolder = v.findViewById(R.id.logo_holder);
        // The logo holder is a square whose side is half the poster height, so it shrinks along
        // with the small and medium sizes.
        Util.setLayoutParamsHeightPixel(logoHolder, posterHeight / 2);
        Util.setLayoutParamsWidthPixel(logoHolder, posterHeight / 2);

        name = v.findViewById(R.id.name);
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

        button = v.findViewById(R.id.button);
        // Starts hidden; setupViews makes it visible only when ctl_type is "button" and the
        // station has a phone number.
        button.setVisibility(View.GONE);
        button.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        button.setMinWidth(buttonWidth);
        button.setMinimumWidth(buttonWidth);
        // Only the height is forced here; width is a minimum, so longer localized text can still
        // widen the button.
        button.getLayoutParams().height = buttonHeight;
        Util.setPosterButtonColors(getContext(), button,
            getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
            getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        buttonBig = v.findViewById(R.id.button_big);
        buttonBigTitle = v.findViewById(R.id.big_ctl_title);
        buttonBigTitle.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        // Hidden until setupViews confirms a phone number and the "button_big" type, which is also
        // the constructor's default.
        buttonBig.setVisibility(View.GONE);
        Util.setPosterButtonColors(getContext(), buttonBig,
            getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
            getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        if ("small".equalsIgnoreCase(size)) {
            // adjust margin to place button half over the poster
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonBig.getLayoutParams();
            // With a negative-free bottom margin of half the button height, the big button
            // straddles the poster's bottom edge instead of sitting below it.
            layoutParams.bottomMargin = buttonHeight / 2;
            buttonBig.setLayoutParams(layoutParams);
        }

        icon = v.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        Util.setPosterButtonColors(getContext(), icon,
            getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
            getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        onAirNowLayout = v.findViewById(R.id.on_air_now);
        // Stored now but acted on only in setupViews, which decides between the on-air mode and
        // the plain poster mode.
        showOnAirData = getUIAttributeBooleanValue("show_on_air_now", false);

        return v;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The station is looked up once and captured by every call-control listener created below.
        final Station station = StationManager.getInstance().getStation(getStationId());
        setupViews(station);
    }

    @Override
    public boolean needExtraBottom() {
        // Extra space below the pager is requested only for the non-small sizes, because the small
        // size overlaps the button onto the poster via its bottom margin.
        return !getUIAttributeStringValue("size", "big").equalsIgnoreCase("small")
            && hasCTLButton();
    }

    @Override
    public void clean() {
        super.clean();

        // The schedule subscription is released first so no further callback touches views that
        // are being torn down.
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
        }

        // Listeners are removed before the fields are nulled so the anonymous listeners, which
        // capture the station, are no longer reachable from the views.
        if (icon != null) {
            icon.setOnClickListener(null);
            icon = null;
        }

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }

        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
            buttonBig = null;
        }
    }

    private void setupViews(final Station station) {
        // May be null when no usable target is configured, in which case the views below receive a
        // null listener and are not clickable for navigation.
        View.OnClickListener targetOnCLickListener = createTargetOnCLickListener();

        if (showOnAirData) {
            onAirNowLayout.setVisibility(View.VISIBLE);
            // These on-air views are looked up only in this mode; in the other mode they stay
            // null, which is safe because only the on-air subscriptions use them.
            onAirTitle = view.findViewById(R.id.on_air_title);
            onAirLiveNow = view.findViewById(R.id.on_air_live_now);
            onAirLiveNow.setText(StringsManager.getInstance().getString(R.string.an_live_now));
            onAirInterval = view.findViewById(R.id.on_air_interval);
            playIcon = view.findViewById(R.id.on_air_play_icon);
            playIcon.setColor(getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            playIcon.setBgColor(getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)));
            boolean hideScheduleButton = getUIAttributeBooleanValue("hide_schedule_button", false);
            ImageView onAirSchedule = view.findViewById(R.id.on_air_schedule);

            if (hideScheduleButton) {
                onAirSchedule.setVisibility(View.GONE);
            } else {
                onAirSchedule.setOnClickListener(targetOnCLickListener);
            }

            // Must run before subscribeToPlayer, since the player filter compares events against
            // the liveStream this call assigns.
            detectLiveStream(view);
            subscribeToPlayer();
            gradientOverlay.setVisibility(View.VISIBLE);
        } else {
            // Without the on-air schedule nothing else will load an image, so the poster is filled
            // immediately from the stream or station images.
            updatePoster();
            gradientOverlay.setVisibility(View.GONE);
            // In plain mode the whole card opens the target, whereas in on-air mode the card
            // toggles playback and only the schedule icon opens the target.
            view.setOnClickListener(targetOnCLickListener);
        }

        String imageForLogo = null;
        if (station.getImages() != null) {
            // Prefers the dedicated logo and falls back to the poster image, so a station with
            // only a poster still gets a logo.
            imageForLogo = station.getImages().getLogo() == null ? station.getImages().getPoster() : station.getImages().getLogo();
        }

        if (imageForLogo != null && getUIAttributeBooleanValue("show_logo", false)) {
            logoHolder.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(imageForLogo)).into(logo);
        } else {
            logoHolder.setVisibility(View.GONE);
        }

        // A call control appears only when the station has a non-empty phone number and the type
        // is not "none"; each branch below is exclusive because ctlType holds a single value.
        if (!StringUtil.isStringEmpty(CTLManager.getInstance().getPhone(station.getId()))
            && !ctlType.equals(CTL_TYPE_NONE)) {
            if (ctlType.equals(CTL_TYPE_BUTTON)) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station, null);
                    }
                });

                button.setVisibility(View.VISIBLE);
            }

            if (ctlType.equals(CTL_TYPE_BUTTON_BIG)) {
                buttonBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station, null);
                    }
                });

                buttonBig.setVisibility(View.VISIBLE);
                // The taller on-air strip height is applied only with the big button, leaving the
                // layout's own height for the other types.
                onAirNowLayout.getLayoutParams().height = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.an_air_now_height_big);
            }

            if (ctlType.equals(CTL_TYPE_ICON)) {
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station, null);
                    }
                });
                icon.setVisibility(View.VISIBLE);
            }
        }

        // Name is hidden by default; show_name must be set explicitly for the station name to
        // appear.
        if (getUIAttributeBooleanValue("show_name", false)) {
            name.setText(station.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the navigation listener from the "target" attribute, or returns null when the target
     * is missing or has no typename.
     */
    private View.OnClickListener createTargetOnCLickListener() {
        final UIObject target = getUIAttributeUIObjectValue("target", null);
        View.OnClickListener targetOnCLickListener = null;

        if (target != null && target.getAttribute("typename") != null) {

            UIAttribute newTitle = new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_schedule));
            // The target's private params are modified in place so the opened view is titled with
            // the schedule string; each call adds the attribute again.
            target.getPrivateParams().addAttribute(newTitle);

            targetOnCLickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(target);
                }
            };
        }

        return targetOnCLickListener;
    }

    /**
     * Resolves the station's live stream and keeps the poster and on-air text in step with live
     * schedule events.
     */
    private void detectLiveStream(final View view) {
        liveStream = ChannelsManager.getInstance().getLiveStream(getStationId());

        liveScheduleSubscription = StationScheduleManager.getInstance()
            .subscribeToLiveSchedule(new Action1<LiveScheduleEvent>() {
                @Override
                public void call(LiveScheduleEvent liveScheduleEvent) {
                    updateScheduleTable(liveScheduleEvent.getProgramSchedule());
                }
            });

        // The listener captures the stream resolved here; if the live stream changes later, a tap
        // still acts on this one.
        view.setOnClickListener(streamOnClickListener(liveStream));
    }

    /**
     * A schedule entry's own image wins; without a schedule or an image the poster falls back to
     * the stream and station images.
     */
    private void updatePosterForProgramSchedule(ProgramSchedule programSchedule) {
        if (programSchedule != null && programSchedule.getImageURL() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(programSchedule.getImageURL())).into(poster);
        } else {
            updatePoster();
        }
    }

    /**
     * Tries the live stream image, then its channel image, then the station poster; if none exists
     * the poster keeps whatever it already shows.
     */
    private void updatePoster() {
        if (liveStream != null) {
            if (liveStream.getImage() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getImage())).into(poster);
            } else if (liveStream.getChannel().getImage() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getChannel().getImage())).into(poster);
            } else {
                if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
                    GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
                }
            }
        } else {
            if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
            }
        }
    }

    /**
     * Only events whose entry id equals the live stream's id reach the play icon, so playback of
     * other entries leaves it unchanged.
     */
    private void subscribeToPlayer() {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent entryEvent) {
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null && matchingEventForEntry(entryEvent, liveStream)) {
                    setPlayStateForEntry(entryEvent.getState());
                }
            }
        });
    }

    /**
     * Returns false when there is no live stream, so a station without one never updates the play
     * icon.
     */
    private boolean matchingEventForEntry(EntryEvent entryEvent, Stream stream) {
        return entryEvent != null && entryEvent.getEntry() != null && stream != null
            && entryEvent.getEntry().getId().equals(stream.getId());
    }

    private void setPlayStateForEntry(final EntryEvent.State state) {
        // View.post runs the update on the UI thread, which lets player events arrive from any
        // thread.
        playIcon.post(new Runnable() {
            @Override
            public void run() {
                // STARTED maps to PLAYING and PREPARING to LOADING; every other state, including
                // errors or stops, shows PAUSED.
                switch (state) {
                    case STARTED:
                        playIcon.setState(PlayButtonStream.State.PLAYING);
                        break;

                    case PREPARING:
                        playIcon.setState(PlayButtonStream.State.LOADING);
                        break;

                    default:
                        playIcon.setState(PlayButtonStream.State.PAUSED);
                        break;
                }
            }
        });
    }

    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A station without a live stream gets a listener that does nothing.
                if (stream == null) {
                    return;
                }
                // Read before any call is placed so the toggle below reflects the player state at
                // the moment of the tap.
                EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

                if (stream.getType() == Stream.TypeEnum.CTL) {

                    // A call-to-listen stream dials its own URL when it has one, otherwise the
                    // station's phone number.
                    String url = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());

                    CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), url,
                        StringsManager.getInstance().getString(R.string.an_ctl_description)
                            + " " + StringsManager.getInstance().getString(R.string.an_ctl_listen_warning), stream);
                }

                // Toggles: if the last event is this stream in the STARTED state the tap pauses
                // it, and otherwise, including when nothing has played yet, it starts playback.
                if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getId() != null
                    && lastEvent.getEntry().getId().equals(stream.getId())
                    && lastEvent.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().triggerPlay(stream);
                }
            }
        };
    }

    /**
     * Updates the poster first, then the title and interval; a null schedule falls back to a
     * name-only title with the interval hidden.
     */
    private void updateScheduleTable(ProgramSchedule programSchedule) {
        updatePosterForProgramSchedule(programSchedule);

        if (programSchedule != null) {
            onAirTitle.setText(programSchedule.getShowTitle());
            onAirInterval.setVisibility(View.VISIBLE);
            onAirInterval.setText(String.format("%s - %s",
                hourMinuteDateFormat.format(programSchedule.getStartTime()),
                hourMinuteDateFormat.format(programSchedule.getEndTime())));
        } else {
            String stationName = getStation().getName();
            String streamName = liveStream != null ? liveStream.getName() : null;
            String defaultText;

            // A stream name is used only when it is non-empty and not the generic "live", e.g. a
            // stream named "Live" shows the station name instead.
            if (!TextUtils.isEmpty(streamName) && !streamName.equalsIgnoreCase("live")) {
                defaultText = streamName;
            } else {
                defaultText = stationName;
            }

            onAirTitle.setText(defaultText);
            onAirInterval.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the poster height as sixteenths of the screen width: big uses 9 (16:9), medium 6 and
     * small 1, so on a 1080 pixel wide screen big gives 9 * 1080 / 16 = 607 and small gives 67.
     */
    private int computePosterHeight() {
        int heightUnits = 9;

        // Any size value other than "small" or "medium" keeps the big ratio.
        switch (getUIAttributeStringValue("size", "big")) {
            case "small":
                heightUnits = 1;
                break;

            case "medium":
                heightUnits = 6;
                break;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return heightUnits * displayMetrics.widthPixels / 16;
    }

    /**
     * Checks the same phone and "none" conditions as setupViews, using the station id instead of
     * the loaded station.
     */
    private boolean hasCTLButton() {
        return !StringUtil.isStringEmpty(CTLManager.getInstance().getPhone(getStationId()))
            && !getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON).equals(CTL_TYPE_NONE);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
