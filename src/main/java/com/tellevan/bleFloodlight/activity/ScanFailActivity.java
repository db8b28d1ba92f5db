/*
 * Shows a fixed list of reasons why a floodlight scan can fail, in a vertical RecyclerView backed
 * by ConnectFailResonAdapter. initView finds the list, and initData attaches a layout manager and
 * the adapter, then fills the data.
 */
package com.tellevan.bleFloodlight.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.ConnectFailResonAdapter;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_connect_fail)
public class ScanFailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ConnectFailResonAdapter connectFailResonAdapter;
    /**
     * Only createData appends to this list, so each run of it adds the three hints again.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void destory() {

    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return "Can't find it?";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        connectFailResonAdapter = new ConnectFailResonAdapter();
        recyclerView.setAdapter(connectFailResonAdapter);

        createData();
    }

    private void createData() {
        list.add("Please check whether Bluetooth is on");
        list.add("Please check that the floodlight is powered on and lit");
        list.add("The distance between the light and the mobile phone should not be too far");

        // Hands the three hints to the adapter as its data set, replacing whatever it showed
        // before.
        connectFailResonAdapter.setNewData(list);
    }
}
