package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Shares a stream with other apps through the Android share sheet. Needs initialize(Context)
 * at start-up.
 */
public class ShareManager {

    private static ShareManager instance;
    private Context context;

    private ShareManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new ShareManager(context);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Sends the stream's name and url as plain text.
     */
    public void shareStream(Stream stream) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, stream.getName());
        intent.putExtra(Intent.EXTRA_TEXT, stream.getName() + "\n" + stream.getUrl());
        Intent chooser = Intent.createChooser(intent, stream.getName());
        // Started from the application context, so it needs its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
