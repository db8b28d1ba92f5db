/*
 * Base activity that builds its own two-part layout (a title strip above a content area), creates
 * and attaches a presenter chosen by the subclass's generic type, and offers navigation helpers.
 * onCreate fixes the order: status bar style, presenter, container views, the title decision from
 * showTitle(), the layout through the overridden setContentView, and finally the subclass's init.
 * The title views exist only when showTitle() returned a non-empty string, and the title setters
 * depend on that. The presenter is detached in onDestroy.
 */
package com.my.httpapi.api.baseView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.internal.$Gson$Types;
import com.my.httpapi.R;
import com.tellevan.ble_floodlight.utils.ViewInjectUtils;
import com.tellevan.ble_floodlight.utils.BaseUtils;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.Set;

/**
 * 标题栏
 * 1.showTitle()返回标题
 * 2.重写titleRightOnclick()
 */

public abstract class BaseMVPActivity<T extends BasePresenter, V> extends AppCompatActivity {
    protected T presenter;
    /**
     * Static, so once set it applies to every instance of this class; it is read once in each
     * onCreate.
     */
    public static boolean statusBarIsBlack = false;
    private FrameLayout mContentContainertitle;
    private FrameLayout mContentContainer;
    private String titleStr;
    protected abstract void init(@Nullable Bundle savedInstanceState);

    protected abstract String showTitle();

    private LinearLayout ll_btn_left;
    private TextView textTitle;
    private TextView rl_title_rightname;
    private RelativeLayout rl_title;
    /**
     * Must be set before setContentView runs, because both setContentView overrides read it to
     * decide whether to inflate the title bar.
     */
    private boolean isShouwTitle = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(statusBarIsBlack){
            BaseUtils.setImmersiveStatusBarColorBlack(this);
        }else{
            BaseUtils.setImmersiveStatusBar(this);
        }
        presenter = createPresenter();
        presenter.attach(this);

        // initView must run before setContentView, because the overrides inflate into the
        // containers it creates.
        initView(this);

        isShowTitle(showTitle());
        // This layout passes through this class's setContentView override, which places it in the
        // content container.
        setContentView(ViewInjectUtils.injectLayout(this));
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.deAttach();
        }
    }

    private void initView(Context context) {
        LinearLayout mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL); // 设置为垂直布局
        // super is called here because this class's own overrides would inflate into containers
        // that do not exist yet.
        super.setContentView(mContentView); // 设置总容器

        // 创建标题容器布局
        LinearLayout.LayoutParams tittleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentContainertitle = new FrameLayout(context);
        mContentView.addView(mContentContainertitle, tittleParams);

        // 创建用户容器布局
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // A height of 0 with weight 1 lets the content area take all the vertical space left below
        // the title strip.
        userParams.weight = 1;
        mContentContainer = new FrameLayout(context);
        mContentView.addView(mContentContainer, userParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        if(isShouwTitle){
            // inflate with a root attaches the title bar and returns that root, which init(View)
            // then searches for the title views.
            init(LayoutInflater.from(this).inflate(getTitleLayoutId(), mContentContainertitle));
        }
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer);
    }
    @Override
    public void setContentView(View view) {
        if(isShouwTitle){
            init(LayoutInflater.from(this).inflate(getTitleLayoutId(), mContentContainertitle));
        }
        FrameLayout.LayoutParams userParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.addView(view, userParams);
    }
    /**
     * 通过反射得到具体的Presenter,即V层初始化P层实例
     */
    private T createPresenter() {
        // Reads the first type argument of the direct generic superclass and calls its no-argument
        // constructor. The subclass must extend BaseMVPActivity<SomePresenter, V> itself; if it
        // does not, or instantiation fails, the exception is printed and null is returned.
        try {
            ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
            // BasePresenter
            return (T) $Gson$Types.getRawType(pt.getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getTitleLayoutId() {
        return R.layout.title_bar;
    }

    /**
     * Distinct from the abstract init(Bundle) by parameter type. Binds the title bar views, shows
     * the title saved by isShowTitle(String), makes the left button finish the activity and makes
     * the right text call titleRightOnclick.
     */
    private void init(View view) {
        ll_btn_left = view.findViewById(R.id.ll_btn_left);
        rl_title = view.findViewById(R.id.rl_title);
        textTitle = view.findViewById(R.id.tv_title);  //标题
        rl_title_rightname = view.findViewById(R.id.tv_right_txt);  //头部右边text
        if(!TextUtils.isEmpty(titleStr)){
            textTitle.setText(titleStr);
        }
        ll_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_title_rightname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightOnclick();
            }
        });
    }

    /**
     * Empty hook that subclasses override to react to taps on the title's right text.
     */
    public void titleRightOnclick() {
    }

    private void isShowTitle(boolean bl){
        isShouwTitle = bl;
    }

    /**
     * Null or empty means no title bar; otherwise the text is kept for init(View), because the
     * title views do not exist yet at this point.
     */
    private void isShowTitle(String title){
        if(TextUtils.isEmpty(title)){
            isShouwTitle = false;
        }else{
            isShouwTitle = true;
            titleStr = title;
        }
    }

    /**
     * textTitle and rl_title are assigned only when a title bar was inflated, so this needs
     * showTitle() to have returned text; empty text hides the bar.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
            rl_title.setVisibility(View.VISIBLE);
        } else {
            rl_title.setVisibility(View.GONE);
        }
    }

    public void setTitleTextRight(String title) {
        if (rl_title_rightname != null) {
            rl_title_rightname.setVisibility(View.VISIBLE);
            rl_title_rightname.setText(title);
        }
    }
    public void isShowTitleLeft(int visibility) {
        if (ll_btn_left != null) {
            ll_btn_left.setVisibility(visibility);
        }
    }

    protected void intent(Class c) {
        startActivity(new Intent(getApplicationContext(), c));
    }
    protected void intent(Class c, int requestCode) {
        startActivityForResult(new Intent(getApplicationContext(), c), requestCode);
    }

    protected void intent(Class c, Map<String, Object> map) {
        // -100 marks a plain start: intent(c, -100, map) calls startActivity, and any other code
        // calls startActivityForResult.
        intent(c, -100, map);
    }
    protected void intent(Class c, int requestCode, Map<String, Object> map) {
        Intent intent = new Intent(getApplicationContext(), c);
        Set<String> set = map.keySet();
        for (String string : set) {
            // The first matching type wins, with Integer checked before Serializable; null values
            // and unlisted types are skipped.
            if (map.get(string) instanceof Integer) {
                intent.putExtra(string, (int) map.get(string));
            } else if (map.get(string) instanceof String) {
                intent.putExtra(string, map.get(string).toString());
            } else if (map.get(string) instanceof Float) {
                intent.putExtra(string, (float) map.get(string));
            } else if (map.get(string) instanceof Double) {
                intent.putExtra(string, (double) map.get(string));
            } else if (map.get(string) instanceof Serializable) {
                intent.putExtra(string, (Serializable) map.get(string));
            }
        }
        if (requestCode == -100) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    //键盘管理器
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent receives only touches that no view consumed, so a down press on
        // empty space hides the soft keyboard of the focused view.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (getCurrentFocus()!= null && getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
