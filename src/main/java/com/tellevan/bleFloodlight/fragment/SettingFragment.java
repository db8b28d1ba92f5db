/*
 * Fragment whose only content is the layout resource returned from layout(); its bind, init and
 * lazy-load overrides all have empty bodies.
 */
package com.tellevan.bleFloodlight.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.my.httpapi.api.baseView.BaseFragment;
import com.tellevan.bleFloodlight.R;

public class SettingFragment extends BaseFragment {

    @Override
    protected int layout() {
        return R.layout.layout_fragment_setting;
    }

    @Override
    protected void bindView(View v) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyLoadOne() {

    }

    /**
     * Factory taking no arguments, so the returned instance has no argument Bundle set.
     */
    public static Fragment newInstance() {
        return new SettingFragment();
    }

}
