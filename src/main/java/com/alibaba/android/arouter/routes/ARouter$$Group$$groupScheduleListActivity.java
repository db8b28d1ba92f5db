/*
 * Adds the route "/groupScheduleListActivity/activity" for GroupScheduleListActivity to the map
 * passed to loadInto, declaring only the extra groupId.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.GroupScheduleListActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$groupScheduleListActivity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // groupId uses the same type code in every group that declares it: here and in
    // GroupDetailActivity, groupInfo, groupScheduleDetailActivity and selectdevice.
    atlas.put("/groupScheduleListActivity/activity", RouteMeta.build(RouteType.ACTIVITY, GroupScheduleListActivity.class, "/groupschedulelistactivity/activity", "groupschedulelistactivity", new HashMap<String, Integer>() {{put("groupId", 8); }}, -1, -2147483648));
  }
}
