/*
 * Drives the app from a cold launch through a Phone host and checks what the user sees: the splash
 * first, then the home screen with its lights and groups tabs, then the privacy dialog's rules.
 * Privacy answers live in SharedPreferenceHelper, so a relaunch later in the same test reads what
 * an earlier click stored.
 */
package com.tellevan.ble_floodlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellevan.ble_floodlight.utils.BottomWebView;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 48 × 60 × 60 × 1000 = 172,800,000 ms; the long literal keeps the product in long arithmetic.
     */
    private static final long TWO_DAYS = 48 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Test
    public void startShowsTheLightsAndGroupsTabsUnderTheSplash() {
        phone.launch();
        // The splash is still on top at 0 ms and gone after 1500 ms.
        phone.run(0);
        assertEquals(SplashActivity.class, phone.top().getClass());
        phone.run(1500);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains(context.getString(R.string.tab_light)));
        assertTrue(phone.texts().contains(context.getString(R.string.tab_group)));
    }

    @Test
    public void privacyDialogUntilAgreedAndTwoDaysAfterARejection() {
        assertTrue(privacyShownAtStart());
        phone.click(R.id.cancel);
        assertNull(phone.find(R.id.ok));
        assertTrue(SharedPreferenceHelper.hasCheckedPrivacy(context));
        assertFalse(SharedPreferenceHelper.isPrivacyAgreed(context));

        assertFalse(privacyShownAtStart());
        // A rejection one minute short of two days ago still keeps the dialog away; at a full two
        // days the next start brings it back.
        SharedPreferenceHelper.setRejectTimestamp(context, System.currentTimeMillis() - TWO_DAYS + 60000);
        assertFalse(privacyShownAtStart());
        SharedPreferenceHelper.setRejectTimestamp(context, System.currentTimeMillis() - TWO_DAYS);
        assertTrue(privacyShownAtStart());

        // OK opens once the page is read to its end.
        assertFalse(phone.find(R.id.ok).isEnabled());
        ((BottomWebView) ((android.view.ViewGroup) phone.find(R.id.rl_web)).getChildAt(0)).scrollTo(0, 1);
        assertTrue(phone.find(R.id.ok).isEnabled());
        phone.click(R.id.ok);
        assertTrue(SharedPreferenceHelper.isPrivacyAgreed(context));
        // Agreeing clears the rejection time to 0, so the two-day rule no longer applies.
        assertEquals(0, SharedPreferenceHelper.getRejectTimestamp(context));
        assertFalse(privacyShownAtStart());
    }

    /**
     * Closes every screen and launches again, so each call is a fresh start that reads the stored
     * answers. The dialog shows over MainActivity, and the presence of its OK button is the sign
     * that it appeared.
     */
    private boolean privacyShownAtStart() {
        phone.closeAll();
        phone.launch();
        phone.run(1500);
        assertEquals(MainActivity.class, phone.top().getClass());
        return phone.find(R.id.ok) != null;
    }
}
