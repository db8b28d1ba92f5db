/*
 * Adds the route "/bleScanFail/activity" for ScanFailActivity, declaring no typed extras, to the
 * map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.ScanFailActivity;

import java.util.Map;

public class ARouter$$Group$$bleScanFail implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path's first segment, "bleScanFail", is the group name under which the root table lists
    // this class.
    atlas.put("/bleScanFail/activity", RouteMeta.build(RouteType.ACTIVITY, ScanFailActivity.class, "/blescanfail/activity", "blescanfail", null, -1, -2147483648));
  }
}
