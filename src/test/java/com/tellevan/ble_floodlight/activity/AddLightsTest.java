/*
 * Exercises adding lights from the home screen against the simulated lamps in Lamps: the reset
 * hint, search, selection, provisioning one by one, naming, and the fail screens. Each test builds
 * two lamps as fields. searchFromHome launches the app on its first call with privacy already
 * settled and Bluetooth on, then walks to the search screen; a later call reuses the running app.
 * The lamps' own state (provisioned, unicast address, in range) is checked alongside the texts on
 * screen.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Adding lights from the home screen: reset hint, search, pick, add one by one, name; the fail screen. */
@RunWith(RobolectricTestRunner.class)
public class AddLightsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each lamp's MAC string is also the text the search and naming lists show for it until it is
     * named.
     */
    private final Lamp flood = Lamps.put(1, "A4:C1:38:00:00:01");
    private final Lamp plant = Lamps.put(2, "A4:C1:38:00:00:02");
    private final Phone phone = new Phone();

    @Test
    public void addTwoLightsAndNameThem() {
        searchFromHome();
        // The search header counts both lamps in range, as "2 " followed by the LIGHTS string.
        assertTrue(phone.texts().contains("2 " + context.getString(R.string.LIGHTS)));
        phone.click(flood.mac);
        phone.click(plant.mac);
        phone.click(R.id.btn_next);
        // Twelve seconds are allowed for provisioning both lamps in turn.
        phone.run(12000);
        assertTrue(phone.texts().contains(summary(2, 0)));
        assertTrue(flood.isProvisioned() && plant.isProvisioned());
        // Each provisioned lamp must get its own unicast address.
        assertNotEquals(flood.unicast, plant.unicast);

        rename(0, "Porch");
        assertTrue(phone.texts().contains("Porch"));
        // A second light given a name that is already taken gets the naming_repet toast and keeps
        // showing its MAC.
        rename(1, "Porch"); // taken
        assertEquals(context.getString(R.string.naming_repet), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.texts().contains(plant.mac));

        phone.click(R.id.btn_ok);
        phone.run(8000);
        assertEquals(MainActivity.class, phone.top().getClass());
        List<String> home = phone.texts();
        assertTrue(home.contains("Porch") && home.contains(plant.mac));
        assertFalse(home.contains(context.getString(R.string.Offline)));
    }

    @Test
    public void quitAfterTheFirstOfTwoLightsGoesHome() {
        searchFromHome();
        phone.click(flood.mac);
        phone.click(plant.mac);
        phone.click(R.id.btn_next);
        // Waits at most 100 × 100 ms = 10 s of phone time for the first light's result icon, then
        // quits while the second light is still pending.
        for (int i = 0; i < 100 && phone.find(R.id.iv_connect_result) == null; i++) {
            phone.run(100);
        }
        phone.click(R.id.iv_closed);
        phone.click(context.getString(R.string.QUIT));
        phone.run(1000);
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void failScreenWhenALightCannotBeAddedOrNoneIsFound() {
        searchFromHome();
        // Selecting all takes both lamps, so with the floodlight out of range the run ends with 1
        // added and 1 failed.
        phone.click(context.getString(R.string.all_check));
        Lamps.setInRange(flood, false);
        phone.click(R.id.btn_next);
        phone.run(15000);
        assertTrue(phone.texts().contains(summary(1, 1)));
        assertFalse(flood.isProvisioned());
        phone.click(R.id.btn_fail);
        assertFailScreen(R.string.whyFailed);
        phone.back();
        phone.click(R.id.btn_ok);
        phone.run(8000);

        // The plant light is in the mesh now and the floodlight out of range: nothing to find.
        searchFromHome();
        // After twelve seconds with nothing found, the search title stays, and tv_fail_reason
        // leads to the fail screen.
        phone.run(12000);
        assertTrue(phone.texts().contains(context.getString(R.string.search_title)));
        phone.click(R.id.tv_fail_reason);
        assertFailScreen(R.string.search_fail_title);
    }

    @Test
    public void searchOpensOnAndroid11WhereTheScanPermissionDoesNotExist() {
        // SDK_INT is forced to Android 11 (API 30), and the two Bluetooth permissions that arrived
        // in API 31 are denied; the walk in searchFromHome must still reach BleSearchActivity.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        searchFromHome();
    }

    /**
     * On the first call only, when no screen is open yet, it marks privacy as agreed and checked
     * so that no dialog covers the home screen, switches Bluetooth on, and launches past the 1500
     * ms splash. Its asserts fail the calling test if the reset hint or the search screen does not
     * open.
     */
    private void searchFromHome() {
        if (phone.top() == null) {
            SharedPreferenceHelper.setPrivacyAgreed(context, true);
            SharedPreferenceHelper.markPrivacyChecked(context);
            Lamps.bluetoothOn();
            phone.launch();
            phone.run(1500);
        }
        phone.click(R.id.iv_add);
        phone.click(R.id.ll_add_device);
        assertEquals(ResetDeviceActivity.class, phone.top().getClass());
        phone.click(R.id.tv_confirm_btn);
        assertEquals(BleSearchActivity.class, phone.top().getClass());
        phone.run(1500);
    }

    /**
     * getChildAt counts only rows attached to the list, so the row must be on screen.
     */
    private void rename(int row, String name) {
        RecyclerView list = phone.find(R.id.recycler_view);
        phone.click(list.getChildAt(row).findViewById(R.id.ll_rename));
        ((EditText) phone.find(R.id.et_input)).setText(name);
        phone.click(R.id.tv_confirm);
    }

    /**
     * Builds the result line as it appears on screen; for example, summary(1, 1) gives "1 " +
     * success + three spaces + "1 " + fail.
     */
    private String summary(int added, int failed) {
        return added + " " + context.getString(R.string.success) + "   " + failed + " " + context.getString(R.string.fail);
    }

    /**
     * Every fail screen shows its own title plus the first and third description lines.
     */
    private void assertFailScreen(int title) {
        assertEquals(ConnectFailActivity.class, phone.top().getClass());
        List<String> texts = phone.texts();
        assertTrue(texts.contains(context.getString(title)));
        assertTrue(texts.contains(context.getString(R.string.search_fail_describe_1)));
        assertTrue(texts.contains(context.getString(R.string.search_fail_describe_3)));
    }
}
