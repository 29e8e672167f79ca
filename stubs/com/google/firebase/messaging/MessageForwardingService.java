// Stand-in for the Firebase Unity SDK's com.google.firebase.messaging.MessageForwardingService
// (served by no registry): a Service that takes the forwarded push intent and logs it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MessageForwardingService", "forwarded: " + intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
