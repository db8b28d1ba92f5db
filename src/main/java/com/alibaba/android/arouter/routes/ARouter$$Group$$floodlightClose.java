/*
 * Adds the route "/floodlightClose/activity", whose destination is FloodlightDetailActivity, to
 * the map passed to loadInto, together with three typed extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.FloodlightDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$floodlightClose implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // color and progress share one type code and device has another; the plantlightClose group
    // declares the same three extras with the same codes.
    atlas.put("/floodlightClose/activity", RouteMeta.build(RouteType.ACTIVITY, FloodlightDetailActivity.class, "/floodlightclose/activity", "floodlightclose", new HashMap<String, Integer>() {{put("color", 3); put("progress", 3); put("device", 10); }}, -1, -2147483648));
  }
}
