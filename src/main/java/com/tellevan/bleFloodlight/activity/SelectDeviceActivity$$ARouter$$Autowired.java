/*
 * Fills SelectDeviceActivity's groupId and position from its launching Intent extras, keeping each
 * field's current value as the default when an extra is missing.
 */
package com.tellevan.bleFloodlight.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectDeviceActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectDeviceActivity substitute = (SelectDeviceActivity)target;
    // getExtras is null-checked first because the Bundle's getString cannot be called on a null
    // Bundle.
    substitute.groupId = substitute.getIntent().getExtras() == null ? substitute.groupId : substitute.getIntent().getExtras().getString("groupId", substitute.groupId);
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
