/*
 * Lists BLE scan results for the user to pick from, each row showing a name label, a device
 * picture and a checked or unchecked mark. The picture comes from a firmware type parsed out of
 * the hex advertising data. The mark comes from a Boolean list kept parallel to the results and
 * read by layout position. setNewData must supply both lists together, with matching order and
 * length.
 */
package com.tellevan.bleFloodlight.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.bleFloodlight.R;
import com.tellevan.ble_floodlight.utils.StringUtils;

import java.util.List;

public class SearchLightResultAdapter extends BaseQuickAdapter<BLEScanResult, BaseViewHolder> {

    private List<Boolean> selectList;

    public SearchLightResultAdapter() {
        super(R.layout.layout_item_search_light);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BLEScanResult item) {
        // With no advertised name, the label is "TelleVan_" plus the address. Otherwise it is
        // name_address.
        helper.setText(R.id.tv_bledevice_name, TextUtils.isEmpty(item.getBluetoothDevice().getName()) ?
                "TelleVan_" + item.getBluetoothDevice().getAddress() :
                item.getBluetoothDevice().getName() + "_" + item.getBluetoothDevice().getAddress());
        // The advertising bytes become one continuous hex string with no separator, so character
        // offsets are twice the byte offsets.
        String hexData = Arrays.bytesToHexString(item.getAdvertisingData(), "");
        int fwType = getFwType(hexData);
        // Only this type gets its own picture. Every other value, including 0 for unparsable data,
        // uses the default device picture.
        if (fwType == 24839) {
            helper.setImageResource(R.id.iv_select_device, R.drawable.device_lyzwd);
        } else {
            helper.setImageResource(R.id.iv_select_device, R.drawable.device_fgd);
        }
        // The flag at the row's layout position decides between the selected and unselected icon.
        if (selectList.get(helper.getLayoutPosition())) {
            helper.setImageResource(R.id.iv_select, R.drawable.select_s);
        } else {
            helper.setImageResource(R.id.iv_select, R.drawable.select_n);
        }
    }

    public int getFwType(String hexData) {
        // The firmware type is the two bytes following the "tellevan" marker
        if (hexData == null) {
            return 0;
        }
        // The marker is 10 hex characters (5 bytes), and the type needs 4 more, so at least altro
        // + 14 characters are required.
        int altro = hexData.indexOf("73616E7369");
        if (altro < 0 || hexData.length() < altro + 14) {
            return 0;
        }
        String mars = hexData.substring(0, altro);
        // The prefix length equals altro, so this reads the 4 characters right after the marker;
        // with the marker at index 6 it reads characters 16 to 19.
        String typeStr = hexData.substring(mars.length() + 10, mars.length() + 14);
        int fwType = StringUtils.hexTo10(typeStr);
        return fwType;
    }

    public void setNewData(List<BLEScanResult> bleList, List<Boolean> selectList) {
        // The flags are stored before the base class gets the new rows, so any rebind it triggers
        // reads flags that match.
        this.selectList = selectList;
        super.setNewData(bleList);
    }


}
