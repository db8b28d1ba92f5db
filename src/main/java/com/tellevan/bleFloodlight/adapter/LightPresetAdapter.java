/*
 * Shows the built-in light presets in a list, each row with the preset name and a picture looked
 * up by the preset's id.
 */
package com.tellevan.bleFloodlight.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.utils.SceneIconUtils;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

public class LightPresetAdapter extends BaseQuickAdapter<InternalSceneBean, BaseViewHolder> {


    public LightPresetAdapter() {
        super(R.layout.layout_item_light_preset);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, InternalSceneBean item) {

        helper.setText(R.id.tv_name, item.getName());

        // The preset id chooses the icon, which is set as the background of the tv_icon view.
        Integer iconhome = SceneIconUtils.getIcon(item.getId());
        View view = helper.getView(R.id.tv_icon);
        view.setBackgroundResource(iconhome);
    }
}
