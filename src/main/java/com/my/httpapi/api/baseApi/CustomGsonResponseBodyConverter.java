/*
 * Converts a Retrofit response body by first reading it whole as text and checking its JSON
 * envelope for a status code, then handing the same text to Gson. Text that is not a JSON object
 * becomes a ServerException with the EMPTY_BEAN code. A token-invalid code becomes
 * TokenInvalidException, and any other non-success code becomes a ServerException carrying the
 * envelope's message. Only a success code reaches the TypeAdapter, which must consume the entire
 * document. The finally block closes the body on every path.
 */
package com.my.httpapi.api.baseApi;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.my.httpapi.api.baseApiStatus.ErrorType;
import com.my.httpapi.api.baseApiStatus.ServerException;
import com.my.httpapi.api.baseApiStatus.TokenInvalidException;
import com.my.httpapi.api.baseUtils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    /**
     * Package-private, so instances come from a factory in this package that supplies the adapter
     * for T.
     */
    CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            //判断反馈的数据有没有失败，如果失败就在这里统一处理了
            String response = value.string();
            LogUtils.e("convert: " + response);
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                value.close();

                throw new ServerException(ErrorType.EMPTY_BEAN.getCode(),ErrorType.EMPTY_BEAN.getMessage());
            }
            // Both keys stay empty when no recognised name appears, so the lookups below then use
            // an empty key.
            String resultCodeKey = "";
            String resultMsgKey = "";
            Iterator<String> keys = json.keys();
            while (keys != null && keys.hasNext()){
                String key = keys.next();
                // If several recognised names are present, the last one iterated wins, and
                // org.json gives no fixed key order.
                if (key.equals("code") || key.equals("statusCode") || key.equals("errno")){
                    resultCodeKey = key;
                }else if (key.equals("message") || key.equals("Msg") || key.equals("msg") || key.equals("error") || key.equals("err") || key.equals("errorMsg") || key.equals("errorMessage") || key.equals("errmsg")){
                    resultMsgKey = key;
                }
            }
            // optInt also coerces numeric strings, so {"code":"200"} yields 200. A missing or
            // non-numeric value yields -1, which fails unless -1 is the success code.
            int code = json.optInt(resultCodeKey, -1);
            //完全自己定义需要自己修改以下代码



            if (code != BaseApi.ReponseSucessCode) {
                if(code == BaseApi.ReponseTokenInvalidCode){
                    //(后台如果是引导到错误页,此处可只做跳转动作,如果是弹出错误信息对话框,则记得关闭流)
                    String message = json.optString(resultMsgKey);
                    value.close();
                    // ComObserver acts on this exception even when its message is empty.
                    throw new TokenInvalidException(code,message);
                }else {
                    // A missing message key gives an empty message, so ComObserver will drop this
                    // error without a toast.
                    String message = json.optString(resultMsgKey);
                    value.close();
                    throw new ServerException(code, message);
                }
            }


            //返回数据（因为重写逻辑进行剖离，所以需要重新创建）
            MediaType contentType = value.contentType();
            // The charset comes from Content-Type with a UTF-8 default, and the text is re-encoded
            // with it so the reader sees the same characters.
            Charset charset = contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
            ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes(charset));
            InputStreamReader reader = new InputStreamReader(bis, charset);
            JsonReader jsonReader = gson.newJsonReader(reader);
            T result = adapter.read(jsonReader);
            // Anything left after the first JSON value is rejected instead of silently ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                value.close();
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Runs after the earlier explicit closes and also when the adapter throws, so the body
            // is never left open.
            value.close();
        }
    }
}
