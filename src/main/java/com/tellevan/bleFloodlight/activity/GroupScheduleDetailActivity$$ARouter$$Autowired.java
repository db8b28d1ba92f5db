/*
 * Copies the launch Intent's "device", "groupId" and "position" extras into a
 * GroupScheduleDetailActivity when ARouter injects it.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GroupScheduleDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GroupScheduleDetailActivity substitute = (GroupScheduleDetailActivity)target;
    substitute.device = substitute.getIntent().getParcelableExtra("device");
    // The extras bundle is checked for null before getString, so a missing bundle or key leaves
    // groupId at its current value; position gets the same fallback through getIntExtra's default.
    substitute.groupId = substitute.getIntent().getExtras() == null ? substitute.groupId : substitute.getIntent().getExtras().getString("groupId", substitute.groupId);
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
