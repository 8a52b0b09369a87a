package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscription;

/**
 * Holds the code for palette and color management of the player.
 */
public class PlayerViewColorUtil {
    static final String TAG = "PlayerViewColorUtil";

    /**
     * Opaque black; used as the default background color and, at 20 opacity, as the overlay tint
     * over the blurred image.
     */
    private static final int DEFAULT_BLUR_OVERLAY = 0xff000000;
    /**
     * Opaque white; the UI tint applied before any palette color is known.
     */
    private static final int DEFAULT_UI_COLOR = 0xffffffff;

    PlayerView playerView;
    private String source;
    private int backgroundColor;
    private boolean hideBackgroundImage;
    private Drawable iconBlur;
    // optional colors if we use player text color etc from palete defaults are used if not
    private Integer playerTextColor;
    private Integer stationPosterMiniOverlayColor;
    private int logoSize;
    private Subscription liveScheduleSubscription;

    boolean smartColors;

    // default is the station logo (or app icon) but can be overridden with the logo attribute
    private String defaultLogo;
    private ImageView blurringView;
    View blurringOverlay;
    // small logo used in miniplayer
    private ImageView stationPosterMini;
    private View stationPosterMiniOverlay;
    private ImageView shareButton;
    private ImageView miniButtonExpand;
    private TextView homeLabel;
    private TextView advertisementLabel;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView playBtn;
    private ImageView callToListenBtn;

    // alarm & sleep
    private ImageView alarmIcon;
    private ImageView sleepTimerInactive;
    // recording button
    private RecordingButton recordingButton;
    // the text color or white
    private int textColor;

    private TextView streamName;
    private TextView channelName;

    private TextView bottomStreamName;
    private TextView bottomChannelName;
    private TextView elapsedTime;
    private TextView remainingTime;
    private SeekBarCompat videoProgress;

    private ImageView miniPlayBtn;
    private ImageView streamListBtn;

    // cached player status bar color we use to restore color when player expands
    Integer statusBarColor = null;

    PlayerViewColorUtil(PlayerView pv) {
        this.playerView = pv;
        View view = playerView.getView();
        logoSize = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);

