/*
 * Shows a bottom-sheet dialog listing the mesh network's groups and reports which one was tapped.
 * onCreate reads the groups from the BleLibApplication mesh and hands the list to a
 * SelectGroupListAdapter. That adapter's rows send their clicks back to this dialog's onClick. A
 * row click passes the row position to SelectGroupListener and dismisses the dialog, while the
 * close icon only dismisses.
 */
package com.tellevan.ble_floodlight.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.List;

public class SelectGroupDialogView extends Dialog implements View.OnClickListener {
    private ImageView ivClose;
    private RecyclerView recyclerview;
    public SelectGroupListener selectGroupListener;
    private SelectGroupListAdapter adapter;
    private Context context;
    private double height = 1;
    private String btnName;

    /**
     * context must be an Activity, since onCreate casts it both for the window manager and for the
     * layout manager.
     */
    public SelectGroupDialogView(Context context, SelectGroupListener selectGroupListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectGroupListener = selectGroupListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_control_device);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        //set dialog enter animation
        win.setWindowAnimations(R.style.main_menu_animStyle);
        setCanceledOnTouchOutside(true);
        recyclerview = findViewById(R.id.recyclerView);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        // Builds the adapter, layout manager and animator only when no adapter exists yet, so a
        // repeated onCreate reuses them.
        if (adapter == null) {
            adapter = new SelectGroupListAdapter(this);
            recyclerview.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager((Activity) context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            recyclerview.setItemAnimator(defaultItemAnimator);
        }
        // The list is read from the mesh each time onCreate runs, and the adapter keeps this same
        // list object. Positions given to the listener therefore index into the mesh's groups
        // list.
        List<GroupInfo> groupInfos = BleLibApplication.getInstance().getMesh().groups;
        adapter.resetData(groupInfos);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The adapter tags each row with its ViewHolder, so the tag yields the tapped
            // position. RecyclerView reports -1 for a holder that is not currently laid out.
            case R.id.cl_scheduled:
                int adapterPosition = ((SelectGroupListAdapter.ViewHolder) v.getTag()).getAdapterPosition();
                if (selectGroupListener != null) {
                    selectGroupListener.onSelected(adapterPosition);
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    /**
     * Receives the adapter position of the chosen group before the dialog closes.
     */
    public interface SelectGroupListener {
        void onSelected(int position);
    }
}
