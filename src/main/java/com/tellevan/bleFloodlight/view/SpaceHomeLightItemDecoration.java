/*
 * Adds the same gap, in pixels as passed to the constructor, to the left of and below every
 * RecyclerView item, so each item is offset from its left neighbour and from the row beneath it.
 */
package com.tellevan.bleFloodlight.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceHomeLightItemDecoration extends RecyclerView.ItemDecoration {
    private int space;//定义边的大小

    //在构造函数中传递间隔值
    public SpaceHomeLightItemDecoration(int space) {
        // The value is used unchanged for both the left and the bottom offset.
        this.space = space;
    }

    //重写getItemOffsets方法
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        //设置左边距和底部边距
        outRect.left = outRect.bottom = space;

    }
}
