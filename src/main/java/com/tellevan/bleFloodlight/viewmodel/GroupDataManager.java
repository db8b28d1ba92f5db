/*
 * Keeps the app-wide list of light groups in one MutableLiveData, with a default group named ALL
 * whose id is 49152. addGroup, updateGroup and deleteGroup return lazy Singles that change the
 * shared list in place when subscribed and then push it to observers. The name and device lookups
 * read that same list directly. notifyRoomListObserver picks setValue or postValue based on the
 * current thread, so changes can be published from any thread.
 */
package com.tellevan.bleFloodlight.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.utils.AppUtil;
import com.tellevan.bleFloodlight.vo.GroupInfo;
import com.socks.library.KLog;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class GroupDataManager {
    private static volatile GroupDataManager sSelf;
    private MutableLiveData<List<GroupInfo>> mGroupListLiveData = new MutableLiveData<>();

    public static GroupDataManager get() {
        if (sSelf == null) {
            synchronized (GroupDataManager.class) {
                if (sSelf == null) {
                    sSelf = new GroupDataManager();
                }
            }
        }
        return sSelf;
    }

    private GroupDataManager() {
        mGroupListLiveData.setValue(new ArrayList<>());
    }

    /**
     * Returns the shared list. If a group named ALL already exists, its devices are replaced in
     * place and nothing is posted, so observers are not notified for that case.
     */
    public List<GroupInfo> addDefaultGroup(List<TableDevice> tableDevices) {
        List<GroupInfo> oldList = mGroupListLiveData.getValue();
        if (oldList == null) oldList = new ArrayList<>();
        for (int i = 0; i < oldList.size(); i++) {
            GroupInfo info = oldList.get(i);
            // The default group is found by its name, not by its 49152 id, so renaming it means a
            // later call adds a second ALL group.
            if (info.getName().equals("ALL")) {
                info.setDevices(tableDevices);
                return oldList;
            }
        }

        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId("49152");  // 0xC000
        groupInfo.setName("ALL");// 添加默认的ALL分组
        groupInfo.setDevices(tableDevices);
        oldList.add(groupInfo);
        // postValue is used here regardless of thread, so observers see the new group only on a
        // later main-thread pass.
        mGroupListLiveData.postValue(oldList);
        return oldList;
    }

    public Single<Boolean> addGroup(GroupInfo groupInfo) {
        // Nothing runs until the Single is subscribed; the group is then appended to the live list
        // object itself, and the same list is published again.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            List<GroupInfo> List = mGroupListLiveData.getValue();
            List.add(groupInfo);
            notifyRoomListObserver(List);
            emitter.onSuccess(true);
        });
    }

    public Single<Boolean> updateGroup(GroupInfo groupInfo, int position) {
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            List<GroupInfo> List = mGroupListLiveData.getValue();
            // position indexes the live list directly; a value outside 0 to size minus 1 throws
            // inside the Single, which reaches the subscriber as an error.
            List.set(position, groupInfo);
            notifyRoomListObserver(List);
            emitter.onSuccess(true);
        });
    }


    public Single<Boolean> deleteGroup(String id) {
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            List<GroupInfo> List = mGroupListLiveData.getValue();
            for (int i = 0; i < List.size(); i++) {
                // Removal compares ids, so every group with a matching id is targeted while the
                // loop walks the list.
                if (List.get(i).getId().equals(id)) {
                    List.remove(List.get(i));
                }
            }
            notifyRoomListObserver(List);
            emitter.onSuccess(true);
        });
    }

    public void notifyRoomListObserver(List<GroupInfo> roomLitsVoList) {
        // setValue delivers at once on the main thread; postValue hands the value to the main
        // thread from background threads, such as the IO threads these Singles may be subscribed
        // on.
        if (AppUtil.isMainThread()) {
            mGroupListLiveData.setValue(roomLitsVoList);
        } else {
            mGroupListLiveData.postValue(roomLitsVoList);
        }
    }

    public void syncGroupWithDevices() {
        // Only logs each group's name; the list is neither read for devices nor changed.
        List<GroupInfo> groupInfoList = GroupDataManager.get().getGroupListLiveData().getValue();
        for (int i = 0; i < groupInfoList.size(); i++) {
            KLog.d("==========: " + groupInfoList.get(i).getName());
        }
    }

    public String getGroupName(String id) {
        List<GroupInfo> list = mGroupListLiveData.getValue();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GroupInfo groupInfo = list.get(i);
                if (groupInfo.getId().equals(id)) {
                    return groupInfo.getName();
                }
            }
        }
        // Null is returned both when the list is unset and when no group has this id.
        return null;
    }

    public void setGroupName(String id, String name) {
        List<GroupInfo> list = mGroupListLiveData.getValue();
        for (int i = 0; i < list.size(); i++) {
            GroupInfo groupInfo = list.get(i);
            if (groupInfo.getId().equals(id)) {
                // Renames the object in place without setValue or postValue, so observers are not
                // told until some later publish.
                groupInfo.setName(name);
            }
        }
    }

    public List<TableDevice> getDevicesInGroup(String id){
        List<GroupInfo> list = mGroupListLiveData.getValue();
        for (int i = 0; i<list.size();i++){
            GroupInfo groupInfo = list.get(i);
            if (groupInfo.getId().equals(id)){
                // Returns the group's own device list object, not a copy made here.
                return groupInfo.getDevices();
            }
        }
        return null;
    }

    public MutableLiveData<List<GroupInfo>> getGroupListLiveData() {
        return mGroupListLiveData;
    }
}
