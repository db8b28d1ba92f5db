/*
 * Copies the "device" Parcelable extra from the starting intent into the public device field of a
 * DeviceSettingActivity when ARouter injects into that activity.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeviceSettingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if inject receives any other object type.
    DeviceSettingActivity substitute = (DeviceSettingActivity)target;
    substitute.device = (BluetoothDevice) substitute.getIntent().getParcelableExtra("device");
  }
}
