/*
 * Copies the "groupId" string extra from the launching intent into GroupScheduleListActivity when
 * ARouter.inject is called on it, looking up ARouter's SerializationService first.
 */
package com.tellevan.bleFloodlight.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GroupScheduleListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GroupScheduleListActivity substitute = (GroupScheduleListActivity)target;
    // With no extras bundle, or no "groupId" key in it, getString falls back to the field's
    // current value, so groupId is left unchanged instead of becoming null.
    substitute.groupId = substitute.getIntent().getExtras() == null ? substitute.groupId : substitute.getIntent().getExtras().getString("groupId", substitute.groupId);
  }
}
