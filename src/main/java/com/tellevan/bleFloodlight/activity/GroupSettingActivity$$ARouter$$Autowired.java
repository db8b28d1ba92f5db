/*
 * Fills GroupSettingActivity's device, groupId and position from the launching intent when
 * ARouter.inject is called on it.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GroupSettingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GroupSettingActivity substitute = (GroupSettingActivity)target;
    // getParcelableExtra returns null when no "device" extra was passed.
    substitute.device = (BluetoothDevice) substitute.getIntent().getParcelableExtra("device");
    // groupId keeps its current value when there are no extras or no "groupId" key; position falls
    // back the same way through getIntExtra's default.
    substitute.groupId = substitute.getIntent().getExtras() == null ? substitute.groupId : substitute.getIntent().getExtras().getString("groupId", substitute.groupId);
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
