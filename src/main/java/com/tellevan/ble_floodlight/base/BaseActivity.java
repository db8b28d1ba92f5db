/*
 * Sets up each screen of the app: onCreate builds a vertical root with a wrap-height title slot
 * above a content slot that fills the rest, and both setContentView overrides route views into
 * those slots, inflating the title bar only when showTitle returns a non-empty string. Subclass
 * hooks are called in a fixed order: statusBarIsBlack, showTitle, the injected layout,
 * showLeftArrow, initView and initData, with destory running last in onDestroy. A receiver for
 * Bluetooth adapter state changes is registered in onCreate and unregistered in onDestroy, and
 * every onResume shows a dialog asking to enable Bluetooth while it is off. Helpers cover toasts,
 * a reusable confirm dialog and a loading dialog.
 */
package com.tellevan.ble_floodlight.base;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.utils.ActivityStackHelper;
import com.tellevan.ble_floodlight.utils.BaseUtils;
import com.tellevan.ble_floodlight.utils.HApi;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.utils.ViewInjectUtils;
import com.tellevan.ble_floodlight.view.LoadingView;
import com.tellevan.blelibrary.ble.LeBluetooth;

public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Toast toast;

    private FrameLayout mContentContainer;
    private FrameLayout mContentContainertitle;

    private AlertDialog mDialog;

    private AlertDialog.Builder confirmDialogBuilder;
    private BluetoothReceiver bluetoothReceiver;

    private ImageView iv_left_icon;
    private LinearLayout ll_btn_left;
    private ImageView ivLogo;
    private TextView rl_title_rightname;
    private RelativeLayout rl_title;
    private TextView textTitle;
    private boolean isShouwTitle = false;
    private String titleStr;
    private android.app.AlertDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        Log.e(TAG, " onCreate");
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().setNavigationBarColor(Color.parseColor("#06030B"));

        // checkBle may call finish, but onCreate still carries on through the rest of the setup
        // below.
        checkBle();
        if (statusBarIsBlack()) {
            BaseUtils.setImmersiveStatusBarColorBlack(this);
        } else {
            BaseUtils.setImmersiveStatusBar(this);
        }

        // The two slots must exist before the setContentView call below, since both overrides add
        // views to mContentContainer.
        this.initView(this);
        // This sets isShouwTitle, which the setContentView overrides read, so it has to run before
        // the layout is set.
        isShowTitle(showTitle());
        setStatusBar();

        // Goes through this class's setContentView override, so the title bar, if enabled, is
        // inflated and its views cached before the subclass layout is added.
        setContentView(ViewInjectUtils.injectLayout(this));


        ActivityStackHelper.add(this);

        // Runs after the layout is set so ll_btn_left has been found; with no title bar it stays
        // null and isShowTitleLeft does nothing.
        if (showLeftArrow()) {
            isShowTitleLeft(View.VISIBLE);
        } else {
            isShowTitleLeft(View.GONE);
        }
        initView();
        initData(savedInstanceState);

        bluetoothReceiver = new BluetoothReceiver(this);
        IntentFilter bleFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bleFilter);
    }

    protected void setStatusBar() {
        Utils.setTranslucentStatus(this);
    }

    private void initView(Context context) {
        // 从上往下布局
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // super.setContentView不一样，这样才能设置c我们自己的view
        super.setContentView(linearLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentContainertitle = new FrameLayout(context);

        linearLayout.addView(mContentContainertitle, params);

        // Height 0 with weight 1 makes the content slot take whatever height is left after the
        // title slot is measured at its wrap_content height.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params2.weight = 1;

        mContentContainer = new FrameLayout(context);
        linearLayout.addView(mContentContainer, params2);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isShouwTitle) {
            // With a non-null root, inflate attaches the title layout to the title slot and
            // returns that slot, so init searches within it. Each call with a title adds another
            // copy of the title layout.
            init(LayoutInflater.from(this).inflate(getTitleLayoutId(), mContentContainertitle));
        }

        // Inflates into the content slot without clearing it, so views from earlier calls stay.
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer);
    }

    /**
     * An override must supply views with all six ids that init looks up, because init sets
     * listeners and text on several of them without null checks.
     */
    public int getTitleLayoutId() {
        return R.layout.title_bar;
    }

    protected abstract boolean showLeftArrow();

    protected abstract boolean statusBarIsBlack();

    protected abstract String showTitle();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void destory();

    /**
     * Does nothing by default; init wires both the right text and the right icon to it, so a
     * subclass overrides it to react to either tap.
     */
    public void titleRightOnclick() {

    }

    @Override
    public void setContentView(View view) {
        if (isShouwTitle) {
            init(LayoutInflater.from(this).inflate(getTitleLayoutId(), mContentContainertitle));
        }
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.addView(view, params2);
    }

    /**
     * Caches the title bar views, sets the title text, makes the left button finish the activity
     * and applies HApi colours; each HApi value is a colour resource id passed to getColor, and -1
     * keeps the layout's own colour.
     */
    private void init(View view) {

        ll_btn_left = view.findViewById(R.id.ll_btn_left);
        rl_title = view.findViewById(R.id.rl_title);
        textTitle = view.findViewById(R.id.tv_title);
        rl_title_rightname = view.findViewById(R.id.tv_right_txt);
        ivLogo = view.findViewById(R.id.iv_right_icon);
        iv_left_icon = view.findViewById(R.id.iv_left_icon);

        if (!TextUtils.isEmpty(titleStr)) {
            textTitle.setText(titleStr);
        }

        ll_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_title_rightname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightOnclick();
            }
        });

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightOnclick();
            }
        });

        if (HApi.vrightColor != -1) {
            rl_title_rightname.setTextColor(getResources().getColor(HApi.vrightColor));
        }

        if (HApi.vtitleBg != -1) {
            rl_title.setBackgroundColor(getResources().getColor(HApi.vtitleBg));
        }

        if (HApi.vtitleColor != -1) {
            textTitle.setTextColor(getResources().getColor(HApi.vtitleColor));
        }
    }

    /**
     * A null or empty title turns the bar off and leaves titleStr unchanged; any other string
     * turns it on and is later shown by init.
     */
    private void isShowTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            isShouwTitle = false;
        } else {
            isShouwTitle = true;
            titleStr = title;
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; does nothing until a
     * title bar has been inflated.
     */
    public void isShowTitleLeft(int gone) {
        if (null != ll_btn_left) {
            ll_btn_left.setVisibility(gone);
        }
    }


    @Override
    protected void onDestroy() {
        // The subclass destory hook runs last, after the activity leaves ActivityStackHelper and
        // the receiver is unregistered.
        super.onDestroy();
        Log.e(TAG, " onDestroy");
        ActivityStackHelper.remove(this);
        if (null != bluetoothReceiver) {
            unregisterReceiver(bluetoothReceiver);
        }
        destory();
    }

    @Override
    public void finish() {
        super.finish();
        Log.e(TAG, " finish");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, " onResume");
        // Checked on every resume, so coming back from settings or another app with Bluetooth
        // still off shows the dialog again.
        if (!LeBluetooth.getInstance().isEnabled()) {
            showBleOpenDialog();
        }
    }

    /**
     * 系统蓝牙未打开
     */
    @SuppressLint("MissingPermission")
    public void showBleOpenDialog() {
        // The dialog is built once and kept in mDialog until a button or dismissBleOpenDialog
        // clears it, after which the next call builds a fresh one; the isShowing check below keeps
        // repeated resumes from showing it twice.
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back presses and outside taps do not close it; only its two
            // buttons do.
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.enable_bluetooth));
            builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialog = null;

                }
            });
            builder.setPositiveButton(getResources().getString(R.string.enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // From API 33 (TIRAMISU) the user is sent to the system Bluetooth settings
                    // screen; below that LeBluetooth.enable is asked to turn the adapter on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    } else {
                        LeBluetooth.getInstance().enable(BaseActivity.this);
                    }
                    mDialog.dismiss();
                    mDialog = null;

                }
            });
            mDialog = builder.create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Only acts when the dialog is on screen; a built but hidden dialog stays cached.
     */
    public void dismissBleOpenDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Does nothing while toast is null; when set, the same Toast object is reused with the new
     * text and a short duration.
     */
    public void toastMsg(CharSequence msg) {
        if (toast != null) {
            toast.setView(toast.getView());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * If LeBluetooth reports no BLE support for the application context, shows a short toast and
     * calls finish.
     */
    private void checkBle() {
        if (!LeBluetooth.getInstance().isSupport(getApplicationContext())) {
            showToastMsg("ble not support");
            finish();
        }
    }

    protected void showToastMsg(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确定警告对话框
     */
    public void showConfirmDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        // The builder is made once. Its title and negative button come from the first call, and
        // each call sets the message and the positive listener.
        if (confirmDialogBuilder == null) {
            confirmDialogBuilder = new AlertDialog.Builder(this);
            confirmDialogBuilder.setCancelable(true);
            confirmDialogBuilder.setTitle("Warn");
            confirmDialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        confirmDialogBuilder.setPositiveButton("Confirm", onClickListener);
        confirmDialogBuilder.setMessage(msg);
        // Builder.show creates a new dialog from the builder's current settings on each call and
        // shows it.
        confirmDialogBuilder.show();
    }

    /**
     * color is a colour resource id; without a title bar the call does nothing.
     */
    public void setRightTextColor(int color) {
        if (rl_title_rightname!=null){
            rl_title_rightname.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * Also makes the right text visible; without a title bar nothing happens.
     */
    public void setTitleTextRight(String text) {
        if (rl_title_rightname!=null){
            rl_title_rightname.setVisibility(View.VISIBLE);
            rl_title_rightname.setText(text);
        }

    }




    /**
     * The loading dialog is created lazily and kept in pd; the isShowing check stops a second show
     * while one is visible.
     */
    public void progressDialogShow() {
        if (pd == null) {
            pd = new LoadingView(this,R.style.AlertDialog,true);

            pd.setCancelable(true);
        }
        if (pd != null && !pd.isShowing()){
            pd.show();
        }

    }

    /**
     * Dropping pd after dismissing means the next progressDialogShow builds a new LoadingView.
     */
    public void progressDialogDismiss() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }


}
