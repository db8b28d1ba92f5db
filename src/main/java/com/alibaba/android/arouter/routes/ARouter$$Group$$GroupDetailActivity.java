/*
 * Adds the single route "/GroupDetailActivity/activity", pointing at GroupDetailActivity, to the
 * map handed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tellevan.bleFloodlight.activity.GroupDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$GroupDetailActivity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Extras color, progress and position share one type code and groupId has another; the key
    // keeps its case while the stored path and group are lower-cased.
    atlas.put("/GroupDetailActivity/activity", RouteMeta.build(RouteType.ACTIVITY, GroupDetailActivity.class, "/groupdetailactivity/activity", "groupdetailactivity", new HashMap<String, Integer>() {{put("color", 3); put("groupId", 8); put("progress", 3); put("position", 3); }}, -1, -2147483648));
  }
}
