/*
 * Runs MeshService end to end under Robolectric against the Lamps and Lamp hosts. Each test puts
 * lamps in range, then adds them through a scan and provisioning, auto-connects and sends
 * commands. It then checks both the app's DeviceInfo and the Lamp's own fields. Time passes only
 * by idling the main looper, where Lamps posts adverts after 100 ms, connections after 300 ms and
 * replies after 20 ms. setUp records event types in events and the last scanned device in found,
 * and add or addAndConnect must run before any command.
 */
package com.tellevan.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.MeshOtaEvent;
import com.tellevan.blelibrary.event.ScanEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshControllerTest {
    private BleLibApplication app;
    private MeshService mesh;
    /**
     * Event-type suffixes in arrival order; tests check only membership, so duplicates are
     * harmless.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last device a DEVICE_FOUND event carried; each later scan result overwrites it.
     */
    private DeviceInfo found;

    @Before
    public void setUp() {
        app = BleLibApplication.getInstance();
        // Runs before the service starts, so Lamps has reset itself for this application, granted
        // the BLE feature and broadcast the state change first.
        Lamps.bluetoothOn();
        app.addEventListener(ScanEvent.DEVICE_FOUND, e -> found = ((ScanEvent) e).advertisingDevice);
        for (String type : new String[]{"ADD_DEVICE_COMPLETE", "DEVICE_STATE", "SEND_COMMAND_FAIL"}) {
            app.addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_" + type, e -> events.add(type));
        }
        // as the home screen does: the phone creates the service
        app.startService(new Intent(app, MeshService.class));
        // Runs the tasks already due, so the service start is processed before getInstance is
        // read.
        idle(0);
        mesh = MeshService.getInstance();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, including Lamps'
        // posted adverts, connection callbacks and replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Search, pick the lamp found and add it, as the add-lights screens do. */
    private DeviceInfo add(Lamp lamp) {
        found = null;
        mesh.startAddDeviceScan();
        // 500 ms covers the 100 ms advert delay.
        idle(500);
        assertNotNull("lamp seen by the scan", found);
        mesh.startAddDevice(found);
        idle(3000);
        // Looked up by MAC in the app's mesh, so a failed add shows up in the callers' asserts.
        return app.getMesh().getDeviceByMacAddress(lamp.mac);
    }

    private DeviceInfo addAndConnect(Lamp lamp) {
        DeviceInfo info = add(lamp);
        mesh.autoConnect();
        // 6000 ms covers the 300 ms connection delay plus the state query and its 20 ms reply.
        idle(6000);
        return info;
    }

    @Test
    public void addsLampWhichThenAdvertisesThePhonesNetwork() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        DeviceInfo info = add(lamp);
        // found is the advert from before provisioning, so it still reads as unconfigured.
        assertFalse(found.configComplete);
        // Device type 1 is Constant.FloodLight in Lamps' type table.
        assertEquals(1, found.getDeviceType());
        assertTrue(events.contains("ADD_DEVICE_COMPLETE"));
        assertEquals(0x0010, info.shortMacAdrInt);
        assertEquals(0x0010, lamp.unicast);
        // Bytes 25-28 of the advert are the CRC32 of the lamp's netKey, which is now the phone's
        // key, not the default.
        byte[] crc = Arrays.copyOfRange(lamp.scanRecord(), 25, 29);
        assertTrue(BleUtils.isMyProvisionedCRC32(crc));
    }

    @Test
    public void connectsQueriesStateAndSwitchesTheLamp() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        DeviceInfo info = addAndConnect(lamp);
        assertTrue(events.contains("DEVICE_STATE"));
        // A fresh Lamp is on at brightness 100, which its state reply reports.
        assertEquals(1, info.getOnOff());
        assertEquals(100, info.brightnessValue);

        assertTrue(mesh.setOnOff(info, 0));
        idle(500);
        assertFalse(lamp.on);
        assertEquals(0, info.getOnOff());

        mesh.setBrightness(info, 40);
        idle(500);
        assertEquals(40, lamp.brightness);
        assertEquals(40, info.brightnessValue);
        assertFalse(events.contains("SEND_COMMAND_FAIL"));
    }

    @Test
    public void groupEditMovesTheLampAndGroupCommandsReachIt() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        DeviceInfo info = addAndConnect(lamp);
        int group = app.generateGroupAdrInt();
        // Action 1 adds the lamp to the group and the later call with 2 removes it, matching
        // OP_EDIT_GROUP's first payload byte.
        mesh.setGroup(info.shortMacAdr, group, 1);
        idle(500);
        GroupInfo groupInfo = app.getMesh().getGroupByAddress(group);
        assertNotNull(groupInfo);
        assertEquals(group, info.groupAdrInt);
        assertTrue(groupInfo.deviceInfos.contains(info));
        assertTrue(lamp.groups.contains(group));

        assertTrue(mesh.setGroupOnOff(groupInfo, 0));
        idle(1500);
        assertFalse(lamp.on);
        assertEquals(0, info.getOnOff());

        mesh.setGroup(info.shortMacAdr, group, 2);
        idle(500);
        // After removal the device is back in the default group 0xC000, which a Lamp joins when it
        // is provisioned.
        assertEquals(0xC000, info.groupAdrInt);
        assertFalse(groupInfo.deviceInfos.contains(info));
        assertFalse(lamp.groups.contains(group));
    }

    @Test
    public void scheduleFrameCarriesDaysTimeAndAction() {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        DeviceInfo info = addAndConnect(lamp);
        SchedulerInfo schedule = info.schedulers.get(0);
        schedule.weekMarr = new ArrayList<>(Arrays.asList(1, 0)); // Monday and Sunday
        schedule.hour = 7;
        schedule.minute = 30;
        schedule.opType = 1;
        mesh.setSchedule(info, schedule);
        // Overwritten after sending, so the asserts below show that the values come back from the
        // lamp's reply.
        schedule.weekMarr = new ArrayList<>();
        schedule.hour = 0;
        idle(500);
        // Group id -1 selects the lamp's own schedule, here at index 1.
        assertNotNull(lamp.schedule(-1, 1));
        assertTrue(schedule.isEnable);
        assertEquals(Arrays.asList(1, 0), schedule.weekMarr);
        assertEquals(7, schedule.hour);
        assertEquals(30, schedule.minute);
        assertEquals(1, schedule.opType);

        schedule.deleteType = 0;
        mesh.deleteSchdule(info, 1);
        idle(500);
        assertEquals(null, lamp.schedule(-1, 1));
        assertFalse(schedule.isEnable);
    }

    @Test
    public void versionReplyKeepsAHighLowByte() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        lamp.hwVersion = 2;
        lamp.swVersion = 0x0185;
        DeviceInfo info = addAndConnect(lamp);
        mesh.getDeviceSnMac(info, 1);
        idle(500);
        assertEquals(2, info.hwVersion);
        assertEquals(0x0185, info.softwareVersion);
        assertEquals("1.85", BleUtils.getVersionString(info.softwareVersion));
    }

    @Test
    public void otaSendsTheWholeImageAndSwitches() {
        Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");
        DeviceInfo info = addAndConnect(lamp);
        // 1000 bytes is not a multiple of the 64-byte packet step: 15 full packets and a final
        // 40-byte one.
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        List<String> ota = new ArrayList<>();
        app.addEventListener(MeshOtaEvent.EVENT_TYPE_OTA_SUCCESS, e -> ota.add(e.getType()));
        app.addEventListener(MeshOtaEvent.EVENT_TYPE_OTA_FAIL, e -> ota.add(e.getType()));
        assertTrue(mesh.startMeshOTA(info, image));
        idle(10000);
        assertEquals(Arrays.asList(MeshOtaEvent.EVENT_TYPE_OTA_SUCCESS), ota);
        assertTrue(Arrays.equals(image, lamp.firmware));
        // The image starts with 0, not 'F' 'W', so the switch sets 0x0100 + 1.
        assertEquals(0x0101, lamp.swVersion);

        // A farther lamp, found by a search, is added and updated while the phone is connected to the first.
        Lamp far = Lamps.put(1, "A4:C1:38:00:00:02");
        // Weaker than the default -50.
        far.rssi = -80;
        mesh.startAddDeviceScan();
        idle(1500);
        mesh.autoConnect();
        idle(6000);
        // Cleared so that ADD_DEVICE_COMPLETE below can only come from the far lamp.
        events.clear();
        mesh.startAddDevice(found);
        idle(3000);
        assertTrue(events.contains("ADD_DEVICE_COMPLETE"));
        mesh.autoConnect();
        idle(6000);
        ota.clear();
        // The far lamp is reached through the first lamp's connection: Lamps routes each frame to
        // every in-range lamp that shares the proxy's netKey.
        assertTrue(mesh.startMeshOTA(app.getMesh().getDeviceByMacAddress(far.mac), image));
        idle(10000);
        assertEquals(Arrays.asList(MeshOtaEvent.EVENT_TYPE_OTA_SUCCESS), ota);
        assertTrue(Arrays.equals(image, far.firmware));
    }
}
