/*
 * Adds the route "/groupScheduleDetailActivity/activity" for GroupScheduleDetailActivity to the
 * map passed to loadInto, with the extras groupId, position and device.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.GroupScheduleDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$groupScheduleDetailActivity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The HashMap subclass fills its entries in an instance initializer, so the extras map is
    // complete before RouteMeta.build receives it.
    atlas.put("/groupScheduleDetailActivity/activity", RouteMeta.build(RouteType.ACTIVITY, GroupScheduleDetailActivity.class, "/groupscheduledetailactivity/activity", "groupscheduledetailactivity", new HashMap<String, Integer>() {{put("groupId", 8); put("position", 3); put("device", 10); }}, -1, -2147483648));
  }
}
