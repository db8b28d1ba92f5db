/*
 * Adds the route "/deviceInfo/activity", which opens DeviceSettingActivity, to the map passed to
 * loadInto, declaring a single typed extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.DeviceSettingActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$deviceInfo implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The one extra, "device", carries the same type code as the device extras of the schedule,
    // group and light routes.
    atlas.put("/deviceInfo/activity", RouteMeta.build(RouteType.ACTIVITY, DeviceSettingActivity.class, "/deviceinfo/activity", "deviceinfo", new HashMap<String, Integer>() {{put("device", 10); }}, -1, -2147483648));
  }
}
