/*
 * Opens each activity of the app with an intent shaped like its caller's. It then checks that the
 * activity comes up on top and has not finished itself. lamp() inserts three devices of different
 * firmware types into the app's mesh, and the group at 0xC000 is read from the same mesh to serve
 * as the group extra. open() starts each intent, runs 1500 ms, checks, then goes back, so one
 * Phone opens the screens one after another.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.Constant;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.store.Mesh;
import com.tellevan.host.FirmwareServer;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Each screen of the program opens from an intent like the one its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One Phone per test instance, shared by every open() call.
     */
    private final Phone phone = new Phone();

    @Test
    public void everyScreenOpens() throws Exception {
        // The firmware server is started before any screen opens.
        new FirmwareServer().start();
        Mesh mesh = BleLibApplication.getInstance().getMesh();
        DeviceInfo flood = lamp(Constant.FloodLight, 0x10);
        DeviceInfo plant = lamp(Constant.PlantLight, 0x14);
        DeviceInfo diy = lamp(Constant.FloodLight_DIY, 0x18);
        // 0xC000 is the address GroupsTest calls ALL. The mesh is expected to hold it before any
        // group is created.
        GroupInfo all = mesh.getGroupByAddress(0xC000);
        // BleConnectActivity takes a list of found devices; here the list holds only the
        // floodlight.
        ArrayList<DeviceInfo> found = new ArrayList<>();
        found.add(flood);

        open(new Intent().setClass(app(), MainActivity.class));
        open(intent(AppInfoActivity.class));
        open(intent(PrivacyActivity.class));
        open(intent(ResetDeviceActivity.class));
        open(intent(BleSearchActivity.class));
        open(intent(BleConnectActivity.class).putExtra("device", found));
        open(intent(ConnectFailActivity.class).putExtra("ConnectFailActivityName", "Why did it fail?"));
        open(intent(AddGroupActivity.class));
        // AddGroupActivity is opened twice: once with no group and once with one.
        open(intent(AddGroupActivity.class).putExtra("groupInfo", all));
        open(intent(FloodlightDetailActivity.class).putExtra("deviceInfo", flood));
        open(intent(DIYFloodlightDetailActivity.class).putExtra("deviceInfo", diy));
        open(intent(DIYGradientActivity.class).putExtra("mCurrentDevice", diy));
        open(intent(PlantlightDetailActivity.class).putExtra("deviceInfo", plant));
        open(intent(PlantlightDetailActivity2.class).putExtra("deviceInfo", plant));
        open(intent(GroupDetailActivity.class).putExtra("groupInfo", all));
        open(intent(GroupSettingActivity.class).putExtra("groupInfo", all));
        open(intent(DeviceSettingActivity.class).putExtra("deviceModel", flood));
        open(intent(FirmwareUpdateActivity.class).putExtra("device", flood));
        open(intent(ScheduleListActivity.class).putExtra("deviceModel", plant));
        open(intent(ScheduleListActivity.class).putExtra("groupModel", all));
        // ScheduleDetailActivity is opened for a lamp with idx 0 and for a group with idx 1.
        open(intent(ScheduleDetailActivity.class).putExtra("deviceInfo", flood).putExtra("idx", 0));
        open(intent(ScheduleDetailActivity.class).putExtra("groupInfo", all).putExtra("idx", 1));
    }

    /**
     * Builds a DeviceInfo and stores it in the mesh. fwtype is split into uuid, its high byte, and
     * sub_uuid, its low byte: 0x0203 would give 2 and 3. The address forms the MAC's last part
     * (0x10 gives "A4:C1:38:00:00:10"). It also fills a two-byte short address whose first byte is
     * 0, so it must fit in one byte for shortMacAdr and shortMacAdrInt to agree.
     */
    private DeviceInfo lamp(int fwtype, int address) {
        DeviceInfo info = new DeviceInfo();
        info.macAddress = String.format("A4:C1:38:00:00:%02X", address);
        info.uuid = fwtype >> 8;
        info.sub_uuid = fwtype & 0xff;
        info.shortMacAdr = new byte[]{0, (byte) address};
        info.shortMacAdrInt = address;
        info.name = "Lamp " + address;
        info.hwVersion = 1;
        info.softwareVersion = FirmwareServer.OLD_MAX;
        BleLibApplication.getInstance().getMesh().insertDevice(info);
        return info;
    }

    private void open(Intent intent) {
        phone.start(intent);
        phone.run(1500);
        Activity top = phone.top();
        assertEquals(intent.getComponent().getClassName(), top.getClass().getName());
        // isFinishing catches a screen that calls finish while it starts.
        assertFalse(top.getClass().getSimpleName() + " closed itself", top.isFinishing());
        // Back leaves the screen, so the next intent starts from the one below it.
        phone.back();
    }

    /**
     * The cast requires the app under Robolectric to be a BleLibApplication.
     */
    private static BleLibApplication app() {
        return (BleLibApplication) RuntimeEnvironment.getApplication();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(app(), cls);
    }
}
