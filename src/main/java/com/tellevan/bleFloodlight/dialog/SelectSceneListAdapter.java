/*
 * Fills select_scene_viewholder rows with InternalSceneBean names for SelectScnenDialogView.
 * resetData keeps the list reference and refreshes every row. Each ViewHolder sends its row click
 * to the dialog and tags the row with itself, so the dialog can read the tapped position.
 */
package com.tellevan.bleFloodlight.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.List;

public class SelectSceneListAdapter extends RecyclerView.Adapter<SelectSceneListAdapter.ViewHolder> {
    SelectScnenDialogView mContext;
    List<InternalSceneBean> sceneList;

    public SelectSceneListAdapter(SelectScnenDialogView context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        // A null sceneList, as before resetData or when the dialog got a null list, counts as zero
        // rows.
        return sceneList != null ? sceneList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_scene_viewholder, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mContext);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only reached for positions below getItemCount, so sceneList is non-null here.
        InternalSceneBean internalSceneBean = sceneList.get(position);
        holder.tvSceneName.setText(internalSceneBean.getName());

    }

    /**
     * Keeps the caller's list, not a copy, and rebinds all visible rows.
     */
    public void resetData(List<InternalSceneBean> data) {
        this.sceneList = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSceneName;
        public ConstraintLayout cl_scheduled;

        public ViewHolder(View itemView, SelectScnenDialogView context) {
            super(itemView);
            cl_scheduled = itemView.findViewById(R.id.cl_scheduled);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            // The dialog casts this tag back to SelectSceneListAdapter.ViewHolder to get the row
            // position.
            cl_scheduled.setTag(this);
            cl_scheduled.setOnClickListener(context);
        }
    }
}
