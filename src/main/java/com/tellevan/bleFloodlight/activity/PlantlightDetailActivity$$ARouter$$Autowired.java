/*
 * Fills the autowired fields of PlantlightDetailActivity from its launching intent: device comes
 * from the parcelable "device" extra, and color and progress come from int extras that fall back
 * to the fields' current values when absent. A SerializationService is fetched from the router
 * before the fields are read.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlantlightDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PlantlightDetailActivity substitute = (PlantlightDetailActivity)target;
    substitute.device = (BluetoothDevice) substitute.getIntent().getParcelableExtra("device");
    substitute.color = substitute.getIntent().getIntExtra("color", substitute.color);
    substitute.progress = substitute.getIntent().getIntExtra("progress", substitute.progress);
  }
}
