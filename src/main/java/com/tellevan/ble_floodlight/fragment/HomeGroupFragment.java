/*
 * Lists the mesh's groups and lets the user open a group or switch all of its lights on or off
 * from its row. init loads the groups from the application's mesh object into listGroup and hands
 * them to the adapter, which is given this fragment; onClick finds the tapped group in listGroup
 * by adapter position. An on or off tap vibrates, sends setGroupOnOff, and plays a short scale
 * animation on an icon in place of the tapped button. It then shows a toast chosen from how many
 * of the group's devices are offline.
 */
package com.tellevan.ble_floodlight.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.activity.GroupDetailActivity;
import com.tellevan.ble_floodlight.adapter.HomeGroupAdapter;
import com.tellevan.ble_floodlight.base.BaseFragment;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

//分组
public class HomeGroupFragment extends BaseFragment implements View.OnClickListener{


    private RecyclerView recyclerView;
    private HomeGroupAdapter homeGroupAdapter;
    /**
     * Groups shown in the list; onClick reads it by adapter position.
     */
    private List<GroupInfo> listGroup;
    /**
     * Devices of the tapped group, rebuilt by each showResultToast call.
     */
    List<DeviceInfo> mMyDevices = new ArrayList<>();
    /**
     * How many of mMyDevices report state -1, reset on each showResultToast call.
     */
    int offline = 0;


    public static Fragment newInstance() {
        HomeGroupFragment homeGroupFragment = new HomeGroupFragment();
        return homeGroupFragment;
    }


    /**
     * 将view与fragment绑定
     *
     * @param view
     */
    @Override
    protected void bindView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    /**
     * 返回fragmen，显示ui资源文件
     *
     * @return
     */
    @Override
    protected int layout() {
        return R.layout.layout_fragment_home_group;
    }

    /**
     * 初始化
     *
     * @param bundle
     */
    @Override
    protected void init(Bundle bundle) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given this fragment; onClick expects each clicked view to carry its row
        // ViewHolder as its tag.
        homeGroupAdapter = new HomeGroupAdapter(this);
        recyclerView.setAdapter(homeGroupAdapter);
        // Loads listGroup before setAdapter hands it to the adapter, which must already exist here
        // because setAdapter calls resetData on it.
        getFromDataBase();
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the rows from the current listGroup; the groups are not fetched again here.
        homeGroupAdapter.notifyDataSetChanged();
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
    public void onClick(View view) {
        // Every clickable row view must hold its RecyclerView.ViewHolder as its tag for this cast
        // and the position lookup to work.
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION means the row is no longer bound to an item, for example after it was
        // removed, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        HomeGroupAdapter.HomeGroupListViewHolder holder = (HomeGroupAdapter.HomeGroupListViewHolder) viewHolder;
        ImageView successOn = holder.successOn;
        ImageView successOff = holder.successOff;

        TextView tvBtnRight = holder.tvBtnRight;
        TextView tvBtnLeft = holder.tvBtnLeft;


        GroupInfo groupInfo =listGroup.get(position);
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The row body opens the group's detail screen; the right button sends on (1) and the left
        // button sends off (0).
        switch (view.getId()) {
            case R.id.ll_item:
                startActivity(new Intent(getActivity(), GroupDetailActivity.class).putExtra("groupInfo", groupInfo));
                break;
            case R.id.group_list_ll_btn_right:

                vibrator.vibrate(50);
                MeshService.getInstance().setGroupOnOff(groupInfo, 1);
                // The tapped button stays hidden until the end listener in animator shows both
                // buttons again.
                tvBtnRight.setVisibility(View.GONE);
                animator(successOn, holder);
                // The toast reads the device states as they stand right after the command is sent;
                // it does not wait for any reply to this command.
                showResultToast(groupInfo);
                break;
            case R.id.group_list_ll_btn_left:
                vibrator.vibrate(50);
                MeshService.getInstance().setGroupOnOff(groupInfo, 0);
                tvBtnLeft.setVisibility(View.GONE);
                animator(successOff, holder);
                showResultToast(groupInfo);
                break;
        }
    }

