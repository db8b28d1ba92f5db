/*
 * Checks the plant light's two detail screens against a simulated lamp. PlantlightDetailActivity
 * is opened through FloodlightDetailActivityTest.open. PlantlightDetailActivity2 is started with
 * the lamp's DeviceInfo taken from the app's mesh store. The tests tap power, brightness and the
 * schedule wheels, then read the lamp's on state, brightness, countdown end and the raw bytes of
 * its own slot 1. For that slot the first argument is -1, where GroupsTest passes a group number.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Intent;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 9: a plant light's screen: power, brightness, its daily schedules and a running countdown. */
@RunWith(RobolectricTestRunner.class)
public class PlantlightDetailActivityTest {

    @Test
    public void powerBrightnessAndADailySchedule() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        Phone phone = FloodlightDetailActivityTest.open(lamp, PlantlightDetailActivity.class);
        // One button both turns the light off and turns it back on. While the light is off, the
        // screen says so.
        phone.click(R.id.iv_light_turn);
        phone.run(500);
        assertFalse(lamp.on);
        assertTrue(phone.texts().contains("The light is off"));
        phone.click(R.id.iv_light_turn);
        phone.run(500);
        assertTrue(lamp.on);
        // A tap at the middle of the bar sets 50, shown as "50%".
        phone.touch(phone.find(R.id.progress_seek_bar), 0.5f, 0.5f, 0.5f, 0.5f);
        phone.run(500);
        assertEquals(50, lamp.brightness);
        assertTrue(phone.texts().contains("50%"));

        // Turn on at 2:05 PM every day: two rows down on the hour wheel, five on the minute wheel, one
        // on the AM/PM wheel.
        phone.click(R.id.iv_light_preset);
        // On this screen the schedule panel offers no countdown.
        assertFalse(phone.texts().contains("Start countdown"));
        phone.click(R.id.cardView_root);
        phone.touch(phone.find(R.id.wheel_option_1), 0.5f, 0.9f, 0.5f, 0.9f);
        GroupScreens.wheel(phone, R.id.wheel_option_2, 5);
        phone.touch(phone.find(R.id.wheel_option_3), 0.5f, 0.7f, 0.5f, 0.7f);
        assertTrue(phone.texts().contains("Schedule: Turn on at 2:05 PM every day"));
        phone.click(R.id.tv_save);
        phone.run(500);
        // slot 1 of the lamp, every day (Monday bit 0 to Sunday bit 6), 14:05 = 845 minutes, on
        assertArrayEquals(new byte[]{1, 0x40, 0x7F, 3, 0x4D, 1, 0}, lamp.schedule(-1, 1));
        assertTrue(phone.texts().containsAll(Arrays.asList("Turn on", "2:05", "PM")));
        // A saved schedule shows switched on in the list.
        assertTrue(((SwitchView) phone.find(R.id.time_switch)).isOpened());

        phone.click(R.id.time_switch);
        phone.run(500);
        // Switching off removes slot 1 from the lamp rather than marking it.
        assertNull(lamp.schedule(-1, 1));
        assertFalse(((SwitchView) phone.find(R.id.time_switch)).isOpened());
    }

    @Test
    public void theCountdownScreenSwitchesOffAfterTheHoursItShows() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        Phone phone = AddedLamps.start(lamp);
        // The screen is given the mesh's own DeviceInfo for this MAC, under "deviceInfo".
        DeviceInfo plant = BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(lamp.mac);
        phone.start(new Intent(phone.top(), PlantlightDetailActivity2.class).putExtra("deviceInfo", plant));
        phone.click(R.id.iv_light_preset);
        // The options show once the lamp confirms that no countdown runs.
        MeshService.getInstance().cancelCountdownOff(plant);
        phone.run(500);
        // tv_countdown_8 picks eight hours.
        phone.touch(phone.find(R.id.tv_countdown_8), 0.5f, 0.5f, 0.5f, 0.5f);
        // Animations off, as a phone's settings allow: the ring would otherwise draw 8 hours of frames.
        ValueAnimator.setDurationScale(0);
        phone.click(R.id.tv_switch_on);
        phone.run(500);
        // The duration scale is static and shared by later tests in the same process, so it goes
        // back to 1 once the countdown is sent.
        ValueAnimator.setDurationScale(1);
        // countdownEnd is in seconds on the same clock as getNowTimeZoneStamp. 8 × 60 × 60 =
        // 28800, with 5 seconds allowed for the time spent running.
        assertEquals(8 * 60 * 60, lamp.countdownEnd - BleUtils.getNowTimeZoneStamp(), 5);
    }

    @Test
    public void aScheduleInTheMidnightHourKeepsItsMinutes() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        Phone phone = FloodlightDetailActivityTest.open(lamp, PlantlightDetailActivity.class);
        phone.click(R.id.iv_light_preset);
        phone.click(R.id.cardView_root);
        // Only the minute wheel turns. The hour stays at its first value, 0, giving 0:30 AM.
        GroupScreens.wheel(phone, R.id.wheel_option_2, 30);
        phone.click(R.id.tv_save);
        phone.run(500);
        // Reopened at 0:30 AM, only the hour moves on: 1:30 AM = 90 minutes.
        phone.click(R.id.cardView_root);
        GroupScreens.wheel(phone, R.id.wheel_option_1, 1);
        phone.click(R.id.tv_save);
        phone.run(500);
        // Bytes 3 and 4 are 0 and 90: 1 × 60 + 30.
        assertArrayEquals(new byte[]{1, 0x40, 0x7F, 0, 90, 1, 0}, lamp.schedule(-1, 1));
    }

    @Test
    public void aCountdownRunningOnTheLampEndsWithTheLightOff() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        Phone phone = FloodlightDetailActivityTest.open(lamp, PlantlightDetailActivity.class);
        phone.click(R.id.iv_light_preset);
        // Set for the lamp as a group's countdown is.
        MeshService.getInstance().setCountdownOff(
                BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(lamp.mac), 5);
        // The test treats the 5 as seconds: the lamp is still on after 3000 ms and off after
        // another 3000.
        phone.run(3000);
        assertTrue(lamp.on);
        assertTrue(phone.texts().contains("Turn off"));
        phone.run(3000);
        assertFalse(lamp.on);
        assertTrue(phone.texts().contains("The light is off"));
    }
}
