/*
 * Adds the route "/groupInfo/activity", which opens GroupSettingActivity, to the map passed to
 * loadInto, declaring three typed extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.GroupSettingActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$groupInfo implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // groupId, position and device each get a distinct type code; the same three names and codes
    // appear in the groupScheduleDetailActivity group.
    atlas.put("/groupInfo/activity", RouteMeta.build(RouteType.ACTIVITY, GroupSettingActivity.class, "/groupinfo/activity", "groupinfo", new HashMap<String, Integer>() {{put("groupId", 8); put("position", 3); put("device", 10); }}, -1, -2147483648));
  }
}
