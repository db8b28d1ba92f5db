/*
 * Shows a list of groups from GroupDataManager at the bottom of the screen and reports which row
 * was tapped. onCreate styles the window and builds a SelectGroupListAdapter that passes this
 * dialog in as its row click listener. It then loads the group LiveData's current value once, so
 * later changes are not shown while the dialog is open. A row tap reports its position to
 * SelectGroupListener and closes the dialog; the close icon only dismisses.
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
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import java.util.List;

public class SelectGroupDialogView extends Dialog implements View.OnClickListener {
    private Context context;
    private String btnName;
    private RecyclerView recyclerview;
    private double height = 1;
    public SelectGroupListener selectGroupListener;
    private SelectGroupListAdapter adapter;
    private ImageView ivClose;

    public SelectGroupDialogView(@NonNull Context context, SelectGroupListener selectSceneListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectGroupListener = selectSceneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_control_device);
        // context is cast to Activity here and again for the layout manager, so it must be an
        // Activity.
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
        // The adapter and layout manager are built once per dialog instance, so a repeated
        // onCreate reuses them and only reloads the data.
        if (adapter == null) {
            adapter = new SelectGroupListAdapter(this);
            recyclerview.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager((Activity) context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            recyclerview.setItemAnimator(new DefaultItemAnimator());
        }
        // A single read of the LiveData's current value. A null result is allowed and shows no
        // rows, because the adapter counts null as empty.
        List<GroupInfo> value = GroupDataManager.get().getGroupListLiveData().getValue();
        adapter.resetData(value);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // Row clicks arrive here because each SelectGroupListAdapter.ViewHolder registers this
            // dialog as its listener and tags its row view with itself.
            case R.id.cl_scheduled:
                SelectGroupListAdapter.ViewHolder viewHolder = (SelectGroupListAdapter.ViewHolder) v.getTag();
                // Zero-based index into the list read in onCreate, so the listener must resolve it
                // against that same list. During a layout pass it can be RecyclerView.NO_POSITION
                // (-1).
                int position = viewHolder.getAdapterPosition();
                if (selectGroupListener != null) {
                    selectGroupListener.onSelected(position);
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the zero-based row index of the tapped group.
     */
    public interface SelectGroupListener {
        void onSelected(int position);
    }

}
