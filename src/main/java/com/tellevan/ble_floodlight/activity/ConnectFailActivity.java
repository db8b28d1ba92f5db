/*
 * Shows a fixed list of three failure-reason strings under a title chosen by the screen that
 * opened it. BleConnectActivity and BleSearchActivity both pass that title in the
 * "ConnectFailActivityName" extra.
 */
package com.tellevan.ble_floodlight.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.ConnectFailReasonAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_connect_fail)
public class ConnectFailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ConnectFailReasonAdapter connectFailReasonAdapter;
    /**
     * Filled once by createData in initData; the adapter shows it unchanged.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Runs before the adapter is built, so the adapter starts with all three strings.
        createData();
        connectFailReasonAdapter = new ConnectFailReasonAdapter(this,list);
        recyclerView.setAdapter(connectFailReasonAdapter);
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        //获取时源头的标题
        return String.valueOf(getIntent().getStringExtra("ConnectFailActivityName"));
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void destory() {

    }

    private void createData(){
        list.add(getResources().getString(R.string.search_fail_describe_1));
        list.add(getResources().getString(R.string.search_fail_describe_2));
        list.add(getResources().getString(R.string.search_fail_describe_3));
    }
}
