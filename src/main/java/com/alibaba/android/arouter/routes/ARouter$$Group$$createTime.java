/*
 * Adds the route "/createTime/activity", which opens DeviceScheduleDetailActivity, to the map
 * passed to loadInto, along with the typed extras that route declares.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.DeviceScheduleDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$createTime implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "position" gets the same type code as every other position extra, and "device" the code
    // every device extra in these groups uses.
    atlas.put("/createTime/activity", RouteMeta.build(RouteType.ACTIVITY, DeviceScheduleDetailActivity.class, "/createtime/activity", "createtime", new HashMap<String, Integer>() {{put("position", 3); put("device", 10); }}, -1, -2147483648));
  }
}