        // The palette pass in loadLogo runs only while this is null.
        playerTextColor = playerView.getUIAttributeColorValue("player_text_color");
        textColor = playerView.getColorUIAttribute("text_color", DEFAULT_UI_COLOR);
        stationPosterMiniOverlayColor = playerView.getColorUIAttribute("miniplayer_cta_overlay", 0);
        smartColors = playerView.getUIAttributeBooleanValue("smart_colors", false);
        // get all the necessary views
        blurringView = view.findViewById(R.id.blurring_view);
        blurringOverlay = view.findViewById(R.id.blurring_overlay);
        shareButton = view.findViewById(R.id.share_button);
        miniButtonExpand = view.findViewById(R.id.mini_button_expand);
        homeLabel = playerView.getView().findViewById(R.id.home_label);
        advertisementLabel = playerView.getView().findViewById(R.id.ads_label);
        // controller
        prevBtn = view.findViewById(R.id.prev_button);
        playBtn = view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button);
        callToListenBtn = view.findViewById(R.id.call_to_listen_button);
        // stream selection
        streamListBtn = view.findViewById(R.id.stream_list_button);
        streamName = view.findViewById(R.id.player_stream_name);
        channelName = view.findViewById(R.id.player_station_name);

        // bottom data
        bottomStreamName = view.findViewById(R.id.stream_name);
        bottomChannelName = view.findViewById(R.id.channel_name);
        elapsedTime = view.findViewById(R.id.elapsed_time);
        remainingTime = view.findViewById(R.id.remaining_time);
        videoProgress = view.findViewById(R.id.video_progress);
        // mini player
        miniPlayBtn = view.findViewById(R.id.mini_button_play); // mini play button
        recordingButton = view.findViewById(R.id.recording_button);
        stationPosterMiniOverlay = view.findViewById(R.id.station_poster_mini_overlay);
        recordingButton.setFragmentManager(playerView.getFragmentManager());
        stationPosterMini = view.findViewById(R.id.station_poster_mini);
        // alarm
        alarmIcon = view.findViewById(R.id.alarm_time_icon);
        sleepTimerInactive = view.findViewById(R.id.sleep_timer_inactive);
        // apply uiColor that will set most
        setUiColor(playerView.getColorUIAttribute("player_text_color", DEFAULT_UI_COLOR));
        // texts & labels
        homeLabel.setText(StringsManager.getInstance().getString(R.string.an_home));
        advertisementLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        advertisementLabel.setTextColor(textColor);
        advertisementLabel.setAlpha(0.5f);

        // Order of precedence: the logo attribute, then a non-empty station logo, then the
        // launcher icon resource id written as text.
        defaultLogo = R.mipmap.ic_launcher + "";
        if (playerView.getUIAttribute("logo") != null) {
            this.defaultLogo = playerView.getUIAttributeStringValue("logo");
        } else if (playerView.getStation().getImages() != null && playerView.getStation().getImages().getLogo() != null && !playerView.getStation().getImages().getLogo().isEmpty()) {
            this.defaultLogo = playerView.getStation().getImages().getLogo();
        }

        backgroundColor = playerView.getColorUIAttribute("background", DEFAULT_BLUR_OVERLAY);

        hideBackgroundImage = playerView.getUIAttributeBooleanValue("hide_background_image", false);
        /* mini player color, if set we apply it to the background, else we keep
         default which inherits app theme colors */
        Integer miniPlayerColor = playerView.getUIAttributeColorValue("miniplayer_color");

        if (miniPlayerColor != null) {
            playerView.getView().findViewById(R.id.mini_player_bg).setBackgroundColor(miniPlayerColor);
        }

        // Every live schedule event reloads the images: the program image when it has one,
        // otherwise the default logo. The subscription stays active until clean().
        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule(event -> {
            ProgramSchedule programSchedule = event.getProgramSchedule();
            if (programSchedule != null && programSchedule.getImageURL() != null) {
                loadLogo(event.getProgramSchedule().getImageURL());
            } else {
                loadLogo(defaultLogo);
            }
        });


    }

    /**
     * Loads the image as blurred background, mini player poster and player poster.
     * @param imgSrc image source
     */
    void loadLogo(String imgSrc) {
        // Encoded before the comparison with source, so source always holds the encoded form.
        imgSrc = Util.getEncodedUrl(imgSrc);

        // The overlay, background and mini poster overlay are reset on every call, whether or not
        // the image changes.
        blurringOverlay.setBackgroundColor(Util.getColorWithOpacity(DEFAULT_BLUR_OVERLAY, 20));
        blurringView.setBackgroundColor(backgroundColor);
        stationPosterMiniOverlay.setBackgroundColor(stationPosterMiniOverlayColor);

        setUiColor(playerTextColor != null ? playerTextColor : DEFAULT_UI_COLOR);

        // Built once from the launcher icon, blurred at logoSize by logoSize, and reused as the
        // fallback for every later background load.
        if (iconBlur == null) {
            BlurTransformation blurTransformation = new BlurTransformation();
            Bitmap icon = ((BitmapDrawable)(GlideManager.getLauncherIcon())).getBitmap();
            Resource<Bitmap> resource = new BitmapResource(icon, Glide.get(playerView.getContext()).getBitmapPool());
            Resource<Bitmap> blurResource = blurTransformation.transform(playerView.getContext(),resource,logoSize, logoSize);
            Bitmap bitmap = blurResource.get();
            // convert bitmap to drawable for fallback
            iconBlur  = new BitmapDrawable(playerView.getContext().getResources(), bitmap);
        }

        // Same source, ignoring case, skips reloading the background and posters. A null source
        // also skips them.
        if (imgSrc != null && !imgSrc.equalsIgnoreCase(source)) {

            if (!hideBackgroundImage) {
                // we use self launcher icon but blurred as fallback
                GlideRequest<Drawable> glide = GlideManager.getGlide(playerView.getContext(), imgSrc, iconBlur);
                // load blur background
                // The blurred image goes into the background view. The blurred launcher icon is
                // shown if loading fails.
                glide.apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(blurringView);

            }
            // load miniplayer station poster
            GlideManager.getGlide(playerView.getContext(), imgSrc, GlideManager.getLauncherIcon()).override(logoSize/4, logoSize/4).into(stationPosterMini);
            playerView.showPoster(imgSrc);
            // update local used logo
            source = imgSrc;
        }

        // palette reads colors so we need a bitmap
        if (playerTextColor == null) {
            // Runs on every call, even when the source is unchanged. The palette is read from a
            // 256 by 256 center crop once it has loaded.
            GlideManager.getGlideAsBitmap(playerView.getContext(), imgSrc).centerCrop().into(new SimpleTarget<Bitmap>(256, 256) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The player may have been cleaned (another station loaded) while this loaded.
                    if (playerView == null) return;
                    Palette palette = Palette.from(resource).generate();

                    // Only with smart_colors does the palette recolor the UI. Swatches are tried
                    // vibrant first, then light and dark vibrant, then light muted, dark muted and
                    // muted. Falls back to white if none exists.
                    if(smartColors){
                        // Get the "vibrant" color swatch based on the bitmap
                        Palette.Swatch swatch = getFirstPossibleValue(
                                palette.getVibrantSwatch(), palette.getLightVibrantSwatch(), palette.getDarkVibrantSwatch(),
                                palette.getLightMutedSwatch(), palette.getDarkMutedSwatch(), palette.getMutedSwatch()
                        );
                        if (swatch != null) {
                            setUiColor(swatch.getRgb());
                        } else {
                            setUiColor(Color.WHITE);
                        }
                    }

                    // set the status bar on android 5+ to reflect main UI color
                    int mainUIPaletteColor = ContextCompat.getColor(playerView.getContext(), R.color.an_brand_color);
                    // The muted swatch wins over the brand color when present.
                    if(palette.getMutedSwatch() != null) {
                        mainUIPaletteColor = palette.getMutedSwatch().getRgb();
                    }
                    // Only cached here; it reaches the status bar when onPanelOpened runs.
                    statusBarColor = mainUIPaletteColor;
                }
            });
        }
    }

    /**
     * Find the first defined item inside the passed palette swatches
     * Used to grab a valid UI item from the swatch
     * @return the first non-null swatch, or null
     */
    final Palette.Swatch getFirstPossibleValue(Palette.Swatch... swatches) {
        Palette.Swatch swatch = null;

        // The loop condition stops at the first non-null entry. With no arguments, or only nulls,
        // the result is null.
        for(int i=0; swatch == null && i < swatches.length; i++) {
            swatch = swatches[i];
        }

        return swatch;
    }

    /**
     * We use a composite mechanism for player and engage the colors of UI from palette or colors in general
     * so this is a big method that will set most UI items to colors detected or set
     */
    final void setUiColor(int uiColor) {
        shareButton.setColorFilter(uiColor);
        miniButtonExpand.setColorFilter(uiColor);
        homeLabel.setTextColor(uiColor);
        playBtn.setColorFilter(uiColor);
        nextBtn.setColorFilter(uiColor);
        prevBtn.setColorFilter(uiColor);
        callToListenBtn.setColorFilter(uiColor);
        streamListBtn.setColorFilter(uiColor);
        channelName.setTextColor(uiColor);
        streamName.setTextColor(uiColor);
        bottomChannelName.setTextColor(uiColor);
        bottomStreamName.setTextColor(uiColor);
        elapsedTime.setTextColor(uiColor);
        remainingTime.setTextColor(uiColor);
        alarmIcon.setColorFilter(uiColor);
        sleepTimerInactive.setColorFilter(uiColor);
        // SRC_ATOP tints only the drawn pixels of the thumb and progress, keeping their shape and
        // transparency.
        videoProgress.getThumb().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        videoProgress.getProgressDrawable().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        // The mini play button is tinted only when miniplayer_hide_icon is true.
        if (playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false)) {
            miniPlayBtn.setColorFilter(uiColor);
        }
        recordingButton.setTextColor(uiColor);
    }

    /**
     * Show stream picture
     */
    void showStream(Stream stream) {
        // Live streams follow the current program image, the same rule as the live schedule
        // subscription. Other streams use the stream image, then the channel image, then the
        // default logo.
        if (stream.getLive()) {
            ProgramSchedule programSchedule = StationScheduleManager.getInstance().getCurrentProgramSchedule();

            if (programSchedule != null && programSchedule.getImageURL() != null) {
                loadLogo(programSchedule.getImageURL());
            } else {
                loadLogo(defaultLogo);
            }
        } else {
            // 1st if we have stream logo we use it
            if (stream.getImage() != null && !stream.getImage().isEmpty()) {
                loadLogo(stream.getImage());
            } else if (stream.getChannel().getImage() != null && !stream.getChannel().getImage().isEmpty()) {
                // else use channel logo
                loadLogo(stream.getChannel().getImage());
            } else {
                // if none from above is set we use station logo set in constructor
                loadLogo(defaultLogo);
            }
        }
    }

    public void clean() {
        // After this, the other methods here dereference a null playerView, so none may be called.
        playerView = null;
        // Stops live schedule events from calling loadLogo.
        if(liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    void onPanelOpened() {
        // Stays null until a palette pass has finished, so opening before that leaves the status
        // bar unchanged.
        if (statusBarColor != null)
            Util.setStatusBarColor(playerView.getContext(), statusBarColor);
    }

    String getDefaultLogo() {
        return defaultLogo;
    }
}
