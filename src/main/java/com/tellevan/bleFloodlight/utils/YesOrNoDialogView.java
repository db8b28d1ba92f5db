/*
 * Shows a centred, full-width confirmation dialog with a title and two text buttons; the label
 * texts are kept from the constructor and applied in onCreate. Clicking confirm calls selectClick
 * on the SelectClickListener and then dismisses the dialog. Clicking cancel only dismisses it. The
 * button and title views are looked up in onCreate, so getTitle, setClean and setConfirm depend on
 * onCreate having run, which happens when the dialog is first shown.
 */
package com.tellevan.bleFloodlight.utils;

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

import com.tellevan.bleFloodlight.R;

public class YesOrNoDialogView extends Dialog implements View.OnClickListener {
    private TextView btnClean, btnConfirm, tv_title;
    public SelectClickListener cancelListener;
    /**
     * Colour resource ids, not colour values; onCreate resolves them through the Context's
     * resources.
     */
    private int btnCleanColor = R.color.black;
    private int btnConfirmColor = R.color.color_blue;

    private Context context;
    private String strCancel, strConfirm, title;

    public YesOrNoDialogView(Context context, SelectClickListener cancelListener, String title, String cancel, String confirm) {
        super(context, R.style.MyDialogStyle);
        // onCreate casts this context to Activity to read the screen metrics, so callers must pass
        // an Activity here.
        this.context = context;
        this.cancelListener = cancelListener;
        this.title = title;
        this.strCancel = cancel;
        this.strConfirm = confirm;
    }

    public TextView getTitle() {
        return tv_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, so it comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yes_or_not);

        //获取屏幕的宽高
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //设置弹窗属性
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // Full width and wrapped height only take effect once the changed attributes are written
        // back with setAttributes below.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;


        btnClean = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        tv_title = findViewById(R.id.tv_title);
        btnClean.setText(strCancel);
        btnConfirm.setText(strConfirm);
        tv_title.setText(title);
        btnClean.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // getColor(int) resolves the resource without a theme; the ids come from the two colour
        // fields above.
        btnClean.setTextColor(context.getResources().getColor(btnCleanColor));
        btnConfirm.setTextColor(context.getResources().getColor(btnConfirmColor));

        this.getWindow().setAttributes(attributes);
        this.getWindow().setGravity(Gravity.CENTER);

        // Tapping outside dismisses the dialog without calling either listener method.
        this.setCanceledOnTouchOutside(true);


    }

    public void setClean(String cancel) {
        btnClean.setText(cancel);
    }

    public void setConfirm(String confirm) {
        btnConfirm.setText(confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only dismisses; neither cleanClick nor selectClick runs for this button.
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_clean:
                if (cancelListener != null) {
                    cancelListener.cleanClick();
                }
                dismiss();
                break;
            // The listener runs before dismiss, so its callback executes while the dialog is still
            // showing.
            case R.id.btn_confirm:
                if (cancelListener != null) {
                    cancelListener.selectClick();
                }
                dismiss();
                break;

        }
    }

    /**
     * Replaces the listener set in the constructor; null is accepted because onClick checks for it
     * before each call.
     */
    public void setSelectClickListenerr(SelectClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface SelectClickListener {
        void cleanClick();

        void selectClick();
    }
}
