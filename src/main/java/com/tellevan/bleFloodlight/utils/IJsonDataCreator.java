/*
 * Lets JSON parsing code build an object of type T from one JSONObject.
 */
package com.tellevan.bleFloodlight.utils;

import org.json.JSONObject;

/**
 * JSON处理中通用的数据创建器，用以统一创建数据结构或实体类对象。
 * @param <T> 实体类对象的类型
 */
public interface IJsonDataCreator<T> {

    T createInstance(JSONObject jsonObject);

}
