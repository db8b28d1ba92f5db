/*
 * Shows a checkable list of devices. Each row has a name (the MAC address when the name is null),
 * an icon chosen by device type and, when the adapter type is 1, the device's group name. Ticking
 * a checkbox writes into that DeviceInfo's selected flag and then notifies the inherited
 * statusChangedListener. allSelected and setAll read and overwrite those same flags across the
 * whole list. The constructor stores the caller's list reference, so the selection state lives in
 * the caller's DeviceInfo objects.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.util.List;

public class DeviceSelectAdapter extends BaseSelectableListAdapter<DeviceSelectAdapter.ViewHolder>{

    private Context mContext;
    private List<DeviceInfo> mDevices;

    /**
     * Only the value 1 matters. It adds the group-name view in onCreateViewHolder and fills it in
     * onBindViewHolder, and both places must check the same condition.
     */
    private int mType = 0;

    public DeviceSelectAdapter(Context context, List<DeviceInfo> devices, int type) {
        this.mContext = context;
        this.mDevices = devices;
        this.mType = type;
    }

    @Override
    public boolean allSelected() {
        // An empty list returns true, because no device fails the check.
        for (DeviceInfo device:mDevices) {
            if(!device.selected){
                return false;
            }
        }
        return true;
    }


    @Override
    public void setAll(boolean isOn) {
        for (DeviceInfo device :
                mDevices) {
            device.selected = isOn;
        }
        // Rebinding every row makes each checkbox show its device's new flag.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_search_light, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.icon = itemView.findViewById(R.id.iv_select_device);
        holder.mac = itemView.findViewById(R.id.tv_bledevice_name);
        holder.cb_device = itemView.findViewById(R.id.cb_select);
        // When mType is not 1, holder.group stays null, so only code guarded by the same check may
        // touch it.
        if (mType==1){
            holder.group = itemView.findViewById(R.id.tv_bledevice_group);
            holder.group.setVisibility(View.VISIBLE);
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DeviceInfo info = mDevices.get(position);
        String name = info.name;
        holder.mac.setText(name==null?info.macAddress:name);
        // Types 1 to 6 each set an icon. Any other type leaves whatever background the recycled
        // view already had.
        if (info.getDeviceType() == 1) {
            holder.icon.setBackgroundResource(R.drawable.icon_24838);
        } else if (info.getDeviceType() == 2) {
            holder.icon.setBackgroundResource(R.drawable.icon_24839);
        } else if (info.getDeviceType() == 3) {
            holder.icon.setBackgroundResource(R.drawable.icon_24840);
        } else if (info.getDeviceType() == 4) {
            holder.icon.setBackgroundResource(R.drawable.icon_24841);
        } else if (info.getDeviceType() == 5) {
            holder.icon.setBackgroundResource(R.drawable.icon_24844);
        } else if (info.getDeviceType() == 6) {
            holder.icon.setBackgroundResource(R.drawable.icon_24845);
        }
        if (mType==1){
            holder.group.setText(info.groupName);
        }
        // Setting the tag before setChecked matters. A recycled checkbox still has the shared
        // listener attached, so setChecked may fire it. With the tag already updated, the listener
        // writes this device's own flag back instead of changing the device previously shown in
        // the row.
        holder.cb_device.setTag(position);
        holder.cb_device.setChecked(info.selected);
        holder.cb_device.setEnabled(true);
        holder.cb_device.setOnCheckedChangeListener(checkedChangeListener);
    }


    /**
     * A single listener serves every row. It finds the device from the position stored in the
     * checkbox tag, not from the holder.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unboxes the Integer that onBindViewHolder stored with setTag.
            int position = (int) buttonView.getTag();
            mDevices.get(position).selected = isChecked;
            if (statusChangedListener != null) {
                statusChangedListener.onStatusChanged(DeviceSelectAdapter.this);
            }
        }
    };




    /**
     * The view fields are assigned in onCreateViewHolder, not here.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView mac;
        TextView group;
        CheckBox cb_device;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
