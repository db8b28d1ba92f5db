/*
 * Checks a single lamp's schedule list and detail screens. After each save, switch and delete, it
 * reads the lamp's raw 7-byte slot through lamp.schedule(-1, n), along with the texts and toasts
 * the screens show. The second test saves to a lamp that has gone out of range. It expects a toast
 * naming that lamp, then a successful save once the lamp is back in range.
 */
package com.tellevan.ble_floodlight.activity;

import static com.tellevan.ble_floodlight.activity.GroupScreens.shown;
import static com.tellevan.ble_floodlight.activity.GroupScreens.type;
import static com.tellevan.ble_floodlight.activity.GroupScreens.wheel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 11: a lamp's four schedules, from its screen's clock (a group's: see GroupsTest). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void scheduleIsCreatedEditedSwitchedAndDeleted() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        Phone phone = AddedLamps.start(lamp);
        // Clicking the lamp's MAC on the home list opens its screen, whose clock leads to the
        // schedule list.
        phone.click(lamp.mac);
        phone.click(R.id.iv_clock);
        assertEquals(ScheduleListActivity.class, phone.top().getClass());

        phone.click(R.id.iv_add);
        type(phone, R.id.et_input_name, "Morning");
        // Each wheel is turned to its top and then down: hour 7, minute 30, AM/PM position 0 for
        // AM.
        wheel(phone, R.id.wheel_option_1, 7);
        wheel(phone, R.id.wheel_option_2, 30);
        wheel(phone, R.id.wheel_option_3, 0);
        // tv_week_1 and tv_week_3 set bits 0 and 2: 1 + 4 = 5 in byte 2.
        phone.click(R.id.tv_week_1);
        phone.click(R.id.tv_week_3);
        phone.click(R.id.ll_scene);
        phone.click("Romance");
        phone.click(R.id.tv_save);
        phone.run(1000);
        // Slot 1, set; Monday (bit 0) and Wednesday (bit 2); 7:30 is minute 450; scene 3.
        assertArrayEquals(new byte[]{1, 0x40, 5, 1, (byte) 0xC2, 1, 3}, lamp.schedule(-1, 1));
        assertEquals(ScheduleListActivity.class, phone.top().getClass());
        // The list pads the hour ("07:30") and shows the scene together with the days.
        assertTrue(phone.texts().containsAll(Arrays.asList("Morning", "07:30", "AM", "Romance | Mon,Wed")));

        // Edit: the form shows what was set; Wednesday off, and the light turns off.
        phone.click(R.id.cardView_root);
        assertEquals("Morning", text(phone, R.id.et_input_name));
        // The form lists the chosen days. Its text is trimmed, since only the day names are
        // compared.
        assertEquals("Mon Wed", text(phone, R.id.tv_week).trim());
        phone.click(R.id.tv_week_3);
        phone.click(R.id.ll_scene);
        // "Turn off" stores 0 in both byte 5 and byte 6. The time bytes keep 0x01C2, and byte 2
        // keeps Monday alone (1).
        phone.click("Turn off");
        phone.click(R.id.tv_save);
        phone.run(1000);
        assertArrayEquals(new byte[]{1, 0x40, 1, 1, (byte) 0xC2, 0, 0}, lamp.schedule(-1, 1));
        assertTrue(phone.texts().contains("Off | Mon"));

        // Another slot takes neither an empty name nor one in use.
        phone.click(shown(phone, R.id.iv_add));
        phone.click(R.id.tv_week_0);
        // Save with a day but no name gives the input_name toast.
        phone.click(R.id.tv_save);
        assertEquals(phone.top().getString(R.string.input_name), ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_input_name, "Morning");
        phone.click(R.id.tv_save);
        phone.run(1000);
        // A name already used by slot 1 gives the naming_repet toast. The detail screen stays open
        // and slot 2 stays empty.
        assertEquals(phone.top().getString(R.string.naming_repet), ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleDetailActivity.class, phone.top().getClass());
        assertNull(lamp.schedule(-1, 2));
        phone.back();
        phone.run(500);

        // Switched off, the lamp drops it and the list keeps it; switched on, the lamp has it again.
        phone.click(R.id.time_switch);
        phone.run(500);
        assertNull(lamp.schedule(-1, 1));
        assertFalse(((SwitchView) phone.find(R.id.time_switch)).isOpened());
        assertTrue(phone.texts().contains("Morning"));
        phone.click(R.id.time_switch);
        phone.run(500);
        assertNotNull(lamp.schedule(-1, 1));
        assertTrue(((SwitchView) phone.find(R.id.time_switch)).isOpened());

        // Swiped open, Delete, confirmed: gone from the lamp and the list.
        phone.touch(phone.find(R.id.swipe), 0.9f, 0.5f, 0.1f, 0.5f);
        phone.click(R.id.btn_drag_del);
        phone.click(phone.top().getString(R.string.Remove));
        phone.run(500);
        assertNull(lamp.schedule(-1, 1));
        assertFalse(phone.texts().contains("Morning"));
    }

    @Test
    public void lampGoneOutOfRangeIsNamedWhenTheScheduleIsNotTaken() {
        Lamp near = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp far = Lamps.put(1, "A4:C1:38:00:00:02");
        far.rssi = -80;
        Phone phone = AddedLamps.start(near, far);
        phone.click(far.mac);
        phone.click(R.id.iv_clock);
        phone.click(R.id.iv_add);
        // A "#" in the name disables Save until it is typed away.
        type(phone, R.id.et_input_name, "Night#");
        assertFalse(phone.find(R.id.tv_save).isEnabled());
        type(phone, R.id.et_input_name, "Night");
        assertTrue(phone.find(R.id.tv_save).isEnabled());
        wheel(phone, R.id.wheel_option_1, 7);
        wheel(phone, R.id.wheel_option_2, 30);
        wheel(phone, R.id.wheel_option_3, 1);
        // far leaves range only after the form is filled, so the save to the lamp must fail.
        Lamps.setInRange(far, false);
        phone.click(R.id.tv_save);
        // The 6000 ms run lets the attempt end. The toast names far's MAC and the detail screen
        // stays open for another try.
        phone.run(6000);
        assertEquals(far.mac + phone.top().getString(R.string.set_group_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleDetailActivity.class, phone.top().getClass());

        // Back in range, Save again: 7:30 PM is still minute 1170.
        Lamps.setInRange(far, true);
        // The 1000 ms run after setInRange lets the lamp be reached again before Save.
        phone.run(1000);
        phone.click(R.id.tv_save);
        phone.run(1000);
        byte[] s = far.schedule(-1, 1);
        // PM (position 1) turns hour 7 into 19, so 19 × 60 + 30 = 1170, read high byte first. The
        // form kept its values after the failure.
        assertEquals(1170, (s[3] & 0xff) << 8 | (s[4] & 0xff));
    }

    private static String text(Phone phone, int id) {
        return ((TextView) phone.find(id)).getText().toString();
    }
}
