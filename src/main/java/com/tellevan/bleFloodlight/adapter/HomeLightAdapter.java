/*
 * Shows saved lights as cards in a RecyclerView, one per TableDevice row, each with a name, a
 * status line, a device picture and a coloured background. The owning fragment supplies the rows
 * through resetData and is the click listener for each card and its on/off icon. The fragment
 * finds the tapped card through the holder stored as the view's tag. onBindViewHolder fills text
 * first and then chooses a background from online state, on/off state, firmware type and mode. The
 * colors array is scratch space rewritten on each bind and cloned before use.
 */
package com.tellevan.bleFloodlight.adapter;

import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.fragment.HomeLightFragment;
import com.tellevan.ble_floodlight.utils.SceneIconUtils;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;

import java.util.List;

public class HomeLightAdapter extends RecyclerView.Adapter<HomeLightAdapter.HomeLightListViewHolder> {
    /**
     * The fragment provides the inflater's activity and the resources, and handles clicks for
     * every holder.
     */
    private HomeLightFragment mContext;

    private List<TableDevice> listDevice;
    static private int ModeColor = 0;
    static private int ModeCCT = 1;
    static private int ModeScene = 2;
    static private int ModeDisable = 7;
    static private int lightOff = 0;
    static private int lightOn = 1;
    static private int lightAuto = 2;
    static private int lightDisable = 3;
    /**
     * Holds the two gradient stops. It is shared by every bind, so each GradientDrawable is given
     * a clone rather than this field, which the next bind overwrites.
     */
    private int[] colors = new int[2];
    private IBleManage iBleManage;

    public HomeLightAdapter(HomeLightFragment context, IBleManage iBleManage) {
        this.mContext = context;
        this.iBleManage = iBleManage;
    }

    @Override
    public int getItemCount() {
        // The list stays null until resetData is called, so the list shows no rows until then.
        if (listDevice != null) {
            return listDevice.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public HomeLightListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.layout_item_home_light, viewGroup, false);
        return new HomeLightListViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeLightListViewHolder viewHolder, int position) {
        final TableDevice deviceInfo = listDevice.get(position);

        String address = deviceInfo.getMac();
        // An empty or null name falls back to the MAC address.
        viewHolder.tvName.setText(TextUtils.isEmpty(deviceInfo.getName()) ? address : deviceInfo.getName());
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
        viewHolder.tvName.setAlpha(0.9f);

        viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
        viewHolder.tvStatus.setAlpha(0.5f);

        Boolean aBoolean = deviceInfo.isOnline();
        int onoff = deviceInfo.getOnoff();

        // Online devices show their group name, looked up by group id. Offline devices show the
        // fixed text.
        if (aBoolean) {
            String groupName = GroupDataManager.get().getGroupName(deviceInfo.getGroupid());
            viewHolder.tvStatus.setText(groupName);
            viewHolder.rl_bg.setEnabled(true);
        } else {
            viewHolder.tvStatus.setText("Offline");
        }

        // Only these two firmware types set a picture. Any other value sets no image, so the image
        // already on the view stays.
        switch (deviceInfo.getFwType()) {
            case 24838:
                viewHolder.ivLight.setImageResource(R.drawable.device_fgd);
                break;
            case 24839:
                viewHolder.ivLight.setImageResource(R.drawable.device_lyzwd);
                break;
        }
        GradientDrawable gradientDrawable;
        // A device that is offline, or online but not on, gets the same plain colour. Only an
        // online device that is on gets a coloured background.
        if (!aBoolean) {
            viewHolder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.turn_off_light));
        } else if (deviceInfo.getOnoff() == lightOn) {
            // Is the light on?
            int fwType = deviceInfo.getFwType();
            switch (fwType) {
                case 24839:
                    // A fixed gradient in one colour whose alpha runs from 0xb1 on the left to
                    // 0x64 on the right.
                    gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xb13d005d, 0x643d005d});
                    viewHolder.rl_bg.setBackgroundDrawable(gradientDrawable);
                    break;
                case 24838://泛光灯
                    int model = deviceInfo.getModel();
                    if (model == ModeScene) {
                        // Scene mode uses a picture as background
                        int backgroundId = SceneIconUtils.getIconhome(String.valueOf(deviceInfo.getColor()));
                        viewHolder.rl_bg.setBackgroundResource(backgroundId);
                    } else if (model == ModeColor || model == ModeCCT) {// Gradient of the device colour
                        // The device colour keeps its RGB and gets alpha 80 then 100; for example
                        // 0xFF112233 becomes 0x50112233 and 0x64112233, a slightly stronger right
                        // side.
                        colors[0] = ColorUtils.setAlphaComponent(deviceInfo.getColor(), 80);
                        colors[1] = ColorUtils.setAlphaComponent(deviceInfo.getColor(), 100);
                        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors.clone());
                        viewHolder.rl_bg.setBackgroundDrawable(gradientDrawable);
                    } else {
                        // Modes other than colour, CCT and scene fall back to the purple gradient.
                        setBgColorDefault(viewHolder);
                    }
                    break;
                default:
                    setBgColorDefault(viewHolder);
                    break;
            }
        } else {
            viewHolder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.turn_off_light));
        }
        // The outline is rebuilt from the view's current size whenever it is asked for, so the
        // 10dp rounded corners follow any size change.
        viewHolder.rl_bg.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ConvertUtils.dp2px(10));
            }
        });
        // Without clipping, the outline would only shape the shadow, and the background would keep
        // square corners.
        viewHolder.rl_bg.setClipToOutline(true);
    }

    private void setBgColorDefault(HomeLightListViewHolder viewHolder) {
        GradientDrawable gradientDrawable;
        // Purple is given alpha 39 on the left and 69 on the right, so it is faint and fades in
        // from left to right.
        colors[0] = ColorUtils.setAlphaComponent(mContext.getResources().getColor(R.color.purple), 39);
        colors[1] = ColorUtils.setAlphaComponent(mContext.getResources().getColor(R.color.purple), 69);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors.clone());
        viewHolder.rl_bg.setBackgroundDrawable(gradientDrawable);
    }


    /**
     * Stores the caller's list reference and redraws every row, so later changes to that list only
     * show after another notify.
     */
    public void resetData(List<TableDevice> deviceList) {
        this.listDevice = deviceList;
        notifyDataSetChanged();
    }

    /**
     * Each holder tags its card and its on/off icon with itself, so the shared click listener can
     * get the holder and its position from the tapped view.
     */
    public class HomeLightListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLight;
        public ImageView ivOnoff;
        public TextView tvStatus;
        public TextView tvName;
        public RelativeLayout rl_bg;

        public HomeLightListViewHolder(View itemView, HomeLightFragment mContext) {
            super(itemView);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            ivLight = itemView.findViewById(R.id.iv_light);
            ivOnoff = itemView.findViewById(R.id.iv_onoff);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvName = itemView.findViewById(R.id.tv_name);

            rl_bg.setTag(this);
            ivOnoff.setTag(this);
            rl_bg.setOnClickListener(mContext);
            ivOnoff.setOnClickListener(mContext);
        }
    }
}
