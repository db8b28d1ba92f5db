/*
 * Drives a floodlight's detail screen on a simulated lamp, and its two static helpers are shared
 * with the DIY screen's tests. open starts the app with one added lamp and taps its card;
 * selectedScene reads which scene tile carries the tick. Each control is moved with Phone touches
 * or clicks, then the phone runs for 500 ms and the lamp's power, brightness, colour, colour
 * temperature and scene are checked.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.R;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a floodlight's screen, opened from its card on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FloodlightDetailActivityTest {

    /** Opens the screen of the only lamp, as a tap on its card does. */
    static Phone open(Lamp lamp, Class<?> screen) {
        Phone phone = AddedLamps.start(lamp);
        phone.click(R.id.rl_bg);
        phone.run(1000);
        // Which screen opens depends on the lamp, so the caller names the one it expects.
        assertEquals(screen, phone.top().getClass());
        return phone;
    }

    /** The name on the scene tile that shows the tick, or null when none does. */
    static String selectedScene(Phone phone) {
        ViewGroup tiles = phone.find(R.id.recycler_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // isShown is true only when the tick and all of its ancestors are visible; getChildAt
            // scans only attached tiles.
            if (tile.findViewById(R.id.tv_select).isShown()) {
                return ((TextView) tile.findViewById(R.id.tv_name)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void powerBrightnessColourTemperatureAndScene() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        Phone phone = open(lamp, FloodlightDetailActivity.class);
        // A new lamp's screen shows 100% brightness.
        assertTrue(phone.texts().contains("100%"));

        phone.click(R.id.iv_light_turn);
        phone.run(500);
        assertFalse(lamp.on);
        assertTrue(phone.texts().contains("The light is off"));
        phone.click(R.id.iv_light_turn);
        phone.run(500);
        assertTrue(lamp.on);

        // A drag from 20% to 70% of the bar's height leaves the brightness at 30.
        phone.touch(phone.find(R.id.progress_seek_bar), 0.5f, 0.2f, 0.5f, 0.7f);
        phone.run(500);
        assertEquals(30, lamp.brightness);
        assertTrue(phone.texts().contains("30%"));

        phone.click(R.id.iv_light_color);
        phone.click(R.id.radiobutton3);
        phone.run(500);
        assertEquals(0xFFED00, lamp.color);
        // The chosen preset button shows a check mark.
        assertEquals("\u2713", ((TextView) phone.find(R.id.radiobutton3)).getText().toString());
        // A touch at the wheel's right edge picks a strong red.
        phone.touch(phone.find(R.id.color_picker), 0.95f, 0.5f, 0.95f, 0.5f);
        phone.run(500);
        // Picking from the wheel puts the lamp in mode 0; red must dominate, with green and blue
        // under 0x40.
        assertEquals(0, lamp.lightMode);
        assertEquals(0xFF, lamp.color >> 16);
        assertTrue((lamp.color & 0xFF) < 0x40 && (lamp.color >> 8 & 0xFF) < 0x40);

        // From the arc's right side into the gap past its end: the top of the range.
        phone.click(R.id.iv_color_switch);
        phone.touch(phone.find(R.id.arc_seek_bar), 0.95f, 0.5f, 0.54f, 0.95f);
        phone.run(500);
        // Setting the arc puts the lamp in mode 1.
        assertEquals(1, lamp.lightMode);
        assertEquals(6500, lamp.cct);
        assertTrue(phone.texts().contains("6500K"));

        phone.click(R.id.iv_light_preset);
        // No tile has the tick until a scene is chosen.
        assertNull(selectedScene(phone));
        phone.click("Romance");
        phone.run(500);
        // Choosing a scene puts the lamp in mode 2.
        assertEquals(2, lamp.lightMode);
        assertEquals(3, lamp.scene);
        assertEquals("Romance", selectedScene(phone));
    }

    @Test
    public void ceilingLightsOfType6OpenOnColourTemperatureFrom2200To8000() {
        Lamp lamp = Lamps.put(6, "A4:C1:38:00:00:06");
        Phone phone = open(lamp, FloodlightDetailActivity.class);
        phone.click(R.id.iv_light_color);
        // INVISIBLE hides the colour switch for this lamp while it keeps its space in the layout.
        assertEquals(View.INVISIBLE, phone.top().findViewById(R.id.iv_color_switch).getVisibility());
        View arc = phone.find(R.id.arc_seek_bar);
        // Ending the drag just right of the arc's gap, at 0.54, gives the top of the range, 8000;
        // ending it just left of the gap, at 0.46, gives the bottom, 2200.
        phone.touch(arc, 0.95f, 0.5f, 0.54f, 0.95f);
        phone.run(500);
        assertEquals(8000, lamp.cct);
        phone.touch(arc, 0.95f, 0.5f, 0.46f, 0.95f);
        phone.run(500);
        assertEquals(2200, lamp.cct);
        assertTrue(phone.texts().contains("2200K"));
    }
}
