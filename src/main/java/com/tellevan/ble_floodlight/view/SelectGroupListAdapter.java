/*
 * Feeds the group-selection dialog's list, with each row showing one group's name. Each row's
 * clickable area is tagged with its ViewHolder and sends clicks to the owning
 * SelectGroupDialogView. resetData replaces the whole list and redraws every row.
 */
package com.tellevan.ble_floodlight.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.List;

public class SelectGroupListAdapter extends RecyclerView.Adapter<SelectGroupListAdapter.ViewHolder> {
    SelectGroupDialogView mContext;
    List<GroupInfo> groupInfos;
public SelectGroupListAdapter(SelectGroupDialogView dialogView){
    mContext=dialogView;
}
    @Override
    public int getItemCount() {
        // A null list, as before the first resetData call, counts as empty.
        return groupInfos != null ? groupInfos.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_scene_viewholder, parent, false);
        return new ViewHolder(view,mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupInfo groupInfo = groupInfos.get(position);
        holder.tvSceneName.setText(groupInfo.groupName);
    }

    public void resetData(List<GroupInfo> groupInfos) {
        // Stores the caller's list itself rather than a copy.
        this.groupInfos = groupInfos;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ConstraintLayout cl_scheduled;
        public TextView tvSceneName;

        public ViewHolder(@NonNull View itemView, SelectGroupDialogView mContext) {
            super(itemView);
            cl_scheduled = itemView.findViewById(R.id.cl_scheduled);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            // The tag lets the dialog's onClick recover this holder and its adapter position. The
            // click listener is set once per holder, not on each bind.
            cl_scheduled.setTag(this);
            cl_scheduled.setOnClickListener(mContext);
        }

    }
}
