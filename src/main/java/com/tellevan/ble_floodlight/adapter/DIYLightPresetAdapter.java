/*
 * Shows preset scenes as rows of icon and name, marks the selected ones, and supports picking a
 * single scene through updateItemSelectedState. Each row also has a DIY text view that is hidden
 * on bind. That view is still tagged with its holder and wired to the hosting GroupDetailActivity
 * or DIYFloodlightDetailActivity as its click handler.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.activity.DIYFloodlightDetailActivity;
import com.tellevan.ble_floodlight.activity.GroupDetailActivity;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.SceneIconUtils;

import java.util.List;

/**
 * 灯光预设
 */
public class DIYLightPresetAdapter extends BaseSelectableListAdapter<DIYLightPresetAdapter.ViewHolder> {
    private Context mContext;
    private List<InternalSceneBean> mScenes;

    /**
     * Swaps the list without notifying the view, so the caller must trigger a refresh for the rows
     * to change.
     */
    public void setmScenes(List<InternalSceneBean> mScenes) {
        this.mScenes = mScenes;
    }

    public DIYLightPresetAdapter(Context mContext, List<InternalSceneBean> scenes) {
        this.mContext = mContext;
        mScenes = scenes;
    }

    @Override
    public DIYLightPresetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_light_preset, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tv_icon =  view.findViewById(R.id.tv_icon);
        holder.tv_name =  view.findViewById(R.id.tv_name);
        holder.text_diy =  view.findViewById(R.id.text_diy);
        holder.tv_select =  view.findViewById(R.id.tv_select);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mScenes == null ? 0 : mScenes.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        InternalSceneBean scene = mScenes.get(position);
        holder.tv_name.setText(scene.getName());

        String sceneId = scene.getId();
        int sceneIcon = 0;
        // the list size decides which icon set is used
        if (mScenes.size() > 11) {
            sceneIcon = SceneIconUtils.getIcon(sceneId);
        } else {
            sceneIcon = SceneIconUtils.getCeilingLampIcon(sceneId);
        }

        holder.tv_icon.setBackgroundResource(sceneIcon);

        if (scene.isSelect()) {
            holder.tv_select.setVisibility(View.VISIBLE);
        } else {
            holder.tv_select.setVisibility(View.GONE);
        }

        // The view is hidden but still tagged and given a listener; a host other than the two
        // activities leaves it without one.
        holder.text_diy.setVisibility(View.GONE);
        holder.text_diy.setTag(holder);

        if (mContext instanceof GroupDetailActivity) {
            holder.text_diy.setOnClickListener((GroupDetailActivity)mContext);
        } else if (mContext instanceof DIYFloodlightDetailActivity) {
            holder.text_diy.setOnClickListener((DIYFloodlightDetailActivity)DIYLightPresetAdapter.this.mContext);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_icon;
        TextView tv_name;
        TextView text_diy;
        TextView tv_select;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Clears every scene and then sets only the given one, so at most one scene is selected.
     * Positions below 0 or above 14 are ignored. A position inside that range but past the list's
     * end throws from get.
     */
    public void updateItemSelectedState(int position, boolean select) {
        if (position < 0 || position > 14) {
            return;
        }
        setAll(false);
        mScenes.get(position).setSelect(select);
        notifyDataSetChanged();
    }

    /**
     * Sets every scene to the same state and redraws the list; updateItemSelectedState uses it to
     * clear selections first.
     */
    @Override
    public void setAll(boolean select) {
        for (InternalSceneBean scene : mScenes) {
            scene.setSelect(select);
        }
        notifyDataSetChanged();
    }

    /**
     * Fixed at false; the adapter never reports a full selection.
     */
    @Override
    public boolean allSelected() {
        return false;
    }


}
