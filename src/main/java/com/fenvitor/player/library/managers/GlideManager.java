package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;

/**
 * Glide requests for image addresses. A string of digits is taken as a resource id, so a resource
 * can stand where an address is expected (for example the launcher icon as the default logo).
 */
public class GlideManager {
    private static Context context;

    public static void initialize(Context context) {
        GlideManager.context = context.getApplicationContext();
    }

    public static Drawable getLauncherIcon() {
        return ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
    }

    public static GlideRequest<Drawable> getGlide(Context context, String url) {
        return GlideApp.with(context).load(getModel(url));
    }

    /**
     * The fallback is shown when the address is null or fails to load.
     */
    public static GlideRequest<Drawable> getGlide(Context context, String url, Drawable fallback) {
        return getGlide(context, url).fallback(fallback).error(fallback);
    }

    public static GlideRequest<Bitmap> getGlideAsBitmap(Context context, String url) {
        return GlideApp.with(context).asBitmap().load(getModel(url));
    }

    private static Object getModel(String url) {
        return url != null && TextUtils.isDigitsOnly(url) && !url.isEmpty() ? Integer.valueOf(url) : url;
    }
}
