/*
 * Adds the route "/bleConnectFail/activity" for ConnectFailActivity, with no typed extras, to the
 * map passed to loadInto; its group name must match the key the root table uses.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.ConnectFailActivity;

import java.util.Map;

public class ARouter$$Group$$bleConnectFail implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any earlier entry under the same key, so a second route with this path in
    // the same map would overwrite this one.
    atlas.put("/bleConnectFail/activity", RouteMeta.build(RouteType.ACTIVITY, ConnectFailActivity.class, "/bleconnectfail/activity", "bleconnectfail", null, -1, -2147483648));
  }
}
