/*
 * Adds the route "/appInfo/activity" for AppInfoActivity to the map passed to loadInto, under the
 * group "appInfo" that the root table maps to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.AppInfoActivity;

import java.util.Map;

public class ARouter$$Group$$appInfo implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The final two arguments, -1 and Integer.MIN_VALUE, are the priority and extra values; every
    // route here passes the same pair.
    atlas.put("/appInfo/activity", RouteMeta.build(RouteType.ACTIVITY, AppInfoActivity.class, "/appinfo/activity", "appinfo", null, -1, -2147483648));
  }
}
