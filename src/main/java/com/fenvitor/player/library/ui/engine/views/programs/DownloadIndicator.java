/*
 * Shows a stream's download state as one of several overlapping icons and lets the user start,
 * cancel or delete a download. setStream sets the starting state from RecordingsManager and wires
 * the click handlers. setDownloadIndicatorState is the one place that switches which icons are
 * visible and drives the progress bar and shimmer. Deleting goes through a popup menu and then a
 * DownloadDialog, which needs setFragmentManager to have been called first; the dialog is given a
 * reference to this view.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.utils.SquareRelativeLayout;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Acts as the listener for the popup menu opened from the delete icon.
 */
public class DownloadIndicator extends SquareRelativeLayout implements PopupMenu.OnMenuItemClickListener {

    private ImageView deleted;
    private ImageView download;
    private ImageView shimmerImage;
    private View download_progress_view;
    private ImageView successDownload;
    private ShimmerFrameLayout shimmerView;
    private Stream stream;
    private FragmentManager fragmentManager;
    /**
     * Stored so the progress bar can be tinted in the DOWNLOADING state; call setColor before
     * state updates, or the tint is 0.
     */
    private int color;

    public DownloadIndicator(Context context) {
        super(context);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this. The layout is inflated with attachToRoot set to true, so the
     * child ids are found directly on this view.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.an_download_indicator, this, true);

        download = (ImageView) findViewById(R.id.download_btn);
        download_progress_view = findViewById(R.id.download_progress_view);
        deleted = (ImageView) findViewById(R.id.deleted_btn);
        successDownload = (ImageView) findViewById(R.id.downloaded_btn);
        shimmerImage = (ImageView) findViewById(R.id.shimmer_image);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view);
    }

    /**
     * Tints the four icons at once; the progress bar is tinted later, whenever the DOWNLOADING
     * state is applied.
     */
    public void setColor(int color) {
        this.color = color;
        ImageViewCompat.setImageTintList(download, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(deleted, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(shimmerImage, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(successDownload, ColorStateList.valueOf(color));
    }

    /**
     * Each call replaces the earlier click listeners. The listeners read the stream field when
     * they fire, so a later setStream redirects them to the new stream.
     */
    public void setStream(Stream item) {
        this.stream = item;
        if (RecordingsManager.getInstance().isDownloaded(item)) {// check if this stream is downloaded
            // set downloaded state
            setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.DOWNLOADED));
        } else {
            // otherwise set not downloaded state
            setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
        }

        deleted.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), view, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
            popupMenu.setOnMenuItemClickListener(DownloadIndicator.this);
            popupMenu.getMenuInflater().inflate(R.menu.stream_downloaded, popupMenu.getMenu());
            popupMenu.show();
        });

        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DOWNLOADING state is shown before startDownload is called, so the icon
                // changes as soon as it is tapped.
                DownloadIndicator.this.setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.DOWNLOADING));
                AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.list);
                RecordingsManager.getInstance().startDownload(stream);
            }
        });


        download_progress_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the progress view cancels: the row returns to NOT_DOWNLOADED, and then
                // stopDownload is called.
                DownloadIndicator.this.setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
                RecordingsManager.getInstance().stopDownload(stream);
            }
        });

    }

    /**
     * Every case sets all four icon visibilities, so no icon from the previous state stays
     * visible. Only DOWNLOADING starts the shimmer.
     */
    public void setDownloadIndicatorState(RecordingStatus status) {
        switch (status.status) {
            case DOWNLOADED:
                download_progress_view.setVisibility(GONE);
                download.setVisibility(GONE);
                deleted.setVisibility(VISIBLE);
                successDownload.setVisibility(GONE);
                break;
            case NOT_DOWNLOADED:
                download_progress_view.setVisibility(GONE);
                download.setVisibility(VISIBLE);
                deleted.setVisibility(GONE);
                successDownload.setVisibility(GONE);

                break;
            case DOWNLOADING:
                download_progress_view.setVisibility(VISIBLE);
                download.setVisibility(GONE);
                deleted.setVisibility(GONE);
                successDownload.setVisibility(GONE);
                shimmerView.startShimmer();
                // The progress bar is looked up on every DOWNLOADING update rather than stored in
                // a field.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);

                progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                if (status != null) {
                    progressBar.setProgress(status.progress);
                    // At 99 or above, the success icon replaces the progress view; for example, 99
                    // and 100 show success, while 98 keeps the bar visible.
                    if (status.progress >= 99) {
                        successDownload.setVisibility(VISIBLE);
                        download_progress_view.setVisibility(GONE);
                    }
                }
                break;
        }
    }

    /**
     * The icon is reset to not downloaded first, then the stored file is deleted through
     * RecordingsManager.
     */
    public void removeDownloadedStream() {
        // set not downloaded state
        setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
        // remove this stream from memory
        RecordingsManager.getInstance().deleteFile(stream);

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.delete_item) {

            //  show dialog
            if (fragmentManager != null) {
                DownloadDialog downloadDialog = new DownloadDialog();
                downloadDialog.setDownloadIndicator(this);
                downloadDialog.show(fragmentManager, "download_dialog");
            }
        }
        return false;
    }
}
