/*
 * Drives Status directly under Robolectric, sending a sticky battery broadcast before the service
 * is created so the state is already present at create. The tests read back notification id 1 and
 * the history kept in default shared preferences, checking when "since" resets, that turning the
 * notification setting off stores nothing, how out-of-range extras fall back, that destroy cancels
 * the notification, and the temperature and voltage formats.
 */
package com.mz.circle.widget;

import static com.mz.circle.widget.Launch.battery;
import static com.mz.circle.widget.Launch.notification;
import static com.mz.circle.widget.Launch.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Only create runs, not a start command; the returned controller lets a test destroy the
     * service later.
     */
    private ServiceController<Status> start(Intent battery) {
        context.sendStickyBroadcast(battery);
        return Robolectric.buildService(Status.class).create();
    }

    @Test
    public void postsBatteryStateAndKeepsHistory() {
        start(battery(45, 50, 2, 2, 1, 315, 4123));
        Notification notification = notification();
        // 45 of 50 is 90%; the title is the app name, the percent and a trailing space.
        assertEquals(context.getString(R.string.app_name) + " 90% ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Good / 31.5\u00b0C / 4.123V", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.pw90, notification.icon);
        int ongoing = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Masking with both flags and comparing to both fails if either flag is missing.
        assertEquals(ongoing, notification.flags & ongoing);
        assertEquals(90, prefs.getInt("last_percent", -1));
        assertEquals(1, prefs.getInt("last_plugged", -1));
        assertEquals(2, prefs.getInt("last_status", -1));
        assertNotNull(prefs.getString("last_status_since", null));
    }

    /** "since" resets on a status or plug change and on an unplugged rise over 20 points only. */
    @Test
    public void sinceResetsOnlyOnChange() {
        start(battery(90, 100, 2, 2, 1, 300, 4000));
        // keep marks since as "kept", so a later reset shows up as a changed value.
        keep();
        send(battery(85, 100, 2, 3, 1, 310, 4000));
        assertEquals("kept", prefs.getString("last_status_since", null));
        // Health moving from 2 to 3 with status and plug unchanged keeps since, and a drop from 90
        // to 85 leaves previous_charge at 90.
        assertEquals(90, prefs.getInt("previous_charge", -1));
        send(battery(80, 100, 2, 3, 1, 310, 4000));
        assertEquals("kept", prefs.getString("last_status_since", null));
        assertEquals(80, prefs.getInt("previous_charge", -1));
        assertEquals(310, prefs.getInt("previous_temp", -1));
        assertEquals(3, prefs.getInt("previous_health", -1));
        // The drop to 80 moves previous_charge, previous_temp and previous_health together, while
        // last_percent stays at 90.
        assertEquals(90, prefs.getInt("last_percent", -1));

        send(battery(80, 100, 5, 2, 1, 300, 4000));
        assertEquals(5, prefs.getInt("last_status", -1));
        // Status moving from 2 to 5 resets since.
        assertNotEquals("kept", keep());
        send(battery(80, 100, 5, 2, 2, 300, 4000));
        assertEquals(2, prefs.getInt("last_plugged", -1));
        // Plug moving from 1 to 2 resets since.
        assertNotEquals("kept", keep());

        // Unplugged counts as status 0 whatever the status says.
        send(battery(40, 100, 3, 2, 0, 300, 4000));
        // Plugged 0 stores status 0 although the extra says 3.
        assertEquals(0, prefs.getInt("last_status", -1));
        assertNotEquals("kept", keep());
        send(battery(59, 100, 2, 2, 0, 300, 4000));
        // Unplugged, 40 to 59 is a rise of 19 points, so since is kept.
        assertEquals("kept", keep());
        send(battery(61, 100, 2, 2, 0, 300, 4000));
        assertEquals(61, prefs.getInt("last_percent", -1));
        // 40 to 61 is a rise of 21, over 20, so since resets and the percent is stored.
        assertNotEquals("kept", keep());
    }

    /** Marks the stored "since" and returns what it held. */
    private String keep() {
        String since = prefs.getString("last_status_since", null);
        // commit writes synchronously, so the mark is in place before the next send.
        prefs.edit().putString("last_status_since", "kept").commit();
        return since;
    }

    @Test
    public void notificationSettingOffKeepsNothing() {
        // Written before create, so the setting is already off when Status starts.
        prefs.edit().putBoolean("notification", false).commit();
        start(battery(45, 50, 2, 2, 1, 315, 4123));
        assertNull(notification());
        // The -1 default shows no history key was written.
        assertEquals(-1, prefs.getInt("last_percent", -1));
    }

    @Test
    public void outOfRangeHealthAndPlugFallBackToUnknown() {
        // Health 7 and plugged 4 are out of range; the text opens with the unknown string and
        // plugged is stored as 3.
        start(battery(50, 100, 2, 7, 4, 315, 4123));
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(context.getString(R.string.unknown) + " / "));
        assertEquals(3, prefs.getInt("last_plugged", -1));
    }

    @Test
    public void destroyCancelsNotificationAndStopsUpdates() {
        ServiceController<Status> service = start(battery(45, 50, 2, 2, 1, 315, 4123));
        assertNotNull(notification());
        service.destroy();
        send(battery(40, 50, 2, 2, 1, 315, 4123));
        // After destroy, a new state posts nothing and the earlier notification is gone.
        assertNull(notification());
    }

    @Test
    public void formatsTemperatureAndVoltage() {
        // Built with new rather than through Robolectric, so the formatters are checked without
        // any service lifecycle.
        Status status = new Status();
        assertEquals("31.5\u00b0C", status.formatTemp(315, false));
        assertEquals("88.7\u00b0F", status.formatTemp(315, true));
        // The three-argument form with false drops the tenth, rounding 31.5 to 32 and 88.7 to 89.
        assertEquals("32\u00b0C", status.formatTemp(315, false, false));
        assertEquals("89\u00b0F", status.formatTemp(315, true, false));
        // 4123 millivolts divided by 1000 gives 4.123.
        assertEquals("4.123V", status.formatVoltage(4123));
    }
}
