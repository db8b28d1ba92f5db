/*
 * Adds the route "/selectdevice/activity" for SelectDeviceActivity to the map passed to loadInto,
 * declaring the extras groupId and position.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.SelectDeviceActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$selectdevice implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group name is already lower case, so the key, stored path and group read the same,
    // unlike most other routes here.
    atlas.put("/selectdevice/activity", RouteMeta.build(RouteType.ACTIVITY, SelectDeviceActivity.class, "/selectdevice/activity", "selectdevice", new HashMap<String, Integer>() {{put("groupId", 8); put("position", 3); }}, -1, -2147483648));
  }
}
