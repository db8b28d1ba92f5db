/*
 * Shows the mesh's devices in a two-column grid, or an empty view with an add-light button when
 * there are none. Taps become on/off commands or type-specific detail screens, and a light whose
 * state is not 0 or 1 gets a delete dialog instead. init starts MeshService, builds the views,
 * loads the devices, registers for mesh events and schedules a task that every 180 s reloads the
 * devices and asks for their states. Mesh events drive refreshes: SERVICE_CREATE enables the
 * MeshService calls, add and remove completions rebuild the list, and state and disconnect events
 * redraw it. listDevice is filled from getDevices or getMyDevices depending on the path, and
 * onClick indexes it by adapter position.
 */
package com.tellevan.ble_floodlight.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.activity.DIYFloodlightDetailActivity;
import com.tellevan.ble_floodlight.activity.FloodlightDetailActivity;
import com.tellevan.ble_floodlight.activity.PlantlightDetailActivity;
import com.tellevan.ble_floodlight.activity.ResetDeviceActivity;
import com.tellevan.ble_floodlight.adapter.HomeLightAdapter;
import com.tellevan.ble_floodlight.base.BaseFragment;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.ble_floodlight.view.LoadingView;
import com.tellevan.ble_floodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.util.List;

//首页
public class HomeLightFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private static final String TAG = "HomeLightFragment";


    private RecyclerView recyclerView;
    private HomeLightAdapter homeLightAdapter;
    /**
     * Indexed by adapter position in onClick; showView, reloadUI and the disconnect event fill it
     * from getDevices, while onResume and the delete dialog use getMyDevices.
     */
    private List<DeviceInfo> listDevice;
    /**
     * Holder for the empty-state view that getEmptyView inflates into it.
     */
    private ConstraintLayout clEmpty;
    private TextView btnAddLight;
    /**
     * Set by the SERVICE_CREATE event, or in init when the service already runs; until then
     * onResume and checkOffline make no MeshService calls.
     */
    private boolean isServiceCreated = false;
    /**
     * Loading dialog, built on the first progressDialogShow call and reused after that.
     */
    private AlertDialog pd;


    /**
     * define test circle cycle time
     */
    private static final long OFFLINE_CHECK_TIME_INTERVAL = 180 * 1000;

    /**
     * Created in init; it carries only offlineCheckTask, and onDestroy clears everything posted to
     * it.
     */
    private Handler mDelayHandler = null;
    private Runnable offlineCheckTask = new Runnable() {
        @Override
        public void run() {
            checkOffline();
            // Reposting after each run keeps the check going every 180000 ms (180 s) until
            // onDestroy removes it.
            mDelayHandler.postDelayed(this, OFFLINE_CHECK_TIME_INTERVAL);
        }
    };



    public static Fragment newInstance() {
        HomeLightFragment homeLightFragment = new HomeLightFragment();
        return homeLightFragment;
    }



    @Override
    public void onResume() {
        super.onResume();
        // autoConnect and the redraw wait for isServiceCreated, but the list is reloaded and shown
        // either way.
        if (isServiceCreated) {
            MeshService.getInstance().autoConnect();
            homeLightAdapter.notifyDataSetChanged();
        }
        showView2();
    }

    /*
    * periodically reload the device list and state once the mesh service is running
     */
    public void checkOffline() {
        if (isServiceCreated) {
            reloadUI();
        }
    }

    /**
     * Reads the full list from getDevices, asks the service for every device's state and redraws;
     * it calls no resetData, so the adapter keeps the list object it was last given.
     */
    private void reloadUI() {
        getFromDataBase();
        MeshService.getInstance().getAllDeviceState();
        homeLightAdapter.notifyDataSetChanged();
    }


    /**
     * init the show view
     */
    private void showView() {
        // Full reload from getDevices, then toggles the empty view and resets the adapter.
        getFromDataBase();
        isShowIconWithoutDevice();
        setAdapter();
    }

    private void showView2() {
        // Same as showView but reads getMyDevices instead of getDevices.
        listDevice = BleLibApplication.getInstance().getMesh().getMyDevices();
        isShowIconWithoutDevice();
        setAdapter();
    }

    /**
     * init
     *
     * @param bundle
     */
    @Override
    protected void init(Bundle bundle) {

        // Handler() binds to the looper of the thread running init.
        mDelayHandler = new Handler();

        initService();
        // getEmptyView and initRecyclerView must run before showView, which uses clEmpty and
        // homeLightAdapter.
        getEmptyView();
        initRecyclerView();
        showView();

        addEventListener();
        // A service still running from an earlier start sends no SERVICE_CREATE again.
        if (MeshService.getInstance() != null) {
            isServiceCreated = true;
            // Runs one reload and state request at once instead of waiting for the first 180 s
            // tick.
            checkOffline();
        }

        // The first periodic check comes 180 s after init; the task then reposts itself.
        mDelayHandler.postDelayed(offlineCheckTask, OFFLINE_CHECK_TIME_INTERVAL);
    }

    /**
     * initService
     */
    private void initService() {
        Intent intent = new Intent(getActivity(), MeshService.class);
        getActivity().startService(intent);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * 仅加载一次的懒加载方法
     */
    @Override
    protected void lazyLoadOne() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops events from reaching this fragment after it is destroyed.
        BleLibApplication.getInstance().removeEventListener(this);
        //stop offline check task
        mDelayHandler.removeCallbacksAndMessages(null);
    }

    private void addEventListener() {
        // Each type registered here is handled in performed; the delete dialog calls this again
        // after removing a device.
        BleLibApplication.getInstance().addEventListener("com.tellevan.SERVICE_CREATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.SERVICE_DESTROY", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DISCONNECT_DEVICE", this);
    }

    /**
     * initview set data
     */
    private void getEmptyView() {
        // Inflated without a parent and then added to clEmpty, whose visibility
        // isShowIconWithoutDevice switches.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_light_empty, null, false);
        btnAddLight = view.findViewById(R.id.btn_add_light);
        btnAddLight.setOnClickListener(v -> startActivity(new Intent(getActivity(), ResetDeviceActivity.class)));

        clEmpty.addView(view);
    }

    /**
     * initRecyclerView
     */
    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        homeLightAdapter = new HomeLightAdapter(this);
        recyclerView.setAdapter(homeLightAdapter);
        // dp_9 in pixels, passed to SpaceHomeLightItemDecoration.
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_9);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spacing));
    }

    /**
     * get the devices from database
     */
    private void getFromDataBase() {
        listDevice = BleLibApplication.getInstance().getMesh().getDevices();

        Log.e(TAG, "getFromDataBase: " + listDevice.size());

    }

    /**
     * set to adapter
     */
    private void setAdapter() {
        homeLightAdapter.resetData(listDevice);
        homeLightAdapter.notifyDataSetChanged();
    }

    /**
     * If there is no listDevice, display an image with no listDevice
     */
    private void isShowIconWithoutDevice() {
        // An empty list hides the grid and shows the add-light view; any device reverses that.
        if (listDevice.size() > 0) {
            clEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            clEmpty.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 将view与fragment绑定
     *
     * @param view
     */
    @Override
    protected void bindView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        clEmpty = view.findViewById(R.id.cl_empty);

    }

    /**
     * 返回fragmen，显示ui资源文件
     *
     * @return
     */
    @Override
    protected int layout() {
        return R.layout.layout_fragment_home_light;
    }


    @Override
    public void onClick(View view) {
        // The clicked view's tag must be its row's HomeLightListViewHolder; the cast happens
        // before the position check.
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
        HomeLightAdapter.HomeLightListViewHolder holder = (HomeLightAdapter.HomeLightListViewHolder) viewHolder;
        int position = holder.getAdapterPosition();
        // The row is no longer bound to an item, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        DeviceInfo deviceInfo = listDevice.get(position);
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        switch (view.getId()) {
            case R.id.iv_onoff:
                // States 0 and 1 are the two on/off values; any other state, such as -1, opens the
                // connection-failed dialog instead of sending a command.
                if (deviceInfo.getOnOff() == 0 || deviceInfo.getOnOff() == 1) {
                    Log.e(TAG, "onoffclick");
                    vibrator.vibrate(50);
                    // Re-reads the device from the mesh by shortMacAdrInt so the toggle uses the
                    // stored state; if it has been removed, nothing is sent.
                    DeviceInfo fromDB = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(deviceInfo.shortMacAdrInt);
                    if (fromDB == null) {
                        return;
                    }
                    // Sends the opposite state: stored 1 sends 0, and stored 0 (or anything else)
                    // sends 1.
                    MeshService.getInstance().setOnOff(fromDB, fromDB.getOnOff() == 1 ? 0 : 1);
                } else {
                    showDialog(deviceInfo);
                }

                break;
            case R.id.rl_bg:
                if (deviceInfo.getOnOff() == 0 || deviceInfo.getOnOff() == 1) {
                    // Types 1, 5 and 6 open FloodlightDetailActivity, 2 and 4 open
                    // PlantlightDetailActivity, and 3 opens DIYFloodlightDetailActivity; any other
                    // type does nothing.
                    if (deviceInfo.getDeviceType()==1) {
                        startActivity(new Intent(getActivity(), FloodlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        Log.e(TAG, "cellclick go to flooding device detail");
                    }else if (deviceInfo.getDeviceType()==2) {
                        startActivity(new Intent(getActivity(), PlantlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        Log.e(TAG, "cellclick go to plant device detail");
                    }else if (deviceInfo.getDeviceType()==3) {
                        startActivity(new Intent(getActivity(), DIYFloodlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        Log.e(TAG, "cellclick go to plant device detail");
                    }else if (deviceInfo.getDeviceType()==4) {
                        startActivity(new Intent(getActivity(), PlantlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                    }else if (deviceInfo.getDeviceType()==5) {
                        startActivity(new Intent(getActivity(), FloodlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                    }else if (deviceInfo.getDeviceType()==6) {
                        startActivity(new Intent(getActivity(), FloodlightDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                    }
                } else {
                    showDialog(deviceInfo);
                }

                break;
        }
    }

    /**
     * 超时弹窗
     * @param deviceInfo
     */
    private void showDialog(DeviceInfo deviceInfo) {
        // Offers to delete a device that did not report state 0 or 1; the image comes from the
        // device's getFwtype value.
        new CustomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.Connection_Failed))
                .setMessage(getResources().getString(R.string.Connection_Failed_reason))
                .setImage(deviceInfo.getFwtype())
                .setPositiveButton(getResources().getString(R.string.group_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "超时啦 执行本地删除操作");
                        // The removal and saveOrUpdate act on the application's mesh object before
                        // the lists are rebuilt from it.
                        BleLibApplication.getInstance().getMesh().removeDeviceByMeshAddress(deviceInfo.shortMacAdrInt);
                        BleLibApplication.getInstance().getMesh().saveOrUpdate(getActivity());
                        // getMyDevices, not getDevices: the lights that answered stay online.
                        listDevice = BleLibApplication.getInstance().getMesh().getMyDevices();
                        homeLightAdapter.resetData(listDevice);
                        homeLightAdapter.notifyDataSetChanged();
                        ((HomeGroupFragment)(((MainActivity) getActivity()).getmHomeGroupFragment())).setAdapter();
                        // Posted on a new Handler, not mDelayHandler, so onDestroy does not remove
                        // it; after 800 ms it registers the listeners again and reloads from
                        // getMyDevices.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                addEventListener();
                                showView2();
                            }
                        }, 800);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

    /**
     * Builds the LoadingView once and shows it only when it is not already showing, so repeated
     * calls don't stack dialogs.
     */
    public void progressDialogShow() {
        if (pd == null) {
            pd = new LoadingView(getActivity(), R.style.AlertDialog, true);
            pd.setCancelable(true);
        }
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }


    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.SERVICE_CREATE":
                // Connects right away; later reconnects happen in onResume.
                isServiceCreated = true;
                MeshService.getInstance().autoConnect();
                break;
            case "com.tellevan.SERVICE_DESTROY":
                Log.e(TAG, "EVENT_TYPE_SERVICE_DESTROY");
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE":
            // Adding or removing a device rebuilds the list from getDevices and resets the
            // adapter.
            case "com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE":
                showView();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE":
                // Only this event type is cast to MeshEvent; the device is logged and the grid
                // redrawn without reloading listDevice.
                MeshEvent meshEvent = (MeshEvent) event;
                Log.e(TAG, "performed: 回调获取在线状态成功"+ meshEvent.getDeviceInfo().getMacAddress());
                homeLightAdapter.notifyDataSetChanged();
                break;

            case "com.tellevan.sig.mesh.EVENT_TYPE_DISCONNECT_DEVICE":
                Log.e(TAG, "EVENT_TYPE_DISCONNECT_DEVICE");
                // Reloads listDevice from getDevices and redraws, without resetData.
                getFromDataBase();
                homeLightAdapter.notifyDataSetChanged();


        }
    }


}
