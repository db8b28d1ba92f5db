/*
 * Adds the route "/deviceScheduleListActivity/activity" for DeviceScheduleListActivity to the map
 * passed to loadInto, with one typed extra, "device".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.DeviceScheduleListActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$deviceScheduleListActivity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The stored path and group are the lower-cased forms of the key and of the root table's group
    // name, e.g. "deviceScheduleListActivity" becomes "deviceschedulelistactivity".
    atlas.put("/deviceScheduleListActivity/activity", RouteMeta.build(RouteType.ACTIVITY, DeviceScheduleListActivity.class, "/deviceschedulelistactivity/activity", "deviceschedulelistactivity", new HashMap<String, Integer>() {{put("device", 10); }}, -1, -2147483648));
  }
}
