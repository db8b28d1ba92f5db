/*
 * Shows a full-width dialog at the bottom of the screen with a title, one text field and two
 * buttons, and hands the trimmed text to a SelectClickListener when confirm is tapped. Two text
 * watchers react to edits. One checks the text with RegexPatternUtil, shows or clears a fixed
 * warning, and enables confirm through an optional RegularkListener. The other switches the
 * confirm background between an empty-field style and a non-empty style. setRegularkListener
 * should run before the dialog is first shown so its error hint reaches the view, while setClean
 * and setConfirm need the views found in onCreate.
 */
package com.tellevan.bleFloodlight.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;

public class EditableDialogView extends Dialog implements View.OnClickListener {

    private EditText et_input;
    private TextView tv_title;
    private TextView tvLimitedHint;
    private TextView tv_confirm;
    private TextView tv_clean;
    private ConstraintLayout btn_confirm, btn_clean;
    private String title;
    private String hint;
    String titleTip;
    String msg;
    private TextView tv_title_tip;
    private double height = 1;
    private Context context;
    private String errorHint;
    /**
     * Receives the trimmed input on confirm; onClick calls it without a null check, so it must be
     * set.
     */
    public SelectClickListener selectClickListener;

    /**
     * hint must not be null, because onCreate trims it; titleTip and msg stay null with this
     * constructor, so the field starts empty.
     */
    public EditableDialogView(@NonNull Context context, SelectClickListener selectSceneListener, String title, String hint) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectSceneListener;
        this.title = title;
        this.hint = hint;
    }

    /**
     * A non-null msg prefills the field after trimming, and titleTip fills the tip line under the
     * title.
     */
    public EditableDialogView(@NonNull Context context, SelectClickListener selectSceneListener, String title, String hint, String titleTip, String msg) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectSceneListener;
        this.title = title;
        this.hint = hint;
        this.titleTip = titleTip;
        this.msg = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android accepts window
        // feature requests only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        // context is cast to Activity on the next line, so the dialog must be built with an
        // Activity context.
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = MATCH_PARENT;
        lp.height = WRAP_CONTENT;
        btn_clean = findViewById(R.id.btn_clean);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_title = findViewById(R.id.tv_title);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_clean = findViewById(R.id.tv_clean);
        et_input = findViewById(R.id.et_input);
        tv_title_tip = findViewById(R.id.tv_title_hint);
        tvLimitedHint = findViewById(R.id.tv_limited_hint);
        btn_clean.setOnClickListener(this);
        // The confirm listener is on the text view tv_confirm, while cancel uses the whole
        // btn_clean container; onClick switches on exactly these two ids.
        tv_confirm.setOnClickListener(this);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        tv_title.setText(title);
        et_input.setHint(hint.trim());
        // Added before msg is set, so prefilled text is checked at once and tv_confirm's enabled
        // state already reflects it.
        et_input.addTextChangedListener(new EditChangedListener());
        // Shows the hint given to setRegularkListener, or nothing if that was not called first;
        // setting msg below, or the first edit, replaces it with the regex warning or an empty
        // text.
        tvLimitedHint.setText(errorHint);
        tv_title_tip.setText(titleTip);
        setCanceledOnTouchOutside(true);
        if (msg != null) {
            et_input.setText(msg.trim());
            // cursor at the end of the trimmed text
            et_input.setSelection(et_input.getText().length());
        }

        // Added after msg is set, so only later edits change the background. Any non-empty text,
        // even only spaces, gets the blue preset shape, and an empty field gets the group
        // background.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    btn_confirm.setBackground(context.getResources().getDrawable(R.drawable.shape_light_preset_blue));
                } else {
                    btn_confirm.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_home_group));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Only valid after the dialog has been shown, because tv_clean is assigned in onCreate.
     */
    public void setClean(String name) {
        tv_clean.setText(name);
    }

    /**
     * Same precondition as setClean: tv_confirm exists only after onCreate.
     */
    public void setConfirm(String name) {
        tv_confirm.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The listener never sees leading or trailing spaces, e.g. "  Porch " arrives as
                // "Porch". Disabled views deliver no clicks, so this runs only for text isSuccess
                // accepted.
                String input = et_input.getText().toString().trim();
                selectClickListener.selectClick(input);
                dismiss();
                break;
        }
    }

    /**
     * With no RegularkListener, any text passes; otherwise the listener decides. For example, one
     * that rejects "" disables confirm as soon as the field is cleared.
     */
    private boolean isSuccess(String toString) {
        return mRegularkListener == null || mRegularkListener.accept(toString);
    }

    /**
     * Runs on every edit and writes to tvLimitedHint and tv_confirm of the enclosing dialog.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private final int charMaxNum = 10;
        private int editStart;
        private int editEnd;

        EditChangedListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The warning is fixed text and overrides any error hint from setRegularkListener;
            // valid text clears it.
            if (!RegexPatternUtil.checkSmartNameRegex(s.toString())) {
                tvLimitedHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
            } else {
                tvLimitedHint.setText("");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the trimmed text, so a field of only spaces is tested as "".
            boolean success = isSuccess(s.toString().trim());
            tv_confirm.setEnabled(success);
        }
    }

    public interface SelectClickListener {
        void selectClick(String name);
    }

    private RegularkListener mRegularkListener;

    /**
     * Optional check that decides whether confirm is enabled; it receives the trimmed text.
     */
    public interface RegularkListener {
        boolean accept(String s);
    }

    /**
     * Returns this for chaining. errorHint is shown only if set before onCreate, but the listener
     * is read on each edit, so it works even when set later.
     */
    public EditableDialogView setRegularkListener(RegularkListener regularkListener, String errorHint) {
        this.mRegularkListener = regularkListener;
        this.errorHint = errorHint;
        return this;
    }
}
