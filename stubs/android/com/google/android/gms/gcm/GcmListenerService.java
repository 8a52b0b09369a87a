/**
 * Stand-in for GCM's GcmListenerService (com.google.android.gms.gcm), which no registry here
 * serves. A host hands it a push message by starting the service with an Intent whose extras are
 * the message data (the sender under the "from" extra); it is passed on to onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
