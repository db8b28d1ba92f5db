/*
 * Adds the route "/tab/activity", which opens MainActivity, to the map passed to loadInto; it
 * declares no typed extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.MainActivity;

import java.util.Map;

public class ARouter$$Group$$tab implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Key, stored path and group match because "tab" is all lower case.
    atlas.put("/tab/activity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/tab/activity", "tab", null, -1, -2147483648));
  }
}
