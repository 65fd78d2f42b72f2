package com.mz.circle.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command's host (README): opens Battery in Robolectric as the launcher would, does the
 * system's part for the service (creates Status and hands its binder to Battery's bind), gives it
 * the battery state set by -Dlevel -Dscale -Dstatus -Dhealth -Dplugged -Dtemperature -Dvoltage,
 * and prints the settings shown and the notification that comes back. -Dtick=fahrenheit,... ticks
 * those settings on the screen in turn; Battery is closed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static Intent battery(int level, int scale, int status, int health, int plugged, int temperature, int voltage) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra("status", status).putExtra("health", health).putExtra("plugged", plugged)
                .putExtra("temperature", temperature).putExtra("voltage", voltage);
    }

    static ActivityController<Battery> open(Intent battery) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery);
        Status status = Robolectric.setupService(Status.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Status.class), status.onBind(null));
        ActivityController<Battery> controller = Robolectric.buildActivity(Battery.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Sends a new battery state and lets the main looper deliver it. */
    static void send(Intent battery) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the setting's row on the screen, as a user's tap does. */
    static void tick(Battery battery, String key) {
        PreferenceScreen screen = battery.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                battery.getListView().performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification notification() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    static String describe(Notification notification) {
        return notification == null ? "none" : "\"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" / icon "
                + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(notification.icon);
    }

    private static void print(Battery battery) {
        PreferenceScreen screen = battery.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            CheckBoxPreference setting = (CheckBoxPreference) screen.getPreference(i);
            System.out.println("[" + (setting.isChecked() ? "x" : " ") + "] " + setting.getTitle() + ": " + setting.getSummary());
        }
        System.out.println("notification: " + describe(notification()));
    }

    @Test
    public void start() {
        ActivityController<Battery> controller = open(battery(Integer.getInteger("level", 45), Integer.getInteger("scale", 50),
                Integer.getInteger("status", 2), Integer.getInteger("health", 2), Integer.getInteger("plugged", 1),
                Integer.getInteger("temperature", 315), Integer.getInteger("voltage", 4123)));
        print(controller.get());
        for (String key : System.getProperty("tick", "").split(",")) {
            if (!key.isEmpty()) {
                System.out.println("tick " + key);
                tick(controller.get(), key);
                print(controller.get());
            }
        }
        controller.destroy();
        System.out.println("Battery closed, unbound: " + !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }
}
