/*
 * Shows a centered dialog that loads a web page into an AgentWeb-managed BottomWebView and keeps
 * the OK button disabled until the page has been scrolled to within 10 pixels of its end. The URL
 * comes from static state written by getByUrl, so each new instance loads the last URL passed
 * there. Button clicks report agreement (true for OK, false for cancel) to the AgreeListener set
 * through setAgreeListener, then dismiss the dialog.
 */
package com.tellevan.bleFloodlight.privacy;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.just.agentweb.AgentWeb;
import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.utils.BottomWebView;
import com.socks.library.KLog;

public class PrivacyFragment extends DialogFragment {


    TextView tvOk;
    TextView tvCancel;
    ConstraintLayout rlWeb;

    /**
     * Static, so these values are shared by all instances and persist between dialogs; newInstance
     * leaves them as the last getByUrl call set them.
     */
    private static boolean isShow;
    private static String mUrl;
    /**
     * Optional; when it is null the buttons only dismiss the dialog.
     */
    AgreeListener mAgreeListener;

    public static Fragment newInstance() {

        return new PrivacyFragment();
    }

    /**
     * Stores the arguments in the static fields before creating the fragment, so the URL must be
     * passed here before the fragment's view is created.
     */
    public static PrivacyFragment getByUrl(String url, boolean show) {
        mUrl = url;
        isShow = show;
        KLog.d("========================\n" + mUrl);
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        rlWeb = view.findViewById(R.id.rl_web);
        tvOk = view.findViewById(R.id.ok);
        tvCancel = view.findViewById(R.id.cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgree(false);
                PrivacyFragment.this.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgree(true);
                PrivacyFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onActivityCreated attaches the
        // content view to the dialog, or the window rejects the request.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // setDialogStyle below replaces this full-screen size with 90% of the screen width and a
        // wrapped height.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //宽高
        setDialogStyle();
        // Runs after onViewCreated has attached the scroll and pre-draw checks; both return early
        // once this button is enabled, so the unlock happens once.
        tvOk.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // AgentWeb places the custom BottomWebView into rlWeb and loads mUrl; the created view is
        // read back so its scroll events can be observed.
        BottomWebView mWebView = (BottomWebView) AgentWeb.with(this)//这里的this是fragment
                .setAgentWebParent(rlWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//填充到rlWeb中
                .useDefaultIndicator()
                .setWebView(new BottomWebView(getActivity()))
                .createAgentWeb()
                .ready()
                .go(mUrl)
                .getWebCreator()
                .getWebView();
        BottomWebView finalMWebView = mWebView;
        BottomWebView.ScrollInterface scrollListener = new BottomWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                if (tvOk.isEnabled()) {
                    return;
                }
                // Content height is in CSS pixels, so it is multiplied by the scale to compare
                // with view pixels. Example: content 1000 at scale 2.0 gives 2000; a view 800 tall
                // scrolled to 1195 reaches 1995, leaving 5, which is under 10 and enables OK.
                float webViewContentHeight = finalMWebView.getContentHeight() * finalMWebView.getScale();// webview内容的高度
                float webViewCurrentHeight = (finalMWebView.getHeight() + finalMWebView.getScrollY());// 当前webview的高度
                float v = webViewContentHeight - webViewCurrentHeight;
                if (v < 10) {
                    tvOk.setEnabled(true);
                    tvOk.setText("OK");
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
                if (tvOk.isEnabled()) {
                    // Once OK is unlocked the pre-draw listener removes itself, so later frames
                    // skip the check.
                    finalMWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
                // Waiting for progress 100 and a non-zero content height keeps OK disabled while
                // the page height is not yet known.
                if (finalMWebView.getContentHeight() > 0 && finalMWebView.getProgress() == 100) {
                    scrollListener.onSChanged(0, 0, 0, 0);
                }
                // Returning true lets the frame draw normally.
                return true;
            }
        });
        // Renders web text at 70% of its default size.
        mWebView.getSettings().setTextZoom(70);

    }

    private void setDialogStyle() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 90% of the screen width; for example a 1080-pixel-wide screen gives 972.
        lp.width = (int) ((double) ScreenUtils.getScreenWidth() * 0.9); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle); // 添加动画
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);

    }

    /**
     * Forwards the choice to the listener only when one has been set.
     */
    private void isAgree(boolean isAgree) {
        if (mAgreeListener != null) {
            mAgreeListener.isAgree(isAgree);
        }
    }

    public interface AgreeListener {
        void isAgree(boolean isAgree);
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        mAgreeListener = agreeListener;
    }
}
