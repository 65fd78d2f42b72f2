/*
 * Runs as a background service that listens for battery-change broadcasts and keeps one ongoing,
 * non-clearable status-bar notification showing charge percent, health, temperature and voltage.
 * The receiver registered in onCreate reads and normalises the broadcast extras, then records in
 * the default SharedPreferences when the current charge state began, so that record outlives the
 * service. It builds the notification and posts it through a Handler-run Runnable, and each new
 * broadcast first drops any post still queued. Clients in the same process bind through
 * LocalBinder to reach the instance directly, and onDestroy unregisters the receiver and clears
 * the notifications.
 */
package com.mz.circle.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Status extends Service {
    private static final int HEALTH_FAILURE = 6;
    /**
     * Health and plug values read from a broadcast above these maxima are folded into the matching
     * unknown value.
     */
    private static final int HEALTH_MAX = 6;
    private static final int HEALTH_UNKNOWN = 1;
    public static final String KEY_DISABLE_LOCKING = "disable_lock_screen";
    public static final String KEY_LAST_PERCENT = "last_percent";
    public static final String KEY_LAST_PLUGGED = "last_plugged";
    public static final String KEY_LAST_STATUS = "last_status";
    public static final String KEY_LAST_STATUS_CTM = "last_status_cTM";
    public static final String KEY_LAST_STATUS_SINCE = "last_status_since";
    public static final String KEY_PREVIOUS_CHARGE = "previous_charge";
    public static final String KEY_PREVIOUS_HEALTH = "previous_health";
    public static final String KEY_PREVIOUS_TEMP = "previous_temp";
    public static final String KEY_SERVICE_DESIRED = "serviceDesired";
    private static final int NOTIFICATION_PRIMARY = 1;
    private static final int PLUGGED_MAX = 3;
    private static final int PLUGGED_UNKNOWN = 3;
    private static final int PLUGGED_UNPLUGGED = 0;
    private static final int STATUS_UNKNOWN = 1;
    private static final int STATUS_UNPLUGGED = 0;
    private NotificationManager mNotificationManager;
    private Notification mainNotification;
    private PendingIntent mainNotificationIntent;
    private String mainNotificationText;
    private String mainNotificationTitle;
    private Intent mainWindowIntent;
    private int percent;
    /**
     * Loaded in onCreate; the receiver reads it on every broadcast, so it must be set before
     * registration.
     */
    private SharedPreferences settings;
    private int status;
    private final IntentFilter batteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private final Handler mHandler = new Handler();
    /**
     * Uses one fixed id, so each post replaces the previous notification rather than adding
     * another; it then drops any queued copies of itself.
     */
    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            Status.this.mNotificationManager.notify(Status.NOTIFICATION_PRIMARY, Status.this.mainNotification);
            Status.this.mHandler.removeCallbacks(Status.this.mNotify);
        }
    };
    private final IBinder mBinder = new LocalBinder();
    /**
     * Appended as-is to the notification title after the percent.
     */
    String statusStr = "";
    private final BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels a post still queued from an earlier broadcast, so only the newest
            // notification reaches the manager.
            Status.this.mHandler.removeCallbacks(Status.this.mNotify);
            // With the notification preference off, returns before any stored state is touched, so
            // the recorded start of the charge state is not updated while disabled.
            if (!Status.this.settings.getBoolean("notification", true)) {
                return;
            }
            SharedPreferences.Editor settingsEdit = Status.this.settings.edit();
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 50);
                int maximum = intent.getIntExtra("scale", 100);
                Status.this.status = intent.getIntExtra("status", Status.STATUS_UNKNOWN);
                int health = intent.getIntExtra("health", Status.HEALTH_UNKNOWN);
                int plugged = intent.getIntExtra("plugged", Status.PLUGGED_UNKNOWN);
                int temp = intent.getIntExtra("temperature", 0);
                int millivolts = intent.getIntExtra("voltage", 0);
                // Integer division scales the level to a percent: level 37 of scale 50 gives 3700
                // / 50 = 74.
                Status.this.percent = (level * 100) / maximum;
                // An unplugged reading overrides whatever status the broadcast carried.
                if (plugged == Status.PLUGGED_UNPLUGGED) {
                    Status.this.status = Status.STATUS_UNPLUGGED;
                }
                if (health > Status.HEALTH_MAX) {
                    health = Status.HEALTH_UNKNOWN;
                }
                if (plugged > Status.PLUGGED_MAX) {
                    plugged = Status.PLUGGED_UNKNOWN;
                }
                // The -1 and null defaults mark values never stored, and each one forces the reset
                // branch below.
                int last_status = Status.this.settings.getInt(Status.KEY_LAST_STATUS, -1);
                int last_plugged = Status.this.settings.getInt(Status.KEY_LAST_PLUGGED, -1);
                long last_status_cTM = Status.this.settings.getLong(Status.KEY_LAST_STATUS_CTM, -1L);
                int last_percent = Status.this.settings.getInt(Status.KEY_LAST_PERCENT, -1);
                int previous_charge = Status.this.settings.getInt(Status.KEY_PREVIOUS_CHARGE, 100);
                long currentTM = System.currentTimeMillis();
                String last_status_since = Status.this.settings.getString(Status.KEY_LAST_STATUS_SINCE, null);
                // Restarts the record when status or plug source changed, a stored value is
                // missing, or the stored time lies ahead of the clock. It also restarts when an
                // unplugged charge jumped more than 20 points above the previous charge, e.g.
                // previous 40 and now 65 > 60.
                if (last_status != Status.this.status || last_status_cTM == -1 || last_percent == -1 || last_status_cTM > currentTM || last_status_since == null || last_plugged != plugged || (plugged == Status.PLUGGED_UNPLUGGED && Status.this.percent > previous_charge + 20)) {
                    last_status_since = Status.this.formatTime(new Date());
                    settingsEdit.putString(Status.KEY_LAST_STATUS_SINCE, last_status_since);
                    settingsEdit.putLong(Status.KEY_LAST_STATUS_CTM, currentTM);
                    settingsEdit.putInt(Status.KEY_LAST_STATUS, Status.this.status);
                    settingsEdit.putInt(Status.KEY_LAST_PERCENT, Status.this.percent);
                    settingsEdit.putInt(Status.KEY_LAST_PLUGGED, plugged);
                    settingsEdit.putInt(Status.KEY_PREVIOUS_CHARGE, Status.this.percent);
                    settingsEdit.putInt(Status.KEY_PREVIOUS_TEMP, temp);
                    settingsEdit.putInt(Status.KEY_PREVIOUS_HEALTH, health);
                } else if (last_status == Status.this.status && Status.this.percent % 10 == 0) {
                    settingsEdit.putInt(Status.KEY_PREVIOUS_CHARGE, Status.this.percent);
                    settingsEdit.putInt(Status.KEY_PREVIOUS_TEMP, temp);
                    settingsEdit.putInt(Status.KEY_PREVIOUS_HEALTH, health);
                }
                // commit writes synchronously, so the stored values are in place before the
                // notification is built.
                settingsEdit.commit();
                Status.this.mainNotificationTitle = Status.this.getString(R.string.app_name);
                Status.this.mainNotificationTitle = Status.this.mainNotificationTitle + " " + Status.this.percent + "% " + Status.this.statusStr;
                boolean fahrenheit = Status.this.settings.getBoolean("fahrenheit", false);
                Status.this.mainNotificationText = Status.this.getString(R.string.unknown);
                // Any health value other than these four cases keeps the unknown text set just
                // above.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        Status.this.mainNotificationText = Status.this.getString(R.string.good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        Status.this.mainNotificationText = Status.this.getString(R.string.overheat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        Status.this.mainNotificationText = Status.this.getString(R.string.dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        Status.this.mainNotificationText = Status.this.getString(R.string.over_voltage);
                        break;
                }
                Status.this.mainNotificationText = Status.this.mainNotificationText + " / " + Status.this.formatTemp(temp, fahrenheit) + " / " + Status.this.formatVoltage(millivolts);
                // The icon is picked by indexing Generated.theme0 with the percent.
                int smallIcon = Generated.theme0[Status.this.percent];
                Status.this.mainNotification = new Notification(smallIcon, null, System.currentTimeMillis());
                // Ongoing and not clearable, so the user cannot dismiss it.
                Status.this.mainNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                // Tapping the notification opens the Battery activity through the intent built in
                // onCreate.
                Status.this.mainNotificationIntent = PendingIntent.getActivity(context, 0, Status.this.mainWindowIntent, 0);
                Status.this.mainNotification.setLatestEventInfo(context, Status.this.mainNotificationTitle, Status.this.mainNotificationText, Status.this.mainNotificationIntent);
                // Posting defers the notify to the handler, so the removeCallbacks at the start of
                // the next broadcast can still cancel it.
                Status.this.mHandler.post(Status.this.mNotify);
            }
        }
    };

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.mainWindowIntent = new Intent(context, Battery.class);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and builds the first notification without waiting for a change.
        registerReceiver(this.mBatteryInfoReceiver, this.batteryChanged);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.mBatteryInfoReceiver);
        // Needed because the notification's flags stop the user from clearing it.
        this.mNotificationManager.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public class LocalBinder extends Binder {
        public Status getService() {
            return Status.this;
        }
    }

    /**
     * A null TIME_12_24 setting or "12" gives the locale's short time format; any other value
     * gives 24-hour HH:mm.
     */
    private String formatTime(Date date) {
        DateFormat df;
        ContentResolver cv = getContentResolver();
        String strTimeFormat = Settings.System.getString(cv, Settings.System.TIME_12_24);
        if (strTimeFormat == null || strTimeFormat.equals("12")) {
            df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        } else {
            df = new SimpleDateFormat("HH:mm");
        }
        return df.format(date);
    }

    /**
     * Registering again makes the system deliver the current sticky battery broadcast, so the
     * notification is rebuilt with the latest preferences.
     */
    public void reloadSettings() {
        registerReceiver(this.mBatteryInfoReceiver, this.batteryChanged);
    }

    public String formatTemp(int temp, boolean fahrenheit, boolean doTenths) {
        double v;
        String c;
        if (fahrenheit) {
            // temp is in tenths of a degree Celsius
            v = Math.round(temp * 9 / 5.0d) / 10.0d + 32.0d;
            c = "\u00b0F";
        } else {
            v = temp / 10.0d;
            c = "\u00b0C";
        }
        // Without tenths the value is rounded half up, so 31.5 °C prints as "32°C".
        return (doTenths ? String.valueOf(v) : String.valueOf(Math.round(v))) + c;
    }

    public String formatTemp(int temp, boolean fahrenheit) {
        return formatTemp(temp, fahrenheit, true);
    }

    public String formatVoltage(int mV) {
        // Millivolts to volts: 4123 gives "4.123V".
        double v = mV / 1000.0d;
        return v + "V";
    }
}
