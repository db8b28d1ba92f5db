/*
 * Shows a list of scenes supplied by the caller at the bottom of the screen and reports which row
 * was tapped. The constructor keeps the given InternalSceneBean list. onCreate styles the window,
 * builds a SelectSceneListAdapter that uses this dialog as its row click listener, and loads that
 * list. A row tap sends its position to the SelectSceneListener, which setSelectClickListener can
 * replace, then closes the dialog; the close icon only dismisses.
 */
package com.tellevan.bleFloodlight.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.List;

public class SelectScnenDialogView extends Dialog implements View.OnClickListener {
    private Context context;
    private String btnName;
    private RecyclerView recyclerview;
    private double height = 1;
    public SelectSceneListener selectClickListener;
    /**
     * Passed to the adapter by reference in onCreate; null gives an empty list.
     */
    private List<InternalSceneBean> getSceneData;
    private SelectSceneListAdapter adapter;
    private ImageView ivClose;

    public SelectScnenDialogView(@NonNull Context context, List<InternalSceneBean> sceneData, SelectSceneListener selectSceneListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectSceneListener;
        this.getSceneData = sceneData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, because Android accepts window feature requests only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_control_device);
        // context is cast to Activity here and for the layout manager, so it must be an Activity.
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = MATCH_PARENT;
        lp.height = WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        setCanceledOnTouchOutside(true);
        recyclerview = findViewById(R.id.recyclerView);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        // Built once per dialog instance; a repeated onCreate reuses the adapter and only reloads
        // the list.
        if (adapter == null) {
            adapter = new SelectSceneListAdapter(this);
            recyclerview.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager((Activity) context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            recyclerview.setItemAnimator(new DefaultItemAnimator());
        }
        adapter.resetData(getSceneData);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.cl_scheduled:
                // Each row view carries its SelectSceneListAdapter.ViewHolder as tag, set when the
                // holder was created.
                SelectSceneListAdapter.ViewHolder viewHolder = (SelectSceneListAdapter.ViewHolder) v.getTag();
                // Zero-based index into the list from the constructor; during a layout pass it can
                // be RecyclerView.NO_POSITION (-1).
                int position = viewHolder.getAdapterPosition();
                // With no listener, a tap only closes the dialog.
                if (selectClickListener != null) {
                    selectClickListener.onSelected(position);
                }
                dismiss();
                break;
        }
    }

    /**
     * Replaces the constructor's listener; it is read at tap time, so it takes effect whether
     * called before or after show.
     */
    public void setSelectClickListener(SelectSceneListener selectSceneListener) {
        this.selectClickListener = selectSceneListener;

    }

    /**
     * Receives the zero-based index of the tapped scene in the list passed to the constructor.
     */
    public interface SelectSceneListener {
        void onSelected(int position);
    }

}
