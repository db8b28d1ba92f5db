/*
 * Shows a numbered list of connection-failure reasons, one string per row.
 */
package com.tellevan.bleFloodlight.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tellevan.bleFloodlight.R;

public class ConnectFailResonAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ConnectFailResonAdapter() {
        super(R.layout.layout_item_connect_fail);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String v) {
        // Numbering starts at 1 because the layout position is zero-based, so the second row shows
        // "2".
        baseViewHolder.setText(R.id.tv_id, (baseViewHolder.getLayoutPosition() + 1) + "")
                .setText(R.id.tv_content, v);
    }
}
