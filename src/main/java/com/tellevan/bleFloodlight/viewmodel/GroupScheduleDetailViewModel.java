/*
 * Drives the group schedule detail screen: a save click shows a WaitingDialog and hands the
 * schedule to ScheduleDataManager.addGroupSchedule. Success posts a
 * RefreshDeviceScheduleListEvent, dismisses the dialog and finishes the activity, while an error
 * just dismisses the dialog. The activity must be attached through setBinding first. Scenes are
 * looked up by id in the bundled floodlight JSON resource.
 */
package com.tellevan.bleFloodlight.viewmodel;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ResourceUtils;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.activity.GroupScheduleDetailActivity;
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

public class GroupScheduleDetailViewModel extends BaseViewModel<List<ScheduleVo>> {
    protected GroupScheduleDetailActivity context;
    protected long mLastClickTime = 0L;
    protected MutableLiveData<List<Map<String, Boolean>>> weeksLive = new MutableLiveData<>();

    @Override
    public void onCreateMainLiveData() {
        initViewObservers();
    }

    private void initViewObservers(){

    }

    public void setBinding(GroupScheduleDetailActivity context){
        this.context = context;
    }

    public void onClickBtnCreateOrSave(IBleManage iBleManage, ScheduleVo scheduleVo, int isOpen, String mesh){
            // Debounce on the monotonic elapsed clock: a second tap within one second of the last
            // accepted tap is ignored and does not reset the timer.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)  return;
        mLastClickTime = SystemClock.elapsedRealtime();

        WaitingDialog dialog = new WaitingDialog();
        // The dialog is shown before the request is built, so it is on screen for the whole call
        // to addGroupSchedule.
        dialog.show(context.getSupportFragmentManager(),"waiting");
        addScheduleVo(dialog,iBleManage, scheduleVo,isOpen,mesh);
    }

    public void addScheduleVo(WaitingDialog dialog,IBleManage iBleManage, ScheduleVo scheduleVo, int isOpen, String mesh){
        // The work runs on an IO thread, and both the success and error handlers run on the main
        // thread; in either case the waiting dialog is dismissed.
        ScheduleDataManager.get().addGroupSchedule(iBleManage, scheduleVo, isOpen, mesh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    EventBus.getDefault().post(new RefreshDeviceScheduleListEvent());
                    dialog.dismiss();
                    // Finishing the activity returns the user to the previous screen only after
                    // the schedule was added.
                    context.finish();
                }, throwable -> dialog.dismiss());
    }

    /**
     *  根据sceneId 获取场景实体类
     */
    public InternalSceneBean getSceneBySceneId(String sceneId){
        // Every call re-reads and re-parses the raw resource; the first scene whose id equals
        // sceneId is returned, or null if none does.
        String jsonCtx = ResourceUtils.readRaw2String(R.raw.floodlight);
        List<InternalSceneBean> sceneBeanList = jsonFile2JsonObj.parseSceneList(jsonCtx);
        for (int i = 0; i < sceneBeanList.size(); i++) {
            InternalSceneBean sceneBean = sceneBeanList.get(i);
            if (sceneBean.getId().equals(sceneId)) {
                return sceneBean;
            }
        }
        return null;
    }
}
