/*
 * Shows a bottom-sheet dialog with a caller-supplied hint line and a list of scenes, and reports
 * which scene was tapped. The constructor takes the tip text, the scene list and the listener.
 * onCreate shows the tip and builds a SelectSceneListAdapter over the list, whose rows send their
 * clicks back to onClick. A row click passes the row position to the listener and dismisses the
 * dialog, while the close icon only dismisses. setSelectClickListener can swap the listener before
 * a click arrives.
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
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.List;

public class SelectScnenDialogView extends Dialog implements View.OnClickListener {
    private ImageView ivClose;
    private RecyclerView recyclerview;
    private TextView tv_hint;
    public SelectSceneListener selectClickListener;
    private SelectSceneListAdapter adapter;
    private Context context;
    private double height = 1;
    private String btnName;
    private String mTip;
    private List<InternalSceneBean> getSceneData;
    /**
     * context must be an Activity because onCreate casts it. getSceneData may be null, which the
     * adapter treats as an empty list.
     */
    public SelectScnenDialogView(Context context, String tip, List<InternalSceneBean> getSceneData, SelectSceneListener deviceClickListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.mTip = tip;
        this.selectClickListener = deviceClickListener;
        this.getSceneData = getSceneData;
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
        tv_hint = findViewById(R.id.tv_hint);
        // The layout is shared with the group dialog, and this caller-supplied hint is what
        // distinguishes the two.
        tv_hint.setText(mTip);

        // Builds the adapter, layout manager and animator only when no adapter exists yet, so a
        // repeated onCreate reuses them.
        if (adapter == null) {
            adapter = new SelectSceneListAdapter(this);
            recyclerview.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager((Activity) context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            recyclerview.setItemAnimator(defaultItemAnimator);
        }
      // The adapter keeps this same list object, so positions passed to the listener index into
      // the list given to the constructor.
      List<InternalSceneBean> scnenList = getSceneData;
        adapter.resetData(scnenList);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_scheduled:
                // The adapter tags each row with its ViewHolder, so the tag yields the tapped
                // position. RecyclerView reports -1 for a holder that is not currently laid out.
                int adapterPosition =  ((SelectSceneListAdapter.ViewHolder)v.getTag()).getAdapterPosition();
                if (selectClickListener != null) {
                    selectClickListener.onSelected(adapterPosition);

                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    /**
     * Replaces the listener given to the constructor. With a null listener, row taps only close
     * the dialog.
     */
    public  void setSelectClickListener(SelectSceneListener selectClickListener){
       this.selectClickListener=selectClickListener;
    }

    /**
     * Receives the adapter position of the chosen scene before the dialog closes.
     */
    public interface SelectSceneListener {
        void onSelected(int position);
    }
}
