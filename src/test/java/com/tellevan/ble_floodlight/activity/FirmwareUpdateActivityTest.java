/*
 * Runs the firmware update against a local FirmwareServer that is started before each test and
 * stopped after it. Two tests go from home through a lamp's detail screen and settings to the
 * update screen, then either transfer the image to a simulated lamp or lose the lamp mid-transfer.
 * The rest start FirmwareUpdateActivity directly with a made-up DeviceInfo to test the server's
 * answers and the version range. Server replies arrive on other threads, so until() mixes
 * wall-clock sleeps with phone time before it asserts.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellevan.ble_floodlight.AddedLamps;
import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.Constant;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.store.Mesh;
import com.tellevan.host.FirmwareServer;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15, the firmware update from a lamp's detail screen through its settings, and the version
 * range rule of the check: offered when old_min_version <= software <= old_max_version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {
    private final FirmwareServer server = new FirmwareServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before until() reads it.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lets the phone run until done, waiting for the server's answers on their own threads (up to
     * ten seconds of the wall clock, for a busy machine).
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 100 ms and runs the phone for 100 ms, for at most 100 rounds; the
        // final assert turns a timeout into a test failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            phone.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** From the home screen: the lamp's detail screen (until its check answers), settings, firmware. */
    private void openFirmwareScreen(Lamp lamp, boolean offered) throws InterruptedException {
        phone.click(R.id.rl_bg);
        Mesh mesh = BleLibApplication.getInstance().getMesh();
        // Both the mesh model's update flag and the red dot on screen must match offered, which
        // shows that the check has answered.
        until(() -> mesh.getDeviceByMacAddress(lamp.mac).isNewFirmwareUpdate == offered
                && offered == (phone.find(R.id.tv_red_pot) != null));
        phone.click(R.id.iv_setting);
        phone.run(500);
        // Settings shows the new version only when one is offered, and empty text otherwise.
        assertEquals(offered ? "1.2" : "", ((TextView) phone.find(R.id.tv_fw_ver)).getText().toString());
        phone.click(R.id.ll_firmware_update);
        // Once its own check is done, the update screen shows either the update button or a result
        // text.
        until(() -> phone.find(offered ? R.id.btn_update : R.id.tv_update_result) != null);
    }

    @Test
    public void updatesAPlantLightToTheServersVersionThenOffersNothingMore() throws Exception {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        phone = AddedLamps.start(lamp);
        openFirmwareScreen(lamp, true);
        assertEquals("1.0", ((TextView) phone.find(R.id.tv_current_version)).getText().toString());
        assertEquals("1.2", ((TextView) phone.find(R.id.tv_latest_version)).getText().toString());

        phone.click(context.getString(R.string.UPDATE));
        // At 3.4 s into the update, the progress bar sits strictly between 0 and 100.
        phone.run(3400);
        int progress = ((ProgressBar) phone.find(R.id.pb_ota)).getProgress();
        assertTrue("progress " + progress, progress > 0 && progress < 100);
        phone.run(2000);
        assertTrue(phone.texts().contains(context.getString(R.string.succeed)));
        assertEquals(FirmwareServer.NEW_VERSION, lamp.swVersion);
        // The downloaded image is the .bin file in the app's files dir, and the lamp must hold
        // exactly its bytes.
        File[] bins = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".bin"));
        assertArrayEquals(Files.readAllBytes(bins[0].toPath()), lamp.firmware);

        phone.click(context.getString(R.string.ok));
        phone.run(8000);
        assertEquals(MainActivity.class, phone.top().getClass());
        // After the update, the same lamp is no longer offered anything.
        openFirmwareScreen(lamp, false);
        assertTrue(phone.texts().contains(context.getString(R.string.the_latest_version)));
        // current_version is trimmed and joined with " 1.2" to match the text on screen.
        assertTrue(phone.texts().contains(context.getString(R.string.current_version).trim() + " 1.2"));
    }

    @Test
    public void failsWhenTheLampLeavesRangeDuringTheUpdate() throws Exception {
        Lamp lamp = Lamps.put(2, "A4:C1:38:00:00:02");
        phone = AddedLamps.start(lamp);
        openFirmwareScreen(lamp, true);
        phone.click(context.getString(R.string.UPDATE));
        phone.run(3400);
        // Leaving range mid-transfer makes the update fail and brings the button back.
        Lamps.setInRange(lamp, false);
        phone.run(1500);
        assertTrue(phone.texts().contains(context.getString(R.string.update_failed)));
        assertNotNull(phone.find(R.id.btn_update));
        // The lamp keeps its starting version and stores no firmware.
        assertEquals(0x0100, lamp.swVersion);
        assertNull(lamp.firmware);
    }

    /** Opens the screen for a floodlight of hardware 1 and waits for the check (and download) to end. */
    private void open(int softwareVersion) throws InterruptedException {
        open(Constant.FloodLight, softwareVersion);
        // A network_error toast here would mean the check never got a usable answer.
        assertFalse(ShadowToast.showedToast(context.getString(R.string.network_error)));
    }

    private void open(int fwtype, int softwareVersion) throws InterruptedException {
        DeviceInfo lamp = new DeviceInfo();
        // fwtype packs two fields: the bits above the low byte go to uuid and the low byte goes to
        // sub_uuid. For example, 0x1234 gives 0x12 and 0x34.
        lamp.uuid = fwtype >> 8;
        lamp.sub_uuid = fwtype & 0xff;
        lamp.hwVersion = 1;
        lamp.softwareVersion = softwareVersion;
        phone = new Phone();
        // The device travels as the "device" extra, so no mesh or lamp is needed.
        phone.start(new Intent(context, FirmwareUpdateActivity.class).putExtra("device", lamp));
        // Waits for either outcome, because which one appears is what each test checks.
        until(() -> phone.find(R.id.btn_update) != null || phone.find(R.id.tv_update_result) != null);
    }

    @Test
    public void aTypeTheServerHasNothingForIsANetworkError() throws Exception {
        open(24842, FirmwareServer.OLD_MIN); // the server answers 404
        assertTrue(ShadowToast.showedToast(context.getString(R.string.network_error)));
        assertNotNull(phone.find(R.id.tv_update_result));
    }

    @Test
    public void offersTheNewVersionUpToTheTopOfTheRange() throws Exception {
        // OLD_MAX itself is inside the range, so the upper bound is inclusive.
        open(FirmwareServer.OLD_MAX);
        assertEquals("1.2", ((TextView) phone.find(R.id.tv_latest_version)).getText().toString());
    }

    @Test
    public void offersNothingBelowTheRange() throws Exception {
        // The floodlight entry for hardware 1 now has a range that starts at OLD_MAX, which leaves
        // OLD_MIN below it.
        server.put(Constant.FloodLight, 1, FirmwareServer.OLD_MAX, FirmwareServer.OLD_MAX, FirmwareServer.NEW_VERSION);
        open(FirmwareServer.OLD_MIN);
        assertEquals(context.getString(R.string.the_latest_version),
                ((TextView) phone.find(R.id.tv_update_result)).getText().toString());
        // No update button is shown when nothing is offered.
        assertNull(phone.find(R.id.btn_update));
    }
}
