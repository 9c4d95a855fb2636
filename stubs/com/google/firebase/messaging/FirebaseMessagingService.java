// Stand-in for Firebase Cloud Messaging's service, which cannot be had here (see README.md).
// On a device, Play services hands new tokens and messages to it; here a test plays the push server
// by calling onNewToken or onMessageReceived on the service that Robolectric builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
