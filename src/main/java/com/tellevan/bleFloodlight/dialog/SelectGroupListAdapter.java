/*
 * Fills select_scene_viewholder rows with GroupInfo names for SelectGroupDialogView. The list is
 * kept by reference and replaced through resetData. Each row's click goes straight to the dialog,
 * which finds the row through the view tag set in ViewHolder.
 */
package com.tellevan.bleFloodlight.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import java.util.List;

public class SelectGroupListAdapter extends RecyclerView.Adapter<SelectGroupListAdapter.ViewHolder> {
    SelectGroupDialogView mContext;
    List<GroupInfo> groupInfos;

    public SelectGroupListAdapter(SelectGroupDialogView context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        // A null list, as before resetData or when the LiveData held no value, gives zero rows.
        return groupInfos != null ? groupInfos.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_scene_viewholder, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mContext);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Called only for positions below getItemCount, so groupInfos is non-null here.
        GroupInfo groupInfo = groupInfos.get(position);
        holder.tvSceneName.setText(groupInfo.getName());

    }

    /**
     * Stores the given list itself and redraws every row; later changes to that list appear only
     * after another notify.
     */
    public void resetData(List<GroupInfo> data) {
        this.groupInfos = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSceneName;
        public ConstraintLayout cl_scheduled;

        public ViewHolder(View itemView, SelectGroupDialogView context) {
            super(itemView);
            cl_scheduled = itemView.findViewById(R.id.cl_scheduled);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            // The tag lets the dialog's onClick recover this holder and read its adapter position.
            cl_scheduled.setTag(this);
            cl_scheduled.setOnClickListener(context);
        }
    }
}
