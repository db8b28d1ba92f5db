/*
 * Checks a light's settings screen, reached by tapping a card on a home screen that holds two
 * added lamps and then tapping the settings icon. One test walks through the rename rules, group
 * choice, the firmware screen and removal. The other removes a light while both lamps are out of
 * range and checks that the app drops it after the wait. The mesh model from BleLibApplication is
 * edited directly to add a group and to name the second light.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Job 10: a light's settings, opened from its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    private final Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
    private final Lamp plant = Lamps.put(2, "A4:C1:38:00:00:02");

    /**
     * rl_bg taps the first card found, which belongs to lamp, as the serial check in the test
     * shows.
     */
    private Phone openSettings() {
        Phone phone = AddedLamps.start(lamp, plant);
        phone.click(R.id.rl_bg);
        phone.run(1000);
        phone.click(R.id.iv_setting);
        phone.run(500);
        assertEquals(DeviceSettingActivity.class, phone.top().getClass());
        return phone;
    }

    private void rename(Phone phone, String name) {
        phone.click(R.id.ll_name);
        ((EditText) phone.find(R.id.et_input)).setText(name);
        // When a name leaves confirm disabled, the input is cleared with btn_clean instead of
        // being confirmed.
        if (phone.find(R.id.tv_confirm).isEnabled()) {
            phone.click(R.id.tv_confirm);
        } else {
            phone.click(R.id.btn_clean);
        }
    }

    @Test
    public void serialRenameGroupFirmwareAndRemove() {
        // A group made on the group screens.
        GroupInfo garden = new GroupInfo();
        // The group carries four empty scheduler slots.
        garden.groupAdrInt = 0xC001;
        garden.groupName = "Garden";
        for (int i = 0; i < 4; i++) {
            garden.schedulerInfos.add(new SchedulerInfo());
        }
        BleLibApplication.getInstance().getMesh().insertGroup(garden);
        Phone phone = openSettings();
        // The serial is "SN" followed by lamp's MAC without its colons.
        assertTrue(phone.texts().contains("SNA4C138000001"));
        // The other light was named when it was added.
        BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(plant.mac).name = "Seedlings";

        rename(phone, "Porch/1");
        rename(phone, "Seedlings");
        // A name already held by another light is refused with a toast and is not shown.
        assertEquals("This name is already in use", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.texts().contains("Seedlings"));
        rename(phone, "Porch light");
        assertTrue(phone.texts().contains("Porch light"));

        phone.click(R.id.ll_set_group);
        phone.click("Garden");
        phone.run(500);
        // Joining Garden adds 0xC001 next to 0xC000, which the lamp already had; choosing ALL
        // leaves only 0xC000.
        assertEquals(Arrays.asList(0xC000, 0xC001), Arrays.asList(lamp.groups.toArray()));
        assertTrue(phone.texts().contains("Garden"));
        phone.click(R.id.ll_set_group);
        phone.click("ALL");
        phone.run(500);
        assertEquals(Collections.singleton(0xC000), lamp.groups);

        phone.click(R.id.ll_firmware_update);
        assertEquals(FirmwareUpdateActivity.class, phone.top().getClass());
        phone.back();
        // Leaving the update screen reconnects to the mesh.
        phone.run(8000);

        phone.click(R.id.tv_disconnect);
        phone.click("REMOVE");
        phone.run(3500);
        // Removal unprovisions the lamp, and home then lists only the other light.
        assertFalse(lamp.isProvisioned());
        assertEquals(MainActivity.class, phone.top().getClass());
        assertFalse(phone.texts().contains("Porch light"));
        assertTrue(phone.texts().contains("Seedlings"));
    }

    @Test
    public void aLightOutOfRangeIsRemovedFromTheAppAfterSixSeconds() {
        Phone phone = openSettings();
        Lamps.setInRange(lamp, false);
        Lamps.setInRange(plant, false);
        phone.click(R.id.tv_disconnect);
        phone.click("REMOVE");
        // At 5 s the settings screen is still open; by 6.5 s the app has given up on the lamp and
        // gone home.
        phone.run(5000);
        assertEquals(DeviceSettingActivity.class, phone.top().getClass());
        phone.run(1500);
        assertEquals(MainActivity.class, phone.top().getClass());
        // The lamp was never reached, so it stays provisioned while the app forgets it.
        assertTrue(lamp.isProvisioned());
        assertFalse(phone.texts().contains("A4:C1:38:00:00:01"));
    }
}
