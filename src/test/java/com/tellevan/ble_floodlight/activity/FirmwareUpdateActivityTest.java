package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.model.Constant;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.host.FirmwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The version-range rule of the update check: offered when old_min_version <= software <= old_max_version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {
    private final FirmwareServer server = new FirmwareServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen for a floodlight of hardware 1 and waits for the check (and download) to end. */
    private FirmwareUpdateActivity open(int softwareVersion) throws InterruptedException {
        DeviceInfo lamp = new DeviceInfo();
        lamp.uuid = Constant.FloodLight >> 8;
        lamp.sub_uuid = Constant.FloodLight & 0xff;
        lamp.hwVersion = 1;
        lamp.softwareVersion = softwareVersion;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra("device", lamp);
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
        String latest = activity.getString(R.string.the_latest_version);
        TextView result = activity.findViewById(R.id.tv_update_result);
        for (int i = 0; i < 400 && !latest.contentEquals(result.getText())
                && activity.findViewById(R.id.btn_update).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.network_error)));
        return activity;
    }

    private static void assertNoUpdate(FirmwareUpdateActivity activity) {
        assertEquals(activity.getString(R.string.the_latest_version),
                ((TextView) activity.findViewById(R.id.tv_update_result)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void offersTheNewVersionUpToTheTopOfTheRange() throws Exception {
        FirmwareUpdateActivity activity = open(FirmwareServer.OLD_MAX);
        assertEquals("1.2", ((TextView) activity.findViewById(R.id.tv_latest_version)).getText().toString());
        assertEquals(activity.getString(R.string.UPDATE),
                ((TextView) activity.findViewById(R.id.btn_update)).getText().toString());
    }

    @Test
    public void offersNothingToALampAlreadyUpToDate() throws Exception {
        assertNoUpdate(open(FirmwareServer.NEW_VERSION));
    }

    @Test
    public void offersNothingBelowTheRange() throws Exception {
        server.put(Constant.FloodLight, 1, FirmwareServer.OLD_MAX, FirmwareServer.OLD_MAX, FirmwareServer.NEW_VERSION);
        assertNoUpdate(open(FirmwareServer.OLD_MIN));
    }
}
