/*
 * Lists lights as rows showing the MAC address, a device-type icon and the connection state held
 * in each DeviceInfo. A spinner, a result image and a rename control are toggled by
 * connectStatusType. Only a row with status 1 exposes rename, and its taps are forwarded to an
 * optional listener with the device, its label view and its position. Selection from the base type
 * is not supported here.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.util.List;

public class ConnectLightAdapter extends BaseSelectableListAdapter<ConnectLightAdapter.ViewHolder> {
    private Context mContext;
    private List<DeviceInfo> mDevices;
    /**
     * The TextView passed is the row's MAC label, so the listener can change what the row shows
     * without rebinding.
     */
    public interface OnRenameClickListener {
        void onRenameClick(DeviceInfo deviceInfo, TextView view, int position);
    }

    /**
     * May stay null; rename taps are then ignored.
     */
    private OnRenameClickListener renameClickListener;

    public void setOnRenameClickListener(OnRenameClickListener renameClickListener) {
        this.renameClickListener = renameClickListener;
    }

    public ConnectLightAdapter(Context mContext, List<DeviceInfo> devices) {
        this.mContext = mContext;
        // Kept by reference; a null list shows an empty list.
        mDevices = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_connect_light, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.icon = view.findViewById(R.id.iv_select_device_connect);
        holder.mac = view.findViewById(R.id.tv_device_name_connect);
        holder.loading =  view.findViewById(R.id.loading);
        holder.iv_connect_result =  view.findViewById(R.id.iv_connect_result);
        holder.ll_rename =  view.findViewById(R.id.ll_rename);

        return holder;
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DeviceInfo device = mDevices.get(position);

        holder.mac.setText(device.macAddress);
        // Types 1 through 6 each map to their own icon. Any other type sets nothing, so the view
        // keeps whichever background it had before.
        if (device.getDeviceType() == 1) {
            holder.icon.setBackgroundResource(R.drawable.icon_24838);
        } else if (device.getDeviceType() == 2) {
            holder.icon.setBackgroundResource(R.drawable.icon_24839);
        } else if (device.getDeviceType() == 3) {
            holder.icon.setBackgroundResource(R.drawable.icon_24840);
        } else if (device.getDeviceType() == 4) {
            holder.icon.setBackgroundResource(R.drawable.icon_24841);
        } else if (device.getDeviceType() == 5) {
            holder.icon.setBackgroundResource(R.drawable.icon_24844);
        }else if (device.getDeviceType() == 6) {
            holder.icon.setBackgroundResource(R.drawable.icon_24845);
        }

        // Status -1 shows only the spinner. Statuses 0 and 1 both show the result image with
        // different drawables, and only 1 also shows the rename control. Any other value leaves
        // the row's visibility as it was last bound.
        if (device.connectStatusType == -1) {
            holder.ll_rename.setVisibility(View.GONE);
            holder.iv_connect_result.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        } else if (device.connectStatusType == 0) {
            holder.ll_rename.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
            holder.iv_connect_result.setVisibility(View.VISIBLE);
            holder.iv_connect_result.setBackgroundResource(R.drawable.tjsb);
        } else if (device.connectStatusType == 1) {
            holder.ll_rename.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
            holder.iv_connect_result.setVisibility(View.VISIBLE);
            holder.iv_connect_result.setBackgroundResource(R.drawable.tjcg);
        }

        // A new listener is attached on every bind and captures this row's device and position.
        // renameClickListener is read at tap time, so it may be set after the rows are bound.
        holder.ll_rename.setOnClickListener(view -> {
            if (renameClickListener != null) {
                renameClickListener.onRenameClick(device, holder.mac, position);
            }
        });
    }

    /**
     * No selection support: this is always false, and setAll ignores its argument.
     */
    @Override
    public boolean allSelected() {
        return false;
    }

    @Override
    public void setAll(boolean select) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView mac;
        ProgressBar loading;
        LinearLayout ll_rename;
        ImageView iv_connect_result;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


}
