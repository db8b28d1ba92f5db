/*
 * Maps nineteen group names, each to the class whose loadInto adds that group's single route. A
 * caller can look up a group's loader by the first segment of a path, such as "addGroup" for
 * "/addGroup/activity", and fill the route map for just that group. Because lookup goes by these
 * keys, each must equal its group's first path segment exactly, case included.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // This key keeps its capitals, e.g. "GroupDetailActivity", to match the map key that its group
    // class uses, not the lower-cased stored group.
    routes.put("GroupDetailActivity", ARouter$$Group$$GroupDetailActivity.class);
    routes.put("addGroup", ARouter$$Group$$addGroup.class);
    routes.put("appInfo", ARouter$$Group$$appInfo.class);
    routes.put("bleConnect", ARouter$$Group$$bleConnect.class);
    routes.put("bleConnectFail", ARouter$$Group$$bleConnectFail.class);
    routes.put("bleScanFail", ARouter$$Group$$bleScanFail.class);
    routes.put("bleSearch", ARouter$$Group$$bleSearch.class);
    routes.put("createTime", ARouter$$Group$$createTime.class);
    routes.put("deviceInfo", ARouter$$Group$$deviceInfo.class);
    routes.put("deviceScheduleListActivity", ARouter$$Group$$deviceScheduleListActivity.class);
    routes.put("firmwareUpdate", ARouter$$Group$$firmwareUpdate.class);
    routes.put("floodlightClose", ARouter$$Group$$floodlightClose.class);
    routes.put("groupInfo", ARouter$$Group$$groupInfo.class);
    routes.put("groupScheduleDetailActivity", ARouter$$Group$$groupScheduleDetailActivity.class);
    routes.put("groupScheduleListActivity", ARouter$$Group$$groupScheduleListActivity.class);
    routes.put("plantlightClose", ARouter$$Group$$plantlightClose.class);
    routes.put("resetDeviceActivity", ARouter$$Group$$resetDeviceActivity.class);
    routes.put("selectdevice", ARouter$$Group$$selectdevice.class);
    routes.put("tab", ARouter$$Group$$tab.class);
  }
}
