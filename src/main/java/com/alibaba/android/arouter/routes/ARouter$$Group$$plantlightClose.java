/*
 * Adds the route "/plantlightClose/activity", whose destination is PlantlightDetailActivity, to
 * the map passed to loadInto, with the extras color, progress and device.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.PlantlightDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$plantlightClose implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // These extras match floodlightClose by name and type code, so both detail routes take the
    // same set of values.
    atlas.put("/plantlightClose/activity", RouteMeta.build(RouteType.ACTIVITY, PlantlightDetailActivity.class, "/plantlightclose/activity", "plantlightclose", new HashMap<String, Integer>() {{put("color", 3); put("progress", 3); put("device", 10); }}, -1, -2147483648));
  }
}
