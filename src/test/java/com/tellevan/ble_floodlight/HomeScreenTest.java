/*
 * Robolectric tests that drive the app through Phone against lamp models from Lamps and check what
 * the home screen shows. The first test works without lamps. The others add lamps with
 * AddedLamps.start, then change a lamp's state or range, let the phone run for a set time and read
 * the cards. pull, card and shown reach the home list the way a user would, and shown reduces a
 * card to "on", "off" or "offline".
 */
package com.tellevan.ble_floodlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.activity.AddGroupActivity;
import com.tellevan.ble_floodlight.activity.ResetDeviceActivity;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: Bluetooth prompt, "+" menu, pull to refresh, the lights' cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Three minutes in milliseconds; the tests run one second past it before expecting a change of
     * range to show on a card.
     */
    private static final long CHECK_INTERVAL = 180 * 1000;

    @Test
    public void bluetoothPromptUntilBluetoothIsOnAndTheAddMenu() {
        // With the privacy notice agreed and checked, the launch goes straight to the home screen.
        SharedPreferenceHelper.setPrivacyAgreed(AddedLamps.context(), true);
        SharedPreferenceHelper.markPrivacyChecked(AddedLamps.context());
        Phone phone = new Phone();
        phone.launch();
        phone.run(1500);
        String prompt = string(R.string.enable_bluetooth);
        assertTrue(phone.texts().contains(prompt));
        Lamps.bluetoothOn();
        // run(0) lets the app react to the change before the prompt is looked for again.
        phone.run(0);
        assertFalse(phone.texts().contains(prompt));
        Lamps.bluetoothOff();
        phone.run(0);
        phone.click(string(R.string.enable));
        // With Bluetooth off, tapping enable opens the system Bluetooth settings; this is checked
        // through the first intent in phone.others.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", phone.others.get(0).getAction());
        Lamps.bluetoothOn();

        phone.click(R.id.iv_add);
        phone.click(R.id.ll_add_device);
        assertEquals(ResetDeviceActivity.class, phone.top().getClass());
        phone.back();
        phone.click(R.id.iv_add);
        phone.click(R.id.ll_add_group);
        assertEquals(AddGroupActivity.class, phone.top().getClass());
    }

    @Test
    public void lightsShowTheirStateAndGoOfflineOutOfRange() {
        Lamp flood = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp plant = Lamps.put(2, "A4:C1:38:00:00:02");
        plant.on = false;
        plant.rssi = -90; // the phone connects through the floodlight
        Lamp diy = Lamps.put(3, "A4:C1:38:00:00:03");
        diy.rssi = -90;
        diy.lightMode = 1; // colour temperature, above the 6500 K the card's scale ends at
        diy.cct = 7500;
        Phone phone = AddedLamps.start(flood, plant, diy);
        assertEquals("on", shown(phone, flood));
        assertEquals("off", shown(phone, plant));
        assertEquals("on", shown(phone, diy));

        flood.on = false; // switched at the lamp
        pull(phone);
        phone.run(2000);
        assertEquals("off", shown(phone, flood));

        // Out of range, plant shows offline only after the periodic check, and flood keeps its
        // state.
        Lamps.setInRange(plant, false);
        phone.run(CHECK_INTERVAL + 1000);
        assertEquals("offline", shown(phone, plant));
        assertEquals("off", shown(phone, flood));
        Lamps.setInRange(plant, true);
        phone.run(CHECK_INTERVAL + 1000);
        assertEquals("off", shown(phone, plant));

        // Started again while the mesh service still runs.
        phone.closeAll();
        flood.on = true;
        phone.launch();
        // The relaunch must read flood's new state, since it changed while no screen was open.
        phone.run(3000);
        assertEquals("on", shown(phone, flood));
    }

    @Test
    public void toggleALightAndDeleteOneOutOfRange() {
        Lamp flood = Lamps.put(1, "A4:C1:38:00:00:01");
        Lamp plant = Lamps.put(2, "A4:C1:38:00:00:02");
        plant.rssi = -90;
        Phone phone = AddedLamps.start(flood, plant);
        // The card's switch has to change both the lamp itself and what the card shows.
        phone.click(card(phone, flood.mac).findViewById(R.id.iv_onoff));
        phone.run(500);
        assertFalse(flood.on);
        assertEquals("off", shown(phone, flood));
        phone.click(card(phone, flood.mac).findViewById(R.id.iv_onoff));
        phone.run(500);
        assertTrue(flood.on);
        assertEquals("on", shown(phone, flood));

        Lamps.setInRange(plant, false);
        pull(phone);
        phone.run(2000);
        assertEquals("offline", shown(phone, plant));
        // Tapping an offline light's card brings up the connection-failed text with a delete
        // choice. Deleting removes both the card and the mesh entry, while the other light keeps
        // its state.
        phone.click(plant.mac);
        assertTrue(phone.texts().contains(string(R.string.Connection_Failed)));
        phone.click(string(R.string.group_delete));
        phone.run(1000);
        assertNull(card(phone, plant.mac));
        assertNull(BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(plant.mac));
        assertEquals("on", shown(phone, flood));
    }

    /** Drags the home list down and lets go, as a finger would. */
    private static void pull(Phone phone) {
        View view = phone.find(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Presses down at y 100, then makes twenty moves 20 px and 10 ms apart to y 500, then
        // lifts at 300 ms: a 400-px drag. run(0) then lets the refresh start.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0));
        phone.run(0);
    }

    /** The card of the light shown under this name (its MAC until it is named), or null. */
    static View card(Phone phone, String name) {
        MainActivity main = (MainActivity) phone.top();
        RecyclerView list = main.getmHomeLightFragment().getView().findViewById(R.id.recycler_view);
        // Searches only the card views the list has laid out, so a card scrolled out of view
        // counts as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.contentEquals(((TextView) card.findViewById(R.id.tv_name)).getText())) {
                return card;
            }
        }
        return null;
    }

    /** "on", "off" (dark card with the group's name) or "offline", as the light's card shows it. */
    static String shown(Phone phone, Lamp lamp) {
        View card = card(phone, lamp.mac);
        // The status text is checked first for offline. After that, only a dark-grey ColorDrawable
        // background counts as off, and any other background counts as on.
        if (string(R.string.Offline).contentEquals(((TextView) card.findViewById(R.id.tv_status)).getText())) {
            return "offline";
        }
        Drawable background = card.findViewById(R.id.rl_bg).getBackground();
        boolean dark = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.DKGRAY;
        return dark ? "off" : "on";
    }

    private static String string(int id) {
        return AddedLamps.context().getString(id);
    }
}
