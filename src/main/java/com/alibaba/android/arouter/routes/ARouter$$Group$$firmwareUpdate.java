/*
 * Adds the route "/firmwareUpdate/activity" for FirmwareUpdateActivity to the map passed to
 * loadInto, declaring one typed extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.FirmwareUpdateActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$firmwareUpdate implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The extra "firmwareVo" uses the same type code as "deviceList" in the bleConnect group, and
    // a different one from the device extras.
    atlas.put("/firmwareUpdate/activity", RouteMeta.build(RouteType.ACTIVITY, FirmwareUpdateActivity.class, "/firmwareupdate/activity", "firmwareupdate", new HashMap<String, Integer>() {{put("firmwareVo", 9); }}, -1, -2147483648));
  }
}
