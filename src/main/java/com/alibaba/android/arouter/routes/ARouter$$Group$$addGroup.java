/*
 * Adds the route "/addGroup/activity" for AddGroupActivity to the map passed to loadInto; the root
 * table reaches this class through the group name "addGroup".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.AddGroupActivity;

import java.util.Map;

public class ARouter$$Group$$addGroup implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Passing null for the extras map declares no typed extras for this route.
    atlas.put("/addGroup/activity", RouteMeta.build(RouteType.ACTIVITY, AddGroupActivity.class, "/addgroup/activity", "addgroup", null, -1, -2147483648));
  }
}
