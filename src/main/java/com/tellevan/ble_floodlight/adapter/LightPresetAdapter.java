/*
 * Shows a list of preset scenes. Each row has an icon, a name, a selection marker and, at position
 * 12 only, a DIY label. Selection is stored in each InternalSceneBean. updateItemSelectedState
 * clears every bean through setAll and then sets one, so when it is called with true exactly one
 * scene ends up selected. The icon set depends on the list size: a list of more than 11 scenes
 * uses SceneIconUtils.getIcon, and a shorter list uses getCeilingLampIcon.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.SceneIconUtils;

import java.util.List;

public class LightPresetAdapter extends BaseSelectableListAdapter<LightPresetAdapter.ViewHolder> {

    private Context mContext;
    private List<InternalSceneBean> mScenes;

    public LightPresetAdapter(Context context, List<InternalSceneBean> scenes) {
        this.mContext = context;
        this.mScenes = scenes;
    }


    @Override
    public void setAll(boolean isOn) {
        for (InternalSceneBean device :
                mScenes) {
            device.setSelect(isOn);
        }
        notifyDataSetChanged();
    }


    /**
     * Positions above 12 are clamped to 12. For example, 20 selects item 12, which needs a list of
     * at least 13 items. A negative position still throws.
     */
    public void updateItemSelectedState(int position, boolean isSelected) {
        setAll(false);
        InternalSceneBean item = mScenes.get(position > 12 ? 12 : position);
        item.setSelect(isSelected);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_light_preset, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_icon = itemView.findViewById(R.id.tv_icon);
        holder.tv_name = itemView.findViewById(R.id.tv_name);
        holder.text_diy = itemView.findViewById(R.id.text_diy);
        holder.tv_select = itemView.findViewById(R.id.tv_select);

        return holder;
    }

    /**
     * Always reports false, whatever the beans' flags are.
     */
    @Override
    public boolean allSelected() {
        return false;
    }


    @Override
    public int getItemCount() {
        return mScenes == null ? 0 : mScenes.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        InternalSceneBean sceneBean = mScenes.get(position);
        holder.tv_name.setText(sceneBean.getName());
        String scemeId = sceneBean.getId();
        // The icon set is chosen by how many scenes the list holds, not by the position of the
        // row.
        Integer icon = mScenes.size() > 11 ? SceneIconUtils.getIcon(scemeId) : SceneIconUtils.getCeilingLampIcon(scemeId);
        holder.tv_icon.setBackgroundResource(icon);

        // The visibility is set in both directions because a recycled holder may still show the
        // previous row's marker.
        if (sceneBean.isSelect()) {
            holder.tv_select.setVisibility(View.VISIBLE);
        } else {
            holder.tv_select.setVisibility(View.GONE);
        }
        // Only the thirteenth item, at index 12, shows the DIY label.
        if (position == 12) {
            holder.text_diy.setVisibility(View.VISIBLE);
        } else {
            holder.text_diy.setVisibility(View.GONE);
        }
    }

    /**
     * The view fields are assigned in onCreateViewHolder, not in this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_icon;
        TextView tv_name;
        TextView text_diy;
        TextView tv_select;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
