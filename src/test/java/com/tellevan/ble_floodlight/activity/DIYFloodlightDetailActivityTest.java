/*
 * Checks the DIY floodlight screen against a simulated lamp: the DIY colours and speed, the
 * built-in scenes, the line drawn between colours, and inline schedules. Each test puts one lamp
 * and opens its screen through FloodlightDetailActivityTest.open. After each action the phone runs
 * for 500 ms so the command has time to reach the lamp, and then the lamp's fields are asserted.
 * The schedule test writes a schedule the way the schedule screen saves it: straight into the mesh
 * model, then sent through MeshService.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/** Job 8: a DIY floodlight's screen: its DIY colours and speed, scenes and inline schedules. */
@RunWith(RobolectricTestRunner.class)
public class DIYFloodlightDetailActivityTest {

    @Test
    public void diyColoursSpeedAndScenes() {
        Lamp lamp = Lamps.put(3, "A4:C1:38:00:00:03");
        Phone phone = FloodlightDetailActivityTest.open(lamp, DIYFloodlightDetailActivity.class);
        phone.click(R.id.iv_light_diy_preset);
        // The lamp's three colours, each with an Edit tag.
        assertEquals(3, Collections.frequency(phone.texts(), "Edit"));

        // Speed 10 on the scale goes out as 11 - 10.
        phone.touch(phone.find(R.id.mScaleView), 0.99f, 0.5f, 0.99f, 0.5f);
        phone.run(500);
        // A touch at 99% of the scale's width picks 10, and 11 - 10 = 1 is what the lamp stores.
        // The same change sets mode 2 and scene 0x7F on the lamp.
        assertEquals(1, lamp.diySpeed);
        assertEquals(2, lamp.lightMode);
        assertEquals(0x7F, lamp.scene);

        phone.click("+");
        // A touch at the colour wheel's centre picks white, 0xFFFFFF, which is appended after the
        // lamp's red, green and blue.
        phone.touch(phone.find(R.id.color_picker), 0.5f, 0.5f, 0.5f, 0.5f);
        phone.click(R.id.tv_save);
        phone.run(500);
        assertEquals(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF), lamp.diyColors);

        ViewGroup blocks = phone.find(R.id.snakeColorLayout);
        // The third child of the second colour block removes that block's colour. The lamp then
        // holds red, blue and white, with its speed still at 1.
        phone.click(((ViewGroup) blocks.getChildAt(1)).getChildAt(2));
        phone.run(500);
        assertEquals(Arrays.asList(0xFF0000, 0x0000FF, 0xFFFFFF), lamp.diyColors);
        assertEquals(1, lamp.diySpeed);

        // The scenes are the twelve built-in ones; the DIY scene has its own tab.
        phone.click(R.id.iv_light_preset);
        // Starry Night is sent as scene 10, and its tile then carries the tick.
        phone.click("Starry Night");
        phone.run(500);
        assertEquals(10, lamp.scene);
        assertEquals("Starry Night", FloodlightDetailActivityTest.selectedScene(phone));
    }

    /**
     * NATIVE graphics mode makes draw() write real pixels into the bitmap, which the pixel check
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void diyColoursAreJoinedByALine() {
        Lamp lamp = Lamps.put(3, "A4:C1:38:00:00:03");
        Phone phone = FloodlightDetailActivityTest.open(lamp, DIYFloodlightDetailActivity.class);
        phone.click(R.id.iv_light_diy_preset);
        phone.run(100);
        ViewGroup blocks = phone.find(R.id.snakeColorLayout);
        View parent = (View) blocks.getParent();
        Bitmap picture = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(picture));
        // Halfway between the red block and the green one.
        View red = blocks.getChildAt(0), green = blocks.getChildAt(1);
        // Child positions are relative to blocks, so blocks' left and top are added. For example,
        // with red.getRight() at 100 and green.getLeft() at 140, the sample falls 120 px past
        // blocks' left.
        int pixel = picture.getPixel(blocks.getLeft() + (red.getRight() + green.getLeft()) / 2,
                blocks.getTop() + (red.getTop() + red.getBottom()) / 2);
        // Red and green both above 0x40 mean the gap holds a colour that mixes the two; the
        // pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0x40 && Color.green(pixel) > 0x40);
    }

    @Test
    public void addedColourKeepsTheLampsSpeed() {
        Lamp lamp = Lamps.put(3, "A4:C1:38:00:00:03");
        // The lamp starts at speed 2, and adding a colour must send that speed along rather than a
        // default.
        lamp.diySpeed = 2;
        Phone phone = FloodlightDetailActivityTest.open(lamp, DIYFloodlightDetailActivity.class);
        phone.click(R.id.iv_light_diy_preset);
        phone.click("+");
        phone.touch(phone.find(R.id.color_picker), 0.5f, 0.5f, 0.5f, 0.5f);
        phone.click(R.id.tv_save);
        phone.run(500);
        assertEquals(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF), lamp.diyColors);
        assertEquals(2, lamp.diySpeed);
    }

    @Test
    public void inlineSchedulesSwitchAndDelete() {
        Lamp lamp = Lamps.put(3, "A4:C1:38:00:00:03");
        Phone phone = FloodlightDetailActivityTest.open(lamp, DIYFloodlightDetailActivity.class);
        phone.click(R.id.iv_light_schduler);
        // An empty slot opens the schedule screen for that slot.
        phone.click(R.id.iv_add);
        assertEquals(ScheduleDetailActivity.class, phone.top().getClass());
        // The slot index travels as the "idx" extra; a default of -1 makes a missing extra fail
        // the check.
        assertEquals(0, phone.top().getIntent().getIntExtra("idx", -1));
        phone.back();

        // A weekday schedule at 7:30, as the schedule screen saves it.
        DeviceInfo device = BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(lamp.mac);
        // Slot 0 is filled in place and sent through MeshService.setSchedule.
        SchedulerInfo schedule = device.schedulers.get(0);
        schedule.schedulerName = "Wake";
        schedule.hour = 7;
        schedule.minute = 30;
        schedule.weekMarr = Arrays.asList(1, 2, 3, 4, 5);
        schedule.opType = 1;
        MeshService.getInstance().setSchedule(device, schedule);
        phone.run(500);
        assertNotNull(lamp.schedule(-1, 1));
        // Hour 7 and minute 30 show as "07:30" with "AM".
        assertTrue(phone.texts().containsAll(Arrays.asList("Wake", "07:30", "AM")));
        // opType 1 shows as On, and days 1 to 5 show as Weekdays.
        assertEquals("On | Weekdays", ((TextView) phone.find(R.id.tv_schedule)).getText().toString());

        SwitchView onOff = phone.find(R.id.time_switch);
        assertTrue(onOff.isOpened());
        // Switching off removes the schedule from the lamp while the row stays; switching on sends
        // the schedule again.
        phone.click(R.id.time_switch);
        phone.run(500);
        assertNull(lamp.schedule(-1, 1));
        assertFalse(onOff.isOpened());
        phone.click(R.id.time_switch);
        phone.run(500);
        assertNotNull(lamp.schedule(-1, 1));

        // A swipe from 90% to 10% of the row's width uncovers the delete button.
        phone.touch(phone.find(R.id.swipe), 0.9f, 0.5f, 0.1f, 0.5f);
        phone.click(R.id.btn_drag_del);
        // The confirmation quotes the name and ends with a full-width question mark.
        assertTrue(phone.texts().contains("Remove  \"Wake\"  ？"));
        phone.click(R.id.btn_remove);
        phone.run(500);
        assertNull(lamp.schedule(-1, 1));
        assertFalse(phone.texts().contains("Wake"));
    }
}
