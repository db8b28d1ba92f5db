/*
 * Copies launch extras from the activity's Intent into the public fields of a GroupDetailActivity
 * when ARouter injection runs. A field whose key is absent keeps the value it already holds.
 */
package com.tellevan.bleFloodlight.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GroupDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GroupDetailActivity substitute = (GroupDetailActivity)target;
    substitute.color = substitute.getIntent().getIntExtra("color", substitute.color);
    substitute.progress = substitute.getIntent().getIntExtra("progress", substitute.progress);
    // groupId is read from the extras Bundle, which can be null when the Intent carries no extras,
    // so the null check keeps the current value in that case.
    substitute.groupId = substitute.getIntent().getExtras() == null ? substitute.groupId : substitute.getIntent().getExtras().getString("groupId", substitute.groupId);
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
