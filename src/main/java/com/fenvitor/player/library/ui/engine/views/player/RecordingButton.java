/*
 * Text view that follows RecordingsManager's recording status only while attached to a window:
 * attaching subscribes on the main thread, and detaching unsubscribes. Each status either hides
 * the button or shows the recording label with the elapsed time.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows a running personal recording and its length, as RecordingsManager reports it; hidden
 * while nothing is recorded.
 */
public class RecordingButton extends AppCompatTextView {

    private FragmentManager fragmentManager;
    private Subscription statusSubscription;

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until a status other than STOP arrives.
        setVisibility(GONE);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach makes a fresh subscription, so a view that is attached again resumes
        // updating.
        statusSubscription = RecordingsManager.getInstance().getRecordingStatusObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                        // formatElapsedTime takes seconds, so progress is read as seconds: 75
                        // becomes "01:15".
                        setText(StringsManager.getInstance().getString(R.string.an_recording) + " "
                                + DateUtils.formatElapsedTime(status.progress));
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Assumes onAttachedToWindow ran first, which set the subscription.
        statusSubscription.unsubscribe();
        super.onDetachedFromWindow();
    }
}
