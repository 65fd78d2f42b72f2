/*
 * Keeps a direct reference to the bound Status service by casting the binder to its LocalBinder,
 * and clears it to null when the connection drops.
 */
package com.mz.circle.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class RestartService implements ServiceConnection {
    public Status biService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        biService = ((Status.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        biService = null;
    }
}
