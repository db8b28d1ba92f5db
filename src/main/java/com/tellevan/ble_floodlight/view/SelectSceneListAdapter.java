/*
 * Feeds the scene-selection dialog's list with InternalSceneBean names, reusing the same row
 * layout as the group list. Each row's clickable area carries its ViewHolder as tag and forwards
 * clicks to the SelectScnenDialogView, which turns the tag into a position. resetData swaps in a
 * new list and redraws all rows.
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
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.List;

public class SelectSceneListAdapter extends RecyclerView.Adapter<SelectSceneListAdapter.ViewHolder> {
    SelectScnenDialogView mContext;
    List<InternalSceneBean> sceneList;
public SelectSceneListAdapter(SelectScnenDialogView dialogView){
    mContext=dialogView;
}
    @Override
    public int getItemCount() {
        // A null list, as before the first resetData call or when the dialog was given null,
        // counts as empty.
        return sceneList != null ? sceneList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_scene_viewholder, parent, false);
        return new ViewHolder(view,mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InternalSceneBean groupInfo = sceneList.get(position);
        holder.tvSceneName.setText(groupInfo.getName());
    }

    public void resetData(List<InternalSceneBean> groupInfos) {
        // Stores the caller's list itself rather than a copy.
        this.sceneList = groupInfos;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ConstraintLayout cl_scheduled;
        public TextView tvSceneName;

        public ViewHolder(@NonNull View itemView, SelectScnenDialogView mContext) {
            super(itemView);
            cl_scheduled = itemView.findViewById(R.id.cl_scheduled);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            // The tag lets the dialog's onClick recover this holder and its adapter position. The
            // listener is attached once per holder, not on each bind.
            cl_scheduled.setTag(this);
            cl_scheduled.setOnClickListener(mContext);
        }

    }
}
