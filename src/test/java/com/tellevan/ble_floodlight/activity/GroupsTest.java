/*
 * Drives the app's group screens through a simulated phone and checks the state the simulated
 * lamps end up in. Each test registers lamps with Lamps.put, starts the app on them with
 * AddedLamps.start, then works the screens with clicks, touches and typing, often through the
 * GroupScreens helpers. Between steps, phone.run lets time pass so the lamps can answer.
 * Assertions read lamp fields (group addresses, power, brightness, colour, scene, schedule bytes),
 * the top activity, toasts and the texts on screen. New groups take addresses 0xC001 then 0xC002
 * in the order they are created, while every lamp keeps ALL.
 */
package com.tellevan.ble_floodlight.activity;

import static com.tellevan.ble_floodlight.activity.GroupScreens.createGroup;
import static com.tellevan.ble_floodlight.activity.GroupScreens.inRow;
import static com.tellevan.ble_floodlight.activity.GroupScreens.openGroup;
import static com.tellevan.ble_floodlight.activity.GroupScreens.pick;
import static com.tellevan.ble_floodlight.activity.GroupScreens.type;
import static com.tellevan.ble_floodlight.activity.GroupScreens.wheel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

/** Jobs 12-14: the Groups tab, creating and editing a group, its control and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * The group address every lamp holds from the start. A lamp never grouped has just {ALL}, and
     * leaving or deleting a group brings a lamp back to that set.
     */
    private static final int ALL = 0xC000;

    @Test
    public void groupIsCreatedSwitchedAndControlled() {
        Lamp flood = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp diy = Lamps.put(3, "A4:C1:38:00:00:02");
        // This lamp is left out of the group, so it shows that group commands reach only members:
        // it stays on and gets no schedule.
        Lamp plant = Lamps.put(2, "A4:C1:38:00:00:03");
        Phone phone = AddedLamps.start(flood, diy, plant);
        // createGroup ends with a 3000 ms run, so the join messages have reached both lamps before
        // their group sets are read.
        createGroup(phone, "Garden", flood.mac, diy.mac);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(groups(ALL, 0xC001), flood.groups);
        assertEquals(groups(ALL, 0xC001), diy.groups);
        assertEquals(groups(ALL), plant.groups);

        // The tab is found by its string resource, so the click follows whatever text the app's
        // resources give it.
        phone.click(phone.top().getString(R.string.tab_group));
        phone.run(500);
        // The count reads "2 lights". The plural word is used for any number, as the "1 lights"
        // and "0 lights" checks below show.
        assertEquals("2 lights", ((TextView) inRow(phone, "Garden", R.id.tv_count)).getText().toString());
        // The row's left button switches the group off. plant never gets the command and stays on.
        phone.click(inRow(phone, "Garden", R.id.group_list_ll_btn_left));
        phone.run(1000);
        assertFalse(flood.on || diy.on);
        assertTrue(plant.on);
        assertEquals(phone.top().getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
        // The row's right button turns both members back on.
        phone.click(inRow(phone, "Garden", R.id.group_list_ll_btn_right));
        phone.run(1000);
        assertTrue(flood.on && diy.on);

        // Tapping the row body, rather than its buttons, opens the group's detail screen.
        phone.click(inRow(phone, "Garden", R.id.ll_item));
        phone.run(500);
        assertEquals(GroupDetailActivity.class, phone.top().getClass());
        phone.click(R.id.iv_light_turn_off);
        phone.run(500);
        assertFalse(flood.on || diy.on);
        phone.click(R.id.iv_light_turn_on);
        phone.run(500);
        assertTrue(flood.on && diy.on);
        // A tap at 0.7 of the bar's height is expected to set 30 on each member. The plant light
        // test gets 50 from a tap at 0.5.
        phone.touch(phone.find(R.id.progress_seek_bar), 0.5f, 0.7f, 0.5f, 0.7f);
        phone.run(500);
        assertEquals(30, flood.brightness);
        assertEquals(30, diy.brightness);
        phone.click(R.id.iv_light_color);
        // The third colour button sends one colour to both members.
        phone.click(R.id.radiobutton3);
        phone.run(500);
        assertEquals(0xFFED00, flood.color);
        assertEquals(0xFFED00, diy.color);
        phone.click(R.id.iv_color_switch);
        // A tap near the top of the arc picks a colour temperature. The expected kelvin is read
        // back from the screen rather than computed, so the check holds whatever value the arc
        // gives that point. The DIY lamp's lightMode becomes 1.
        phone.touch(phone.find(R.id.arc_seek_bar), 0.5f, 0.06f, 0.5f, 0.06f);
        phone.run(500);
        String kelvin = ((TextView) phone.find(R.id.tv_color_temperature_progress)).getText().toString();
        assertEquals(1, diy.lightMode);
        assertEquals(kelvin, diy.cct + "K");
        phone.click(R.id.iv_light_preset);
        // "Romance" stores scene 3 on both members and lightMode 2 on the floodlight. ScheduleTest
        // shows the same preset storing scene 3.
        phone.click("Romance");
        phone.run(500);
        assertEquals(2, flood.lightMode);
        assertEquals(3, flood.scene);
        assertEquals(3, diy.scene);

        // Job 11 for a group: its schedules, from the clock.
        phone.click(R.id.iv_clock);
        phone.click(R.id.iv_add);
        type(phone, R.id.et_input_name, "Evening");
        // tv_week_0 sets bit 6 (0x40) and tv_week_6 sets bit 5 (0x20), giving the 0x60 checked
        // below. ScheduleTest shows tv_week_1 and tv_week_3 setting bits 0 and 2, so tv_week_n for
        // n from 1 to 6 sets bit n - 1.
        phone.click(R.id.tv_week_0);
        phone.click(R.id.tv_week_6);
        phone.click(R.id.ll_scene);
        phone.click("Aurora");
        phone.click(R.id.tv_save);
        phone.run(1000);
        // Only bytes 0 to 2, 5 and 6 are compared. Time bytes 3 and 4 are left out because no
        // wheel was turned. A lamp's own schedule starts 1, 0x40 in ScheduleTest, while a group
        // schedule starts 0x81, 0x41.
        for (Lamp lamp : Arrays.asList(flood, diy)) {
            // Group 1's slot 1, set; Saturday (bit 5) and Sunday (bit 6); scene 5.
            byte[] s = lamp.schedule(1, 1);
            assertArrayEquals(new byte[]{(byte) 0x81, 0x41, 0x60, 1, 5}, new byte[]{s[0], s[1], s[2], s[5], s[6]});
        }
        // plant is not in group 1, so it has no entry in that slot.
        assertNull(plant.schedule(1, 1));
        assertEquals(ScheduleListActivity.class, phone.top().getClass());
        // The list row sums Saturday and Sunday up as "Weekends", after the scene name.
        assertTrue(phone.texts().containsAll(Arrays.asList("Evening", "Aurora | Weekends")));
    }

    /**
     * Covers the settings and members screens: a refused name, a rename, a cancelled delete, a
     * member removed, then the group deleted.
     */
    @Test
    public void groupIsRenamedItsMembersEditedAndItIsDeleted() {
        Lamp flood = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp diy = Lamps.put(3, "A4:C1:38:00:00:02");
        Phone phone = AddedLamps.start(flood, diy);
        createGroup(phone, "Garden", flood.mac, diy.mac);
        openGroup(phone, "Garden");
        phone.click(R.id.iv_setting);
        phone.click(R.id.ll_name);
        // "ALL" is refused as a new name. The same toast appears when a new group is given that
        // name in a later test.
        type(phone, R.id.et_input, "ALL");
        phone.click(R.id.tv_confirm);
        assertEquals(phone.top().getString(R.string.please_input_a_different_name), ShadowToast.getTextOfLatestToast());
        phone.click(R.id.ll_name);
        type(phone, R.id.et_input, "Yard");
        phone.click(R.id.tv_confirm);
        assertEquals("Yard", ((TextView) phone.find(R.id.tv_group_name)).getText().toString());
        // The delete button first asks for confirmation, naming the group by its new name. Cancel
        // keeps the group.
        phone.click(R.id.tv_disconnect);
        assertTrue(phone.texts().contains("Delete Yard ?"));
        phone.click(phone.top().getString(R.string.CANCEL));

        // Only the name changes on the members screen.
        phone.click(R.id.ll_lights);
        // The members screen reuses the create form's name field and Save button (et_inputname,
        // btn_next). Saving it with the same lamps only renames the group, which openGroup then
        // finds as Patio.
        type(phone, R.id.et_inputname, "Patio");
        phone.click(R.id.btn_next);
        phone.run(1000);
        openGroup(phone, "Patio");
        phone.click(R.id.iv_setting);

        // Members: the DIY light leaves.
        phone.click(R.id.ll_lights);
        // Tapping a lamp that is already ticked unticks it, so saving takes the DIY light out.
        phone.click(diy.mac);
        phone.click(R.id.btn_next);
        phone.run(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(groups(ALL), diy.groups);
        assertEquals(groups(ALL, 0xC001), flood.groups);
        openGroup(phone, "Patio");
        // The detail screen counts one member once the DIY light has left.
        assertEquals("1 lights", ((TextView) phone.find(R.id.tv_number)).getText().toString());

        phone.click(R.id.iv_setting);
        phone.click(R.id.tv_disconnect);
        // Confirming with the group_delete text takes the group out of the remaining member's set.
        // The home screen still shows ALL.
        phone.click(phone.top().getString(R.string.group_delete));
        phone.run(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(groups(ALL), flood.groups);
        assertFalse(phone.texts().contains("Patio"));
        assertTrue(phone.texts().contains("ALL"));
    }

    @Test
    public void aMemberOutOfRangeIsSkippedWhenItIsTakenOut() {
        Lamp a = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp b = Lamps.put(1, "A4:C1:38:00:00:02");
        Lamp c = Lamps.put(1, "A4:C1:38:00:00:03");
        c.rssi = -80;
        Phone phone = AddedLamps.start(a, b, c);
        // All three lamps are of the same kind. c starts with an rssi of -80.
        createGroup(phone, "Porch", a.mac, b.mac, c.mac);
        openGroup(phone, "Porch");
        phone.click(R.id.iv_setting);
        phone.click(R.id.ll_lights);
        pick(phone, c.mac);
        // c goes out of range only after it is unticked, so the message taking it out cannot reach
        // it.
        Lamps.setInRange(c, false);
        phone.click(R.id.btn_next);
        // This 7000 ms run is longer than the 3000 used when every lamp answers. It lets the
        // attempt on c end before the checks.
        phone.run(7000);
        assertEquals(MainActivity.class, phone.top().getClass());
        // a and b are still in group 0xC001. Only c's removal was attempted, and it was skipped.
        assertEquals(groups(ALL, 0xC001), a.groups);
        assertEquals(groups(ALL, 0xC001), b.groups);
        // The toast is the lamp's MAC followed by the set_group_offline text, so it names the lamp
        // that was missed.
        assertEquals(c.mac + phone.top().getString(R.string.set_group_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameIsCheckedALampMovesAndAnOfflineLampIsSkipped() {
        Lamp a = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp b = Lamps.put(1, "A4:C1:38:00:00:02");
        b.rssi = -80;
        Phone phone = AddedLamps.start(a, b);
        phone.click(R.id.iv_add);
        phone.click(R.id.ll_add_group);
        // Save stays disabled while no name has been typed.
        assertFalse(phone.find(R.id.btn_next).isEnabled());
        phone.click(a.mac);
        type(phone, R.id.et_inputname, "Bad#");
        // A "#" in the name shows the hint and keeps Save disabled. ScheduleTest shows the same
        // rule for schedule names.
        assertTrue(phone.find(R.id.tv_location_hint).isShown());
        assertFalse(phone.find(R.id.btn_next).isEnabled());
        type(phone, R.id.et_inputname, "ALL");
        // "ALL" passes the form check but is refused on Save. The screen stays open and lamp a
        // joins nothing.
        phone.click(R.id.btn_next);
        phone.run(1000);
        assertEquals(phone.top().getString(R.string.please_input_a_different_name), ShadowToast.getTextOfLatestToast());
        assertEquals(AddGroupActivity.class, phone.top().getClass());
        assertEquals(groups(ALL), a.groups);

        // Lamp b has gone out of range: it is named and skipped, lamp a joins.
        type(phone, R.id.et_inputname, "Porch");
        // b is ticked while a stays ticked from before. Then b leaves range before Save.
        phone.click(b.mac);
        Lamps.setInRange(b, false);
        phone.click(R.id.btn_next);
        phone.run(7000);
        assertEquals(b.mac + phone.top().getString(R.string.set_group_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(groups(ALL, 0xC001), a.groups);

        // Joining another group, lamp a leaves Porch.
        createGroup(phone, "Deck", a.mac);
        // a now holds only ALL and Deck (0xC002), so joining Deck took it out of Porch. Porch
        // stays listed with 0 lights.
        assertEquals(groups(ALL, 0xC002), a.groups);
        phone.click(phone.top().getString(R.string.tab_group));
        phone.run(500);
        assertEquals("0 lights", ((TextView) inRow(phone, "Porch", R.id.tv_count)).getText().toString());
        assertEquals("1 lights", ((TextView) inRow(phone, "Deck", R.id.tv_count)).getText().toString());
    }

    @Test
    public void diyGroupColoursThenPlantGroupSchedules() {
        Lamp p1 = Lamps.put(2, "A4:C1:38:00:00:01");
        Lamp p2 = Lamps.put(2, "A4:C1:38:00:00:02");
        Lamp diy = Lamps.put(3, "A4:C1:38:00:00:03");
        Phone phone = AddedLamps.start(p1, p2, diy);
        createGroup(phone, "Plants", p1.mac, p2.mac);
        // Plants is created first and gets 0xC001, the address the schedule checks below read.
        createGroup(phone, "Disco", diy.mac);
        openGroup(phone, "Disco");
        phone.click(R.id.iv_light_diy_preset);
        // "+" adds a colour picked by a tap near the right edge of the picker. After saving, the
        // lamp holds three DIY colours and scene 0x7F.
        phone.click("+");
        phone.touch(phone.find(R.id.color_picker), 0.9f, 0.5f, 0.9f, 0.5f);
        phone.click(R.id.tv_save);
        phone.run(500);
        assertEquals(3, diy.diyColors.size());
        assertEquals(0x7F, diy.scene);
        // The speed is only compared with its old value. A drag from the middle to 0.2 of the
        // scale's width must change it, whatever the new number is.
        int speed = diy.diySpeed;
        phone.touch(phone.find(R.id.mScaleView), 0.5f, 0.5f, 0.2f, 0.5f);
        phone.run(500);
        assertNotEquals(speed, diy.diySpeed);

        // Disco is deleted; its closed screen no longer takes the group schedule answers.
        phone.click(R.id.iv_setting);
        phone.click(R.id.tv_disconnect);
        phone.click(phone.top().getString(R.string.group_delete));
        phone.run(3000);
        openGroup(phone, "Plants");
        // Renamed in its settings, the group's screen still opens its schedule.
        phone.click(R.id.iv_setting);
        phone.click(R.id.ll_name);
        type(phone, R.id.et_input, "Greens");
        phone.click(R.id.tv_confirm);
        // Back returns from settings to the group screen, whose countdown button still leads to
        // the group's schedules.
        phone.back();
        phone.click(R.id.iv_light_countdown);
        // cardView_root is the turn-on schedule and cardView_root2 the turn-off one. Their slots,
        // 1 and 2, store 1 and 0 in byte 5.
        phone.click(R.id.cardView_root);
        // The hour wheel's top is 0, so position 7 gives 7. Minute position 5 gives 05, and the
        // AM/PM wheel is left alone: 7:05 AM.
        wheel(phone, R.id.wheel_option_1, 7);
        wheel(phone, R.id.wheel_option_2, 5);
        assertTrue(phone.texts().contains("Schedule: Turn on at 7:05 AM every day"));
        phone.click(R.id.tv_save);
        phone.run(1000);
        phone.click(R.id.cardView_root2);
        // Hour 9 with the AM/PM wheel at position 1 (PM), and minutes left at 0, gives 21:00.
        wheel(phone, R.id.wheel_option_1, 9);
        wheel(phone, R.id.wheel_option_3, 1);
        phone.click(R.id.tv_save);
        phone.run(1000);
        for (Lamp lamp : Arrays.asList(p1, p2)) {
            // Every day (0x7F): on at 7:05 (minute 425), off at 21:00 (minute 1260).
            assertArrayEquals(new byte[]{(byte) 0x81, 0x41, 0x7F, 0x01, (byte) 0xA9, 1, 0}, lamp.schedule(1, 1));
            assertArrayEquals(new byte[]{(byte) 0x82, 0x41, 0x7F, 0x04, (byte) 0xEC, 0, 0}, lamp.schedule(1, 2));
        }
        // The cards show 12-hour times, so 21:00 appears as "9:00".
        assertEquals("7:05", ((TextView) phone.find(R.id.tv_time)).getText().toString());
        assertEquals("9:00", ((TextView) phone.find(R.id.tv_time2)).getText().toString());
        // The first time_switch found is slot 1's. Off drops the schedule from the lamp; on sends
        // it again with its time unchanged.
        phone.click(R.id.time_switch);
        phone.run(500);
        assertNull(p1.schedule(1, 1));
        phone.click(R.id.time_switch);
        phone.run(500);
        // Bytes 3 and 4 hold the minute of the day, high byte first: 0x01A9 = 425 = 7 × 60 + 5.
        assertEquals(425, (p1.schedule(1, 1)[3] & 0xff) << 8 | (p1.schedule(1, 1)[4] & 0xff));

        // Set to 0:30 AM, then only the hour turned to 1: 1:30.
        phone.click(R.id.cardView_root);
        wheel(phone, R.id.wheel_option_1, 0);
        wheel(phone, R.id.wheel_option_2, 30);
        phone.click(R.id.tv_save);
        phone.run(1000);
        phone.click(R.id.cardView_root);
        wheel(phone, R.id.wheel_option_1, 1);
        phone.click(R.id.tv_save);
        phone.run(1000);
        // The reopened form still shows 0:30, so turning only the hour keeps minute 30: 1 × 60 +
        // 30 = 90.
        assertEquals(90, (p1.schedule(1, 1)[3] & 0xff) << 8 | (p1.schedule(1, 1)[4] & 0xff));
        assertEquals("1:30", ((TextView) phone.find(R.id.tv_time)).getText().toString());
    }

    /**
     * assertEquals uses Set equality, so the order in which lamp.groups holds its addresses does
     * not matter.
     */
    private static TreeSet<Integer> groups(Integer... addresses) {
        return new TreeSet<>(Arrays.asList(addresses));
    }
}
