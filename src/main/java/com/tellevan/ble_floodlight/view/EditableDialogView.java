/*
 * Bottom-anchored dialog for entering or renaming a text value. onCreate inflates dialog_edit and
 * pre-fills the input from title or msg. It then attaches EditChangedListener, which checks every
 * edit with RegexPatternUtil.checkSmartNameRegex and the optional RegularkListener, and enables or
 * disables the confirm button. Confirm passes the trimmed text to SelectClickListener and
 * dismisses, while the clean button only dismisses. Call setRegularkListener before the dialog is
 * shown so its hint appears, and call setClean or setConfirm only after, because the views are
 * looked up in onCreate.
 */
package com.tellevan.ble_floodlight.view;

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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.ble_floodlight.utils.StringUtils;

public class EditableDialogView extends Dialog implements View.OnClickListener {
    private ConstraintLayout btn_clean;
    private TextView tv_confirm;
    private TextView tv_clean;
    private TextView tv_title;
    private TextView tv_title_tip;
    private EditText et_input;
    private String hint;
    private String title;
    private Context context;
    private double height = 1;
    public SelectClickListener selectClickListener;
    String titleTip;
    String msg;

    /**
     * titleTip and msg stay null here, so the tip label shows nothing and only a non-empty title
     * pre-fills the input.
     */
    public EditableDialogView(Context context, SelectClickListener selectClickListener, String title, String hint) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectClickListener;
        this.title = title;
        this.hint = hint;
    }

    /**
     * When msg is non-null it replaces any title text in the input, because it is set later in
     * onCreate.
     */
    public EditableDialogView(Context context, SelectClickListener selectClickListener, String title, String hint, String titleTip, String msg) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectClickListener = selectClickListener;
        this.title = title;
        this.hint = hint;
        this.titleTip = titleTip;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width and wrap-content height take effect only when setAttributes is called further
        // down.
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        btn_clean = findViewById(R.id.btn_clean);
        tv_title = findViewById(R.id.tv_title);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_clean = findViewById(R.id.tv_clean);
        et_input = findViewById(R.id.et_input);
        tv_title_tip = findViewById(R.id.tv_title_hint);
        tvLimitedHint = findViewById(R.id.tv_limited_hint);

        btn_clean.setOnClickListener(this);

        tv_confirm.setOnClickListener(this);

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        tv_title.setText("");

        // The watcher is not attached yet, so this setText runs no validation and confirm stays
        // disabled until the user edits the text.
        if (title != null && !title.isEmpty()) {
            et_input.setText(title);
            tv_confirm.setEnabled(false);
        }

        // hint must be non-null, since trim is called on it directly.
        et_input.setHint(hint.trim());

        et_input.addTextChangedListener(new EditChangedListener());

        // errorHint is read only here, so a hint passed to setRegularkListener after show() is not
        // displayed until an edit fails.
        tvLimitedHint.setText(errorHint);
        tv_title_tip.setText(titleTip);
        setCanceledOnTouchOutside(true);

        // This runs after the watcher is attached, so the msg text is validated at once. The
        // cursor is then moved to the end of it.
        if (msg != null) {
            et_input.setText(msg.trim());
            et_input.setSelection(et_input.getText().length());
        }

    }

    /**
     * Only valid after onCreate has run, since tv_clean and tv_confirm are assigned there.
     */
    public void setClean(String name) {
        tv_clean.setText(name);
    }

    public void setConfirm(String name) {
        tv_confirm.setText(name);
    }

    /**
     * Runs on every edit of et_input, and only onTextChanged does any work.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private final int charMaxNum = 10;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both the name regex and the caller's RegularkListener see the untrimmed text, and
            // either one can reject it. StringUtils.isZh(context) picks which of the two messages
            // is shown.
            if (!RegexPatternUtil.checkSmartNameRegex(s.toString()) || !isSuccess(s.toString())) {
                if (StringUtils.isZh(context)) {
                    tvLimitedHint.setText("1 ~ 64, 不支持符号：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                }else{
                    tvLimitedHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                }
                tv_confirm.setEnabled(false);
            } else {
                String trim = s.toString().trim();
                // Whitespace-only text that passes both checks returns here, leaving the hint and
                // confirm state from the previous edit unchanged.
                if (trim.length() <= 0) {
                    return;
                }
                tvLimitedHint.setText("");
                // Confirm stays disabled while the trimmed text equals the original title. For
                // example, with title "Lamp", typing "Lamp " trims back to "Lamp" and keeps it
                // disabled.
                tv_confirm.setEnabled(!trim.equals(title));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private TextView tvLimitedHint;

    /**
     * The clean button dismisses without a callback. Confirm calls selectClickListener without a
     * null check, so a listener must be supplied.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clean:
                dismiss();
                break;
            case R.id.tv_confirm:
                String trim = et_input.getText().toString().trim();

                selectClickListener.selectClick(trim);
                dismiss();
                break;
        }
    }

    private RegularkListener mRegularkListener;

    /**
     * When no RegularkListener is set, every string passes this check.
     */
    private boolean isSuccess(String s) {
        return mRegularkListener == null || mRegularkListener.accept(s);
    }

    private String errorHint;

    /**
     * Returns this so it can be chained onto the constructor before show().
     */
    public EditableDialogView setRegularkListener(RegularkListener listener, String hint) {
        mRegularkListener = listener;
        this.errorHint = hint;
        return this;
    }

    public interface SelectClickListener {
        void selectClick(String result);
    }

    public interface RegularkListener {
        boolean accept(String s);
    }
}
