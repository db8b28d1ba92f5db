/*
 * Adds the route "/bleConnect/activity" for BleConnectActivity, with one typed extra, to the map
 * passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.BleConnectActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$bleConnect implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only the extra "deviceList" is declared; its type code is the same one "firmwareVo" uses in
    // the firmwareUpdate group.
    atlas.put("/bleConnect/activity", RouteMeta.build(RouteType.ACTIVITY, BleConnectActivity.class, "/bleconnect/activity", "bleconnect", new HashMap<String, Integer>() {{put("deviceList", 9); }}, -1, -2147483648));
  }
}
