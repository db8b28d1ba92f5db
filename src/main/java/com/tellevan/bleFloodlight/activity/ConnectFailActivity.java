/*
 * Shows a titled screen with a back arrow that lists three fixed hints on why adding a light
 * failed.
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
public class ConnectFailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ConnectFailResonAdapter connectFailResonAdapter;
    /**
     * Hint texts handed to the adapter, filled in createData.
     */
    private List<String> list= new ArrayList<>();

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return "Why it failed?";
    }

    @Override
    protected void initView() {
        recyclerView=findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData(Bundle bundle) {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        connectFailResonAdapter =new  ConnectFailResonAdapter();
        recyclerView.setAdapter(connectFailResonAdapter);
        // createData appends to the field list, so each call adds the three hints again.
        createData();
    }

    /**
     * The screen holds no thread, connection or listener, so there is nothing to release here.
     */
    @Override
    protected void destory() {

    }
    private void createData(){
        list.add("Please check that the floodlight is powered on and lit");
        list.add("Disconnect and re-energise the floodllight");
        list.add("Make sure the distance between the handset and the light is no more than 90 feet");
        // The adapter gets the same list instance after all three hints are added.
        connectFailResonAdapter.setNewData(list);
    }
}
