/*
 * Opens the app info screen from home, with privacy settled and Bluetooth on, and checks the
 * version name, the mail link and the privacy page. The mail tap leaves the app, so its intent is
 * read from phone.others as a chooser that wraps an ACTION_SENDTO mailto. The privacy page is
 * traced from the WebView's last loaded URL back to the asset file it names.
 */
package com.tellevan.ble_floodlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.tellevan.ble_floodlight.BuildConfig;
import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {
    @Test
    public void versionMailLinkAndPrivacyPageFromTheAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setPrivacyAgreed(context, true);
        SharedPreferenceHelper.markPrivacyChecked(context);
        Lamps.bluetoothOn();
        Phone phone = new Phone();
        phone.launch();
        phone.run(1500);
        phone.click(R.id.iv_appinfo);
        assertEquals(AppInfoActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains(BuildConfig.VERSION_NAME));

        phone.click(R.id.ll_email);
        // The first intent that left the app is the chooser.
        Intent chooser = phone.others.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The company address is followed by "?", so the mailto carries query fields after it.
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith(context.getString(R.string.company_mail) + "?"));

        phone.click(R.id.ll_privacy_policy);
        assertEquals(PrivacyActivity.class, phone.top().getClass());
        String url = shadowOf((WebView) phone.find(R.id.web_container)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream page = context.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }
}
