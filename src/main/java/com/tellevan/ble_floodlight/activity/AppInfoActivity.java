/*
 * Shows the app version name and opens either PrivacyActivity or an email composer from its two
 * rows.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;

/**
 * 关于
 */
@Layout(R.layout.layout_activity_appinfo)
public class AppInfoActivity extends BaseActivity {
    private TextView tvVersion;
    private View llPrivacyPolicy;
    private View llEmail;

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
                AppInfoActivity.this.startActivity(new Intent(AppInfoActivity.this, PrivacyActivity.class));
            }
        });
        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI to the address in R.string.company_mail with an empty
                // subject and body; ACTION_SENDTO with mailto data is offered to email apps.
                Uri uri = Uri.parse("mailto:" + getResources().getString(R.string.company_mail) + "?subject=" + Uri.encode("") + "&body=" + Uri.encode(""));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                // The chooser asks the user to pick a mail app each time instead of using a
                // default.
                startActivity(Intent.createChooser(intent,
                        getString(R.string.please_select_mail_applications)));
            }
        });
    }

    @Override
    protected void destory() {

    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        // A single space leaves the title bar blank.
        return " ";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }
}
