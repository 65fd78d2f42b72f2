/*
 * Checks under Robolectric that opening the settings screen starts and binds Status, that ticking
 * a setting on the screen makes Status rebuild its notification, and that closing the screen
 * unbinds it.
 */
package com.mz.circle.widget;

import static com.mz.circle.widget.Launch.battery;
import static com.mz.circle.widget.Launch.notification;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private static String text() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startsAndBindsStatusAndReloadsItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Battery> controller = Launch.open(battery(45, 50, 2, 2, 1, 315, 4123));
        ComponentName status = new ComponentName(app, Status.class);
        assertEquals(status, shadowOf(app).getNextStartedService().getComponent());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // A temperature of 315 tenths of a degree reads 31.5°C and 4123 millivolts read 4.123V.
        assertEquals("Good / 31.5\u00b0C / 4.123V", text());
        // Status's own history writes (80% moves previous_charge) don't make Battery reload it.
        Launch.send(battery(40, 50, 2, 2, 1, 315, 4123));
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

        Launch.tick(controller.get(), "fahrenheit");
        // 31.5 × 9 / 5 + 32 = 88.7, so the tick reached Status.
        assertEquals("Good / 88.7\u00b0F / 4.123V", text());

        Launch.tick(controller.get(), "notification");
        Launch.send(battery(45, 50, 2, 3, 1, 400, 4123));
        // With notification ticked off, a new health and temperature leave the earlier Fahrenheit
        // text in place.
        assertEquals("Good / 88.7\u00b0F / 4.123V", text());

        controller.destroy();
        // destroy runs Battery.onDestroy, which unbinds its one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
