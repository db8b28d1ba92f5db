/*
 * Reads the launching intent's "device" and "position" extras into the matching fields of a
 * DeviceScheduleDetailActivity when ARouter injection runs for it.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeviceScheduleDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeviceScheduleDetailActivity substitute = (DeviceScheduleDetailActivity)target;
    substitute.device = (BluetoothDevice) substitute.getIntent().getParcelableExtra("device");
    // The field's current value is the fallback, so without a "position" extra the field keeps the
    // value it already had.
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
