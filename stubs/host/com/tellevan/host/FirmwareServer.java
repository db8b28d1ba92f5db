package com.tellevan.host;

// Stand-in for the firmware update server that HttpUtil.URL_BASE names: on 127.0.0.1 it serves
// devices_json/<fwtype>/<hw>/upgrade.json and the firmware file named there, from its own data.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirmwareServer {
    /** The setting HttpUtil reads for its base URL. */
    public static final String PROPERTY = "firmware.url";
    /** Served for every lamp type (Constant's fwtype values) and hardware version: 1.2 for 1.0 .. 1.1. */
    public static final int OLD_MIN = 0x0100, OLD_MAX = 0x0101, NEW_VERSION = 0x0102;
    private static final List<String> FWTYPES = Arrays.asList("24838", "24839", "24840", "24841", "24844", "24845");

    private final Map<String, int[]> ranges = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * The one server of this run, kept in the JVM's properties so that every Robolectric sandbox
     * (each loads this class anew) sees it: a new start takes over its port.
     */
    private static final String RUNNING = FirmwareServer.class.getName();
    private HttpServer server;
    private String base;

    /**
     * Starts on a free port (the one the setting already names, if it is set to 127.0.0.1, since
     * HttpUtil reads it once), sets the setting and returns the base URL, e.g. http://127.0.0.1:PORT/.
     */
    public String start() throws IOException {
        int port = 0;
        String old = System.getProperty(PROPERTY);
        if (old != null && old.startsWith("http://127.0.0.1:")) {
            port = URI.create(old).getPort();
        }
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves newVersion to lamps of this type and hardware version whose software is in [oldMin, oldMax]. */
    public void put(int fwtype, int hw, int oldMin, int oldMax, int newVersion) {
        ranges.put(fwtype + "/" + hw, new int[]{oldMin, oldMax, newVersion});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        if (path.length == 4 && path[0].equals("devices_json") && path[3].equals("upgrade.json")) {
            body = upgradeJson(path[1], path[2]);
        } else if (path.length == 2 && path[0].equals("firmware")) {
            body = files.get(path[1]);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] upgradeJson(String fwtype, String hw) {
        int[] range = ranges.get(fwtype + "/" + hw);
        if (range == null && FWTYPES.contains(fwtype)) {
            range = new int[]{OLD_MIN, OLD_MAX, NEW_VERSION};
        }
        if (range == null) {
            return null;
        }
        // A small firmware image of its own: 'F', 'W' and its version (high byte first), which the
        // lamp stand-in runs after the switch, then bytes drawn from the type and the version.
        String name = fwtype + "_" + hw + "_" + Integer.toHexString(range[2]) + ".bin";
        byte[] bin = new byte[2048];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) (i * 31 + range[2] + fwtype.hashCode());
        }
        bin[0] = 'F';
        bin[1] = 'W';
        bin[2] = (byte) (range[2] >> 8);
        bin[3] = (byte) range[2];
        files.put(name, bin);
        String json = String.format(Locale.ROOT, "{\"version\":[{\"isGlobal\":false,\"slience\":false,"
                        + "\"old_min_version\":%d,\"old_max_version\":%d,\"newVersion\":%d,"
                        + "\"descriptionZhs\":\"\",\"descriptionEn\":\"Stand-in firmware\",\"allow\":\"all\",\"timeout\":60,"
                        + "\"profiles\":[{\"profile\":1,\"size\":%d,\"md5\":\"%s\",\"url\":\"%sfirmware/%s\"}]}]}",
                range[0], range[1], range[2], bin.length, md5(bin), base, name);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
