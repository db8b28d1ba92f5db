/*
 * Shows a read-only, numbered list of text tips, one per row. It takes the selectable base type
 * but implements no selection: it reports none selected and ignores select-all.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;

import java.util.List;

public class ConnectFailReasonAdapter extends BaseSelectableListAdapter<ConnectFailReasonAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mTips;

    /**
     * The list is kept by reference; a null list yields an empty view.
     */
    public ConnectFailReasonAdapter(Context mContext, List<String> tips) {
        this.mContext = mContext;
        mTips = tips;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_connect_fail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tv_content =  view.findViewById(R.id.tv_content);
        holder.tv_id =  view.findViewById(R.id.tv_id);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mTips == null ? 0 : mTips.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs the base adapter's binding before setting this row's own text.
        super.onBindViewHolder(holder, position);
        String tip = mTips.get(position);

        // Numbers are one-based: position 0 shows "1" and position 4 shows "5".
        holder.tv_id.setText(position + 1 + "");
        holder.tv_content.setText(tip);
    }

    /**
     * Rows carry no selection state, so this is fixed at false and setAll below does nothing.
     */
    @Override
    public boolean allSelected() {
        return false;
    }

    @Override
    public void setAll(boolean select) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content;
        TextView tv_id;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


}
