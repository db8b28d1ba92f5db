/*
 * Lists scanned Bluetooth devices while they are being connected, showing each device's name, an
 * image picked from a marker in its advertising data, and a per-row connection state. Callers must
 * supply rows through the two-argument setNewData so the state list is set before any row binds.
 * convert reads that list by row position, so it needs an entry for every row.
 */
package com.tellevan.bleFloodlight.adapter;

import android.text.TextUtils;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.utils.StringUtils;

import java.util.List;

public class ConnectLightAdapter extends BaseQuickAdapter<BLEScanResult, BaseViewHolder> {
    private List<Integer> connectList;

    public ConnectLightAdapter() {
        super(R.layout.layout_item_connect_light);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BLEScanResult bLEScanResult) {
        // A device with a null or empty name falls back to its address.
        baseViewHolder.setText(R.id.tv_device_name, TextUtils.isEmpty(bLEScanResult.getBluetoothDevice().getName()) ? bLEScanResult.getBluetoothDevice().getAddress() : bLEScanResult.getBluetoothDevice().getName());
        // Both views are reset before the state branch because rows are reused; without this a row
        // that once showed the spinner could keep it.
        baseViewHolder.setVisible(R.id.iv_connect_result,true);
        baseViewHolder.setVisible(R.id.loading,false);

        String advertisingData = Arrays.bytesToHexString(bLEScanResult.getAdvertisingData(), "");
        int fwType = getFwType(advertisingData);
        // A missing marker gives -1, which falls through to the else image.
        if (fwType==0x6107){
            baseViewHolder.setImageResource(R.id.iv_select_device,R.drawable.device_lyzwd);
        }else{
            baseViewHolder.setImageResource(R.id.iv_select_device,R.drawable.device_fgd);
        }

        // State 0 shows the spinner, 1 the success image, and any other value the failure image.
        if (connectList.get(baseViewHolder.getLayoutPosition())==0){
            baseViewHolder.setVisible(R.id.loading,true);
            baseViewHolder.setVisible(R.id.iv_connect_result,false);
        }else if (connectList.get(baseViewHolder.getLayoutPosition())==1){
            baseViewHolder.setImageResource(R.id.iv_connect_result, R.drawable.tjcg);
        }else{
            baseViewHolder.setImageResource(R.id.iv_connect_result, R.drawable.tjsb);
        }
    }

    /**
     * Reads four hex characters that follow a ten-character marker. For example, "…73616E7369"
     * followed by "6107" returns 0x6107. If the marker is missing, returns -1.
     */
    public int getFwType(String o) {
        // indexOf is case-sensitive, so the marker is found only in uppercase hex text; fewer than
        // four characters after it make substring throw StringIndexOutOfBoundsException.
        int markerIndex = o.indexOf("73616E7369");
        if (markerIndex < 0) {
            return -1;
        }
        String productId = o.substring(0, markerIndex);
        String fwType = o.substring(productId.length() + 10, productId.length() + 14);
        return StringUtils.hexTo10(fwType);
    }
    public void setNewData(List<BLEScanResult> data,List<Integer> connectList){
        this.connectList=connectList;
        super.setNewData(data);
    }
}
