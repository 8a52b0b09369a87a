/*
 * A round play control that shows exactly one of three child views at a time: a static image when
 * paused, an animated indicator when playing, or an indeterminate progress bar when loading. Every
 * constructor inflates the same layout into this FrameLayout and then puts the button in the
 * PAUSED state. setColor tints all three children, while setBgColor recolours only the container's
 * background. onMeasure rescales the children's margins from the measured height, so the inset
 * keeps the same proportion to the button whatever its size.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

/**
 * View that shows a button for start, stop and loading data of a stream.
 */
public class PlayButtonStream extends FrameLayout {

    public enum State {PLAYING, LOADING, PAUSED}

    private ImageView imageView;
    private PlayAnimationView playAnimationView;
    private ProgressBar loadingView;

    public PlayButtonStream(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can reach them; setState and setColor rely on these fields
        // being set here first.
        LayoutInflater.from(context).inflate(R.layout.an_play_button_stream, this, true);
        imageView = (ImageView) findViewById(R.id.image);
        playAnimationView = (PlayAnimationView) findViewById(R.id.play_animation);
        playAnimationView.setVisibility(GONE);
        // White is the tint until setColor is called; on the progress drawable, MULTIPLY with
        // opaque white leaves its own colours unchanged.
        playAnimationView.setColor(Color.WHITE);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Starting as PAUSED hides the animation and the progress bar and shows only the image.
        setState(State.PAUSED);
    }

    /**
     * Sets the visual state of the button
     *
     * @param state loading, playing and paused states are supported.
     */
    public void setState(State state) {
        // Only PLAYING starts the animation; the other two states stop it, so it does not keep
        // running while hidden. Passing a null state throws a NullPointerException from the
        // switch.
        switch (state) {
            case LOADING:
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
                break;
            case PAUSED:
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                break;
            case PLAYING:
                playAnimationView.setVisibility(VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(GONE);
                break;
        }
    }

    /**
     * The margin is the height times an_padding_half divided by an_play_button_stream_size. For
     * example, with those dimensions at 8px and 48px and a height of 96px, the margin is 96 * 8 /
     * 48 = 16px. Multiplying before dividing keeps integer truncation to a single step.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size taken from the height
        int contentHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Adapt margins
        int margin = contentHeight * getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) / getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);
        ((LayoutParams) playAnimationView.getLayoutParams()).setMargins(margin, margin, margin, margin);
        ((LayoutParams) loadingView.getLayoutParams()).setMargins(margin, margin, margin, margin);
        ((LayoutParams) imageView.getLayoutParams()).setMargins(margin, margin, margin, margin);
        // The margins are set before super.onMeasure, so the children are measured with the new
        // insets in the same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColor(int color) {
        imageView.setColorFilter(color);
        playAnimationView.setColor(color);
        loadingView.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Unlike setColor, which tints the children, this changes only the fill of the container
     * behind them.
     */
    public void setBgColor(int color) {
        // The background of R.id.layout must be a GradientDrawable, or this cast throws. It is
        // mutated so that buttons inflated from the same layout keep their own colours.
        GradientDrawable drawable = ((GradientDrawable) findViewById(R.id.layout).getBackground().mutate());
        drawable.setColor(color);
    }
}
