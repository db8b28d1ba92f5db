/*
 * Backs the device schedule detail screen: a save click is debounced, a WaitingDialog is shown,
 * and the schedule is sent through ScheduleDataManager.addDeviceSchedule. On success it posts a
 * RefreshDeviceScheduleListEvent and closes the activity; on error it only closes the dialog.
 * setBinding must be called before a click, because the activity supplies the fragment manager and
 * is finished. A second helper looks up a built-in scene by id in a bundled raw JSON file.
 */
package com.tellevan.bleFloodlight.viewmodel;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ResourceUtils;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.activity.DeviceScheduleDetailActivity;
import com.tellevan.bleFloodlight.base.BaseViewModel;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.model.RefreshDeviceScheduleListEvent;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;
import com.tellevan.bleFloodlight.schedule.model.ScheduleDataManager;
import com.tellevan.bleFloodlight.utils.WaitingDialog;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceScheduleDetailViewModel extends BaseViewModel<List<ScheduleVo>> {
    /**
     * Set by setBinding; used both to host the waiting dialog and to finish the screen after a
     * successful save.
     */
    protected DeviceScheduleDetailActivity context;
    protected long mLastClickTime = 0L;
    protected MutableLiveData<List<Map<String, Boolean>>> weeksLive = new MutableLiveData<>();

    @Override
    public void onCreateMainLiveData() {
        initViewObservers();
    }

    private void initViewObservers() {
    }


    public void setBinding(DeviceScheduleDetailActivity context) {
        this.context = context;
    }

    public void onClickBtnCreateOrSave(IBleManage iBleManage, ScheduleVo scheduleVo, int isOpen, String mesh) {
        // Clicks less than 1000 ms after the last accepted one are dropped: an accepted click at
        // 5000 ms makes a click at 5600 ms return here, while one at 6000 ms goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        WaitingDialog dialog = new WaitingDialog();
        // The waiting dialog is shown before the request starts. It is dismissed in the success
        // callback, together with finishing the activity, or in the error callback.
        dialog.show(context.getSupportFragmentManager(), "waiting");
        addScheduleVo(dialog, iBleManage, scheduleVo, isOpen, mesh);
    }

    public void addScheduleVo(WaitingDialog dialog, IBleManage iBleManage, ScheduleVo scheduleVo, int isOpen, String mesh) {
        // subscribeOn(io) runs the add on an IO thread, and observeOn(mainThread) brings both
        // callbacks back to the UI thread, where dismissing the dialog and finishing the activity
        // are allowed.
        ScheduleDataManager.get().addDeviceSchedule(iBleManage, scheduleVo, isOpen, mesh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // The event tells subscribed schedule lists to reload; it is posted before the
                    // activity is finished.
                    EventBus.getDefault().post(new RefreshDeviceScheduleListEvent());
                    dialog.dismiss();
                    context.finish();
                }, throwable -> dialog.dismiss());
    }

    /**
     * 根据sceneId 获取场景实体类
     */
    public InternalSceneBean getSceneBySceneId(String sceneId) {
        // The raw JSON is read and parsed again on every call; no result is cached between calls.
        String jsonCtx = ResourceUtils.readRaw2String(R.raw.floodlight);
        List<InternalSceneBean> sceneBeanList = jsonFile2JsonObj.parseSceneList(jsonCtx);
        for (int i = 0; i < sceneBeanList.size(); i++) {
            InternalSceneBean sceneBean = sceneBeanList.get(i);
            // A null sceneId matches nothing, and when no scene matches, the method returns null.
            if (sceneBean.getId().equals(sceneId)) {
                return sceneBean;
            }
        }
        return null;
    }
}
