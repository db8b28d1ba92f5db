/*
 * Bottom sheet dialog with a ColorPicker. It keeps the most recently selected colour as a packed
 * 24-bit int and hands it to SelectSceneListener when save is tapped, while close only dismisses.
 * The colour is captured only in onColorSelected.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gcssloop.color_picker.ColorPicker;
import com.tellevan.ble_floodlight.R;

public class PickerColorDialogView extends Dialog implements View.OnClickListener {
    private double height = 1;
    private Context context;
    private TextView tv_save;
    private ImageView iv_close;
    public SelectSceneListener selectClickListener;
    /**
     * Holds the packed colour with its top byte at 0, and stays 0 until the picker reports a
     * selection.
     */
    private int rgb;

    public PickerColorDialogView(Context context, SelectSceneListener selectClickListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectClickListener;

    }

    private ColorPicker mColorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;//设置宽度为填充
        lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        setCanceledOnTouchOutside(true);

        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        mColorPicker = findViewById(R.id.color_picker);
        mColorPicker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, int[] colors, boolean b) {
                // Each entry of colors is masked to one byte and placed in bits 16–23, 8–15 and
                // 0–7 in order. For example, {0x12, 0x34, 0x56} becomes 0x123456.
                rgb = (colors[2] & 0xff) | ((colors[1] & 0xff) << 8) | ((colors[0] & 0xff) << 16);
            }

            @Override
            public void onColorChanged(int color, int[] colors, boolean b) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_save:
                // Without a listener, save only dismisses. A selected colour that packs to 0 is
                // also sent as 0x00FFFFFF, because 0 doubles as the marker for no selection.
                if (selectClickListener != null) {
                    // no color picked yet: default to white
                    if (rgb == 0) {
                        rgb = 0x00FFFFFF;
                    }
                    selectClickListener.onSelected(rgb);
                }
                dismiss();
                break;
        }
    }

    public interface SelectSceneListener {
        void onSelected(int rgb);
    }

}
