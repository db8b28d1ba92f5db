/*
 * Spaces grid or list items apart by giving each one a fixed gap on its left and bottom.
 */
package com.tellevan.ble_floodlight.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceHomeLightItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceHomeLightItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect r, View view, RecyclerView parent, RecyclerView.State state) {
        // Top and right stay untouched, so neighbouring items never double the gap between them.
        r.left = space; r.bottom = space;
    }
}
