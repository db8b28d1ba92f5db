/*
 * Fills BleConnectActivity's deviceList from the launching Intent's serializable extra under the
 * key "deviceList" whenever ARouter injection runs on that activity.
 */
package com.tellevan.bleFloodlight.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class BleConnectActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // Looks up ARouter's SerializationService and keeps it in a field before the target's field is
    // filled.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BleConnectActivity substitute = (BleConnectActivity)target;
    // If the extra is absent, getSerializableExtra returns null and deviceList is set to null.
    substitute.deviceList = (java.util.ArrayList<com.a1anwang.okble.client.scan.BLEScanResult>) substitute.getIntent().getSerializableExtra("deviceList");
  }
}
