/*
 * Adds the route "/resetDeviceActivity/activity" for ResetDeviceActivity, from the adddevice
 * package, to the map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.adddevice.ResetDeviceActivity;

import java.util.Map;

public class ARouter$$Group$$resetDeviceActivity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Passing null for the extras map declares no typed extras, as in the other routes without
    // parameters.
    atlas.put("/resetDeviceActivity/activity", RouteMeta.build(RouteType.ACTIVITY, ResetDeviceActivity.class, "/resetdeviceactivity/activity", "resetdeviceactivity", null, -1, -2147483648));
  }
}
