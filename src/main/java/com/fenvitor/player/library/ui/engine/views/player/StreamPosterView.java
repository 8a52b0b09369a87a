/*
 * Shows a stream's logo in a square rounded card whose side follows the height of the component's
 * view. The constructor picks a default logo from the "logo" UI attribute, else the station's logo
 * image, else the launcher icon resource id as a string, and reads the corner radius. generateView
 * inflates the card, and onViewCreated adds a layout listener that resizes the card and reloads
 * the current logo at the new size. showPoster loads a logo through Glide unless it is already the
 * current source. clean removes the listener, and onScaleProgress maps the floating container's
 * scale progress to card elevation.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;

/**
 * Station logo.
 */
public class StreamPosterView extends UIComponent implements FloatingContainer.OnChangeListener {
    public static final String TYPENAME = "stream_poster_view";
    private ImageView stationPoster;
    private CardView stationPosterHolder;

    private View.OnLayoutChangeListener viewOnLayoutChangeListener;

    /**
     * Pixel size Glide is asked to fit the logo into; starts at 512 and is replaced by poster
     * heights above 100.
     */
    private int logoSize = 512;
    /**
     * Raw URL last loaded; null until the first showPoster, so layout changes before that resize
     * the card but load nothing.
     */
    private String source = null;
    private String defaultLogo = "" + R.mipmap.ic_launcher;

    private int imageCornerRadius;

    public StreamPosterView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);

        if (getUIAttribute("logo") != null) {
            defaultLogo = getUIAttributeStringValue("logo");
        } else if (getStation().getImages() != null
                && getStation().getImages().getLogo() != null
                && !getStation().getImages().getLogo().isEmpty()) {
            defaultLogo = getStation().getImages().getLogo();
        }

        // Corner radius in pixels from "image_corner_radius", defaulting to the
        // an_player_poster_radius dimension.
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", activity.getResources().getDimensionPixelSize(R.dimen.an_player_poster_radius));
    }

    @Override
    protected View generateView() {
        View posterView = getLayoutInflater().inflate(R.layout.an_player_poster_view, null);

        stationPosterHolder = (CardView) posterView.findViewById(R.id.station_poster_holder);
        stationPosterHolder.setRadius(imageCornerRadius);
        stationPoster = (ImageView) posterView.findViewById(R.id.station_poster);

        return posterView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // listener for dynamic poster size changes
        viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recompute target icon size. Wait for view layout to be finished.
                // Flag triggers recompute if necessary
                // Bigger icons are preferred.

                int additionalMargins = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double) * 2;

                int posterHeight = v.getHeight() - additionalMargins; // more compact

                if (posterHeight > getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size)) {
                    posterHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size); // better size
                }

                // This compares against the last applied height, as heights of 100 or less never
                // become logoSize.
                if (posterHeight != stationPosterHolder.getLayoutParams().height) {

                    log("posterHeight=", posterHeight);

                    LinearLayout.LayoutParams posterLayoutParams = (LinearLayout.LayoutParams) stationPosterHolder.getLayoutParams();
                    posterLayoutParams.height = posterHeight;
                    posterLayoutParams.width = posterHeight; // square

                    if (posterHeight > 100) { // let bottom noise pass the logSize
                        logoSize = posterHeight;
                    }

                    // reload logo, regenerate hash
                    if (source != null) {
                        // Clearing source first keeps loadLogo's equality check from skipping the
                        // same URL, so the logo reloads at the new logoSize.
                        String tmpSource = source;
                        source = null;
                        loadLogo(tmpSource);
                    }

                    // This triggers another layout change. It settles once posterHeight equals
                    // the applied height.
                    stationPosterHolder.requestLayout();
                }
            }
        };

        // The listener watches the whole component view, not the card, so the card's requestLayout
        // can fire it again.
        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
    }

    @Override
    public void clean() {
        if (view != null) {
            // The layout listener is also set to null, so a second clean skips removing it again.
            view.findViewById(R.id.stream_list_button).setOnClickListener(null);

            if (viewOnLayoutChangeListener != null) {
                view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
                viewOnLayoutChangeListener = null;
            }
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void loadLogo(String logoUrl) {
        // logoUrl must be non-null because equals is called on it. Repeating the same URL
        // does nothing.
        if (!logoUrl.equals(source)) {
            log("loadLogo", logoSize, logoUrl);
            source = logoUrl;

            // source keeps the unencoded URL for comparisons; only Glide gets the encoded form.
            logoUrl = Util.getEncodedUrl(logoUrl);

            // load logoSize poster
            try {
                GlideManager.getGlide(getContext(), logoUrl, GlideManager.getLauncherIcon())
                        .override(logoSize, logoSize)
                        .into(stationPoster);
            } catch (IllegalArgumentException e) {
                // On this exception the load is only printed and skipped, but source is already
                // set, so the same URL is not retried until a layout change clears source.
                e.printStackTrace();
            }
        }
    }

    public void showPoster(String posterUrl){
        loadLogo(posterUrl);
    }

    @Override
    protected String getDefaultHeight() {
        // Default height fills the whole parent height.
        return "100%";
    }

    @Override
    public int getContentWidth() {
        // Wraps its content, since the card sets its own square size.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onScaleProgress(float progress) {
        // progress 0 gives elevation 0.2 and progress 1 gives 1.0, linearly in between.
        float elevation = (float) (0.2f + progress * 0.8);
        stationPosterHolder.setCardElevation(elevation);
    }

    @Override
    public void onScaleView(float v) {

    }

    @Override
    public void onStateChanged(FloatingContainer.FloatingState floatingState) {

    }

    @Override
    public void onDisplay() {

    }

    @Override
    public void onDismiss() {

    }
}
