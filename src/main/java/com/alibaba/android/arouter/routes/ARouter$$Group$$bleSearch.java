/*
 * Adds the route "/bleSearch/activity" for BleSearchActivity, from the adddevice package, with no
 * typed extras, to the map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.adddevice.BleSearchActivity;

import java.util.Map;

public class ARouter$$Group$$bleSearch implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path and group arguments are lower-cased copies of the map key and the group name.
    atlas.put("/bleSearch/activity", RouteMeta.build(RouteType.ACTIVITY, BleSearchActivity.class, "/blesearch/activity", "blesearch", null, -1, -2147483648));
  }
}
