/*
 * Shows a web page in a centered dialog with OK and Cancel, and keeps OK disabled until the page
 * has been scrolled to within 10 px of its bottom. getByUrl stores the URL in a static field, so
 * every instance shows the URL from the latest getByUrl call. onCreateView wires the buttons,
 * onViewCreated loads the page through AgentWeb into a BottomWebView and watches its scroll and
 * pre-draw, and onActivityCreated styles the window and disables OK. Either button reports the
 * choice to the AgreeListener, if one is set, and then dismisses the dialog.
 */
package com.tellevan.ble_floodlight.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.utils.BottomWebView;
import com.tellevan.ble_floodlight.utils.ScreenUtils;
import com.tellevan.ble_floodlight.utils.Utils;

public class PrivacyFragment extends DialogFragment {


    private static boolean isShow;
    /**
     * Static, so it outlives the instance and is overwritten by each getByUrl call; newInstance
     * leaves it as the last call set it.
     */
    private static String mUrl;

    ConstraintLayout rlWeb;

    public static Fragment newInstance() {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        return privacyFragment;
    }

    public static PrivacyFragment getByUrl(String url, boolean fromSetting) {
        mUrl = url;
        isShow = fromSetting;
        PrivacyFragment privacyFragment = new PrivacyFragment();
        return privacyFragment;
    }

    TextView tvOk;
    TextView tvCancel;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        rlWeb = view.findViewById(R.id.rl_web);
        tvOk = view.findViewById(R.id.ok);
        tvCancel = view.findViewById(R.id.cancel);

        // Clicks that Utils.isFastClick() flags are ignored; otherwise Cancel reports false and
        // closes the dialog.
        tvCancel.setOnClickListener(view1 -> {
            if (Utils.isFastClick()){
                return;
            }
            isAgree(false);
            dismiss();
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()){
                    return;
                }
                isAgree(true);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Called before super.onActivityCreated, since Android requires window features to be
        // requested before the window's content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setDialogStyle below replaces this width and height with 90% of the screen width and
        // wrap-content.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setDialogStyle();
        // Runs after onViewCreated, so the scroll and pre-draw listeners are already in place when
        // OK is disabled.
        tvOk.setEnabled(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // -1, -1 is MATCH_PARENT for both sides of the web view inside rlWeb.
        BottomWebView mWebView = (BottomWebView) AgentWeb.with(this)
                .setAgentWebParent(rlWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebView(new BottomWebView(getActivity()))
                .createAgentWeb()
                .ready()
                .go(mUrl)
                .getWebCreator()
                .getWebView();

        BottomWebView.ScrollInterface scrollListener = new BottomWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Once OK is enabled, the check and the restyling are skipped.
                if (tvOk.isEnabled()){
                    return;
                }
                // Rendered height (content height times scale) minus the bottom edge of the
                // visible area is what is left to scroll. For example, content 2000 at scale 1.5
                // is 3000 px, and a 1200 px view scrolled to 1795 leaves 5, which is under 10, so
                // OK is enabled.
                if ((mWebView.getContentHeight()
                        * mWebView.getScale() - (mWebView.getHeight() + mWebView.getScrollY())) < 10) {
                    tvOk.setEnabled(true);
                    tvOk.setText(getResources().getText(R.string.ok));
                    tvOk.setTextColor(getActivity().getResources().getColor(R.color.white));
                    tvOk.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_light_preset_blue));
                }
            }
        };
        mWebView.setOnCustomScroolChangeListener(scrollListener);
        // Content that fits without scrolling never reports a scroll, so the same check also runs
        // before each draw once the page has finished loading.
        mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself once OK is enabled, so the check stops running on each draw.
                if (tvOk.isEnabled()) {
                    mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
                // Checks only after the page has height and progress 100; the zero arguments don't
                // matter because the listener ignores them.
                if (mWebView.getContentHeight() > 0 && mWebView.getProgress() == 100) {
                    scrollListener.onSChanged(0, 0, 0, 0);
                }
                return true;
            }
        });

        mWebView.getSettings().setTextZoom(70);
    }

    private void setDialogStyle() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // On a 1080 px wide screen this gives 972 px.
        lp.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        // Taps outside the dialog don't close it.
        getDialog().setCanceledOnTouchOutside(false);

    }

    /**
     * With no listener set, the choice is dropped, though the dialog still closes.
     */
    private void isAgree(boolean b) {
        if (mAgreeListener!=null){
            mAgreeListener.isAgree(b);
        }
    }

    /**
     * Set through setAgreeListener; receives true from OK and false from Cancel.
     */
    AgreeListener mAgreeListener;

    public void setAgreeListener(AgreeListener agreeListener) {
        mAgreeListener = agreeListener;
    }

    public interface AgreeListener{
        void isAgree(boolean b);
    }
}
