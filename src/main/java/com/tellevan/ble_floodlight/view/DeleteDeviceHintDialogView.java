/*
 * Confirmation dialog that sizes itself to the window width, shows a title and optional hint text,
 * and reports which of its two buttons was pressed to an OnSelectClickListener before closing. The
 * button text views exist only after onCreate, so setClean and setConfirm must be called once the
 * dialog has been shown.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellevan.ble_floodlight.R;

/**
 * 确认取消对话框
 */

public class DeleteDeviceHintDialogView extends Dialog implements View.OnClickListener {
    private String title;
    private String hintTitle;
    private Context context;
    private ConstraintLayout btn_remove ;
    private ConstraintLayout btn_confirm ;

    private TextView tv_title,tv_remove,tv_confirm;
    private TextView tv_content;
    private double height = 1.0;
    public OnSelectClickListener listener;

    public DeleteDeviceHintDialogView(Context context, OnSelectClickListener listener, String title) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.hintTitle = hintTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; the window rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉对话框的标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detele_hint_device);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
        lp.width = -1;
        lp.height = -2;

        btn_remove = findViewById(R.id.btn_remove);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_remove = findViewById(R.id.tv_remove);
        tv_confirm = findViewById(R.id.tv_confirm);

        btn_remove.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.main_menu_animStyle);
        // A touch outside closes this dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        tv_title.setText(title);
        // The content text is replaced only for a non-empty hint; otherwise the layout's own text
        // stays.
        if (null != hintTitle && !hintTitle.equals("")) {
            tv_content.setText(hintTitle);
        }
    }


    /**
     * tv_remove is assigned in onCreate, so calling this earlier throws NullPointerException.
     */
    public void setClean (String content) {
        tv_remove.setText(content);
    }
    public void setConfirm (String content) {
        tv_confirm.setText(content);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The remove button calls selectClick and the confirm button calls cancelClick; both
            // then dismiss even when no listener is set.
            case R.id.btn_remove:
                if (listener != null) {
                    listener.selectClick();
                }
                dismiss();
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    listener.cancelClick();
                }
                dismiss();
                break;

        }
    }

    public interface OnSelectClickListener {
        void selectClick();

        void cancelClick();
    }

    public void setOnSelectClickListener(OnSelectClickListener listener) {
        this.listener = listener;
    }
}
