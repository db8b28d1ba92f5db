/*
 * Shows a splash screen and, when the base class calls initView, checks for the location
 * permission. On SDK 24 and above it asks for fine location through RxPermissions. A grant, or any
 * older SDK, closes the screen after one second. A denial instead opens a dialog whose two buttons
 * both close it. The data and teardown hooks are left empty.
 */
package com.tellevan.ble_floodlight;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.CommentUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

@Layout(R.layout.layout_activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * These three overrides set up the base class's bar: no back arrow, a null title, and a status
     * bar that is not black.
     */
    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    /**
     * The permission flow starts as soon as the view is set up. No user action is needed.
     */
    @Override
    protected void initView() {
        getPermissions();
    }

    /**
     * Location permission is requested only when SDK_INT is 24 or higher. Android needs it before
     * BLE scan results are delivered.
     */
    private void getPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT >= 24){
            // The request emits a single Boolean once the user answers. It is true only when the
            // permission is granted.
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // Denial opens the dialog. A grant waits one second, then finishes
                            // the splash, uncovering MainActivity underneath.
                            if (!aBoolean){
                                showDialog();
                            }else {
                                finishAfterASecond();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }else {
            // Below SDK 24 no runtime prompt is made. The screen closes on the same one-second
            // timer as a grant.
            finishAfterASecond();
        }
    }

    private void finishAfterASecond() {
        // A Handler made with no Looper argument binds to the calling thread's looper. finish
        // therefore runs on that thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },1000);
    }

    /**
     * Both buttons close the splash. "Set permissions" first opens the app's permission settings
     * through CommentUtils.
     */
    private void showDialog() {
        CustomDialog builder = new CustomDialog.Builder(this).setTitle("Tips")
                .setMessage("Permission has been denied, please set permission")
                .setPositiveButton("Exit app", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Set permissions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The permission settings screen is launched first, while the activity is
                        // still a live context. The splash then closes.
                        CommentUtils.openPermission(SplashActivity.this);
                        finish();
                    }
                }).create();

        builder.show();
    }

    /**
     * No teardown is needed here because nothing is held beyond the delayed finish.
     */
    @Override
    protected void destory() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
