/*
 * Copies the serializable Intent extra named "firmwareVo" into FirmwareUpdateActivity's public
 * firmwareVo field when ARouter.inject is called with that activity.
 */
package com.tellevan.bleFloodlight.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tellevan.bleFloodlight.firmware.FirmwareVo;

public class FirmwareUpdateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FirmwareUpdateActivity substitute = (FirmwareUpdateActivity)target;
    // The cast is unchecked; without the extra, firmwareVo is left null, and createUpdateInfo then
    // fails on it.
    substitute.firmwareVo = (FirmwareVo) substitute.getIntent().getSerializableExtra("firmwareVo");
  }
}
