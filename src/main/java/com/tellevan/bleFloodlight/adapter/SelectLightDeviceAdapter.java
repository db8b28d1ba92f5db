/*
 * Lists saved lights with a tick mark showing whether DeviceAttachManager has each device checked,
 * reusing the search-result row layout. The constructor's Context must also implement
 * View.OnClickListener, because every row's click is cast and sent to it. Each row's holder is
 * stored as its tag so that listener can find the tapped position.
 */
package com.tellevan.bleFloodlight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.utils.DeviceAttachManager;
import com.tellevan.bleFloodlight.utils.FwTypeUtil;
import com.tellevan.bleFloodlight.vo.DeviceAttachedVo;

import java.util.List;

public class SelectLightDeviceAdapter extends RecyclerView.Adapter<SelectLightDeviceAdapter.SelectDeviceViewHolder> {

    Context mContext;

    public SelectLightDeviceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    List<TableDevice> deviceList;

    @Override
    public int getItemCount() {
        // With no list set yet the adapter reports zero rows.
        return deviceList != null ? deviceList.size() : 0;
    }

    @NonNull
    @Override
    public SelectDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_search_light, viewGroup, false);
        return new SelectDeviceViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDeviceViewHolder viewHolder, int position) {
        TableDevice deviceInfo = deviceList.get(position);
        viewHolder.deviceName.setText(TextUtils.isEmpty(deviceInfo.getName()) ? deviceInfo.getMac() : deviceInfo.getName());
        // Glide loads the drawable resource id that FwTypeUtil returns for the firmware type,
        // centre-cropped into the device image.
        Glide.with(mContext).load(Integer.valueOf(FwTypeUtil.getDrawableResByFwType(deviceInfo.getFwType()))).centerCrop().into(viewHolder.selectDevice);
        DeviceAttachManager deviceAttachManager = DeviceAttachManager.get();
        // The attach map is keyed by MAC. With no entry, iv_select shows the unchecked icon.
        DeviceAttachedVo deviceAttachedVo = (DeviceAttachedVo) deviceAttachManager.getDevicesAttachMap().get(deviceInfo.getMac());
        if (deviceAttachedVo != null) {
            viewHolder.iv_select.setImageResource(deviceAttachedVo.isChecked() ? R.drawable.select_s : R.drawable.select_n);
        } else {
            viewHolder.iv_select.setImageResource(R.drawable.select_n);
        }
    }

    /**
     * Keeps the caller's list reference without copying and redraws every row.
     */
    public void resetData(List<TableDevice> deviceList) {
        this.deviceList = deviceList;
        notifyDataSetChanged();
    }


    public class SelectDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public ImageView selectDevice;
        public ImageView iv_select;
        public LinearLayout ll_item;

        public SelectDeviceViewHolder(View itemView, Context context) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            iv_select = itemView.findViewById(R.id.iv_select);
            deviceName = itemView.findViewById(R.id.tv_bledevice_name);
            selectDevice = itemView.findViewById(R.id.iv_select_device);

            ll_item.setTag(this);
            // The cast throws ClassCastException at holder creation if the given Context does not
            // implement View.OnClickListener.
            ll_item.setOnClickListener((View.OnClickListener) context);
        }
    }
}
