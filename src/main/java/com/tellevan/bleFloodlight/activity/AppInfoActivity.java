/*
 * Shows the app version and two contact rows: one opens the privacy policy page in a browser, the
 * other starts a mail composer addressed to the company mail string.
 */
package com.tellevan.bleFloodlight.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;

@Layout(value = R.layout.layout_activity_appinfo)
public class AppInfoActivity extends BaseActivity {
    private TextView tvVersion;
    private View llPrivacyPolicy;
    private View llEmail;

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        // A single space, so the title area shows blank text.
        return " ";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }


    @Override
    protected void initView() {
        tvVersion = findViewById(R.id.tv_version);
        llPrivacyPolicy = findViewById(R.id.ll_privacy_policy);
        llEmail = findViewById(R.id.ll_email);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvVersion.setText(Utils.getAppVersionName(this));
        llPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https URI lets the user's browser handle the page.
                Uri uri = Uri.parse("https://privacy.example/terms/en/");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI with empty encoded subject and body, so mail apps open a
                // blank message to that address.
                Uri uri = Uri.parse("mailto:" + getResources().getString(R.string.company_mail)+"?subject=" + Uri.encode("") + "&body=" + Uri.encode(""));
                // ACTION_SENDTO limits handlers to apps for the mailto scheme; the chooser shows
                // them with a localized prompt.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                startActivity(Intent.createChooser(intent,getString(R.string.please_select_mail_applications)));
            }
        });
    }

    /**
     * Nothing is held that needs releasing.
     */
    @Override
    protected void destory() {
    }
}
