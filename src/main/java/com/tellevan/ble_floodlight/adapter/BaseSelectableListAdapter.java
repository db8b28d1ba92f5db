/*
 * Abstract base for adapters that add whole-list selection: subclasses report whether every item
 * is selected and select or clear all at once, and a listener slot is kept for selection-change
 * callbacks.
 */
package com.tellevan.ble_floodlight.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseSelectableListAdapter<V extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<V> {
    public interface SelectStatusChangedListener {
        void onStatusChanged(BaseSelectableListAdapter adapter);
    }

    SelectStatusChangedListener statusChangedListener;

    public void setStatusChangedListener(SelectStatusChangedListener statusChangedListener) {
        this.statusChangedListener = statusChangedListener;
    }

    public abstract boolean allSelected();

    public abstract void setAll(boolean select);
}