    /**
     * 根据开灯和关灯总数量来决定在线和离线弹窗提示
     * @param groupInfo
     */

    private void showResultToast(GroupInfo groupInfo) {
        // Cleared first so that devices and counts from an earlier tap are not added again.
        mMyDevices.clear();
        offline=0;
        List<DeviceInfo> devices = BleLibApplication.getInstance().getMesh().getMyDevices();
        // The group named by R.string.ALL stands for every device in the mesh; any other group
        // matches devices by group address. A state of -1 counts as offline.
        if (getResources().getString(R.string.ALL).equals(groupInfo.groupName)){
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getOnOff()==-1) {
                    offline++;
                }
                mMyDevices.add(devices.get(i));

            }
        }else {
            for (DeviceInfo deviceInfo : devices){
                if (deviceInfo.groupAdrInt == groupInfo.groupAdrInt){
                    mMyDevices.add(deviceInfo);
                }
            }
            for (int i = 0; i < mMyDevices.size(); i++) {
                if (mMyDevices.get(i).getOnOff()==-1) {
                    offline++;
                }
            }
        }

        // All offline shows Connection_Failed, none offline shows action_success, and a mix shows
        // nothing, so 3 devices with 1 offline give no toast. An empty group gives 0 == 0 and so
        // shows Connection_Failed.
        if (offline==mMyDevices.size())
            Toast.makeText(getActivity(), getResources().getString(R.string.Connection_Failed), Toast.LENGTH_LONG).show();
        else if (offline==0)
            Toast.makeText(getActivity(), getResources().getString(R.string.action_success), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the given icon, scales it from 0.3 to 0.7 on both axes over 280 ms, then hides it
     * again; both the on icon and the off icon are passed in as successOn.
     */
    public void animator(ImageView successOn, HomeGroupAdapter.HomeGroupListViewHolder holder) {
        successOn.setVisibility(View.VISIBLE);
        TextView tvBtnRight = holder.tvBtnRight;
        TextView tvBtnLeft = holder.tvBtnLeft;

        ValueAnimator mLoadingAnimator1 = ObjectAnimator.ofFloat(successOn, "scaleX", 0.3f, 0.7f);
        ValueAnimator mLoadingAnimator2 = ObjectAnimator.ofFloat(successOn, "scaleY", 0.3f, 0.7f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(280);
        set.playTogether(mLoadingAnimator1, mLoadingAnimator2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the child animators' update listeners; the cancel calls below only act if
                // a child animator is still running at this point.
                if (mLoadingAnimator1 != null) {
                    mLoadingAnimator1.removeAllUpdateListeners();
                }
                if (mLoadingAnimator2 != null) {
                    mLoadingAnimator2.removeAllUpdateListeners();
                }
                if (mLoadingAnimator1.isRunning()) {
                    mLoadingAnimator1.cancel();
                }
                if (mLoadingAnimator2.isRunning()) {
                    mLoadingAnimator2.cancel();
                }
                successOn.setVisibility(View.GONE);
                tvBtnRight.setVisibility(View.VISIBLE);
                tvBtnLeft.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();

    }


    /**
     * get the groups from database
     */
    private void getFromDataBase() {
        // Takes the group list held by the application's mesh object; nothing is reloaded until
        // this is called again.
        listGroup = BleLibApplication.getInstance().getMesh().getGroups();
        Log.e("TAG", "getFromDataBase: " );

    }




    /**
     * Public so that HomeLightFragment can refresh this list after deleting a device; it passes
     * the same listGroup again without fetching the groups.
     */
    public void setAdapter() {
        homeGroupAdapter.resetData(listGroup);
        homeGroupAdapter.notifyDataSetChanged();
    }




}
