package com.fenvitor.player.library.host;

import android.provider.Settings;

import com.fenvitor.player.library.PlayerApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part around the app under Robolectric: a device has an ANDROID_ID, and this one has no
 * Play Services (the advertising-id service can't be bound). Then the app starts as it does on a device.
 */
public class HostApplication extends PlayerApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
