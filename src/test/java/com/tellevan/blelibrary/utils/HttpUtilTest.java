package com.tellevan.blelibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.tellevan.blelibrary.model.Constant;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.HttpResponse;
import com.tellevan.host.FirmwareServer;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilTest {
    private final FirmwareServer server = new FirmwareServer();

    @Before
    public void setUp() throws IOException {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] get(boolean check, DeviceInfo device, String url) throws Exception {
        CompletableFuture<byte[]> body = new CompletableFuture<>();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.body().bytes());
            }
        };
        if (check) {
            HttpUtil.getInstance().check(device, callback);
        } else {
            HttpUtil.getInstance().download(url, callback);
        }
        return body.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void checkFetchesTheUpgradeOfTheLampsTypeAndHardwareThenItsFirmware() throws Exception {
        DeviceInfo lamp = new DeviceInfo();
        lamp.uuid = Constant.PlantLight >> 8;
        lamp.sub_uuid = Constant.PlantLight & 0xff;
        lamp.hwVersion = 1;
        String json = new String(get(true, lamp, null), "UTF-8");
        HttpResponse upgrade = new Gson().fromJson(
                JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("version").get(0), HttpResponse.class);

        assertEquals(FirmwareServer.NEW_VERSION, upgrade.newVersion);
        assertEquals(upgrade.profiles.get(0).size, get(false, null, upgrade.profiles.get(0).url).length);
    }

    @Test
    public void checkSendsNothingWhileTheHardwareVersionIsUnknown() {
        assertNull(HttpUtil.getInstance().check(new DeviceInfo(), null));
    }
}
