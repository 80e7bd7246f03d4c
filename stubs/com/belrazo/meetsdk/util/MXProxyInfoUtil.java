package com.belrazo.meetsdk.util;

/**
 * Stand-in (not the real meeting media engine): the HTTP proxy the engine connects through, read from the Java
 * proxy settings ("http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword").
 */
public class MXProxyInfoUtil {

    private static final MXProxyInfoUtil INSTANCE = new MXProxyInfoUtil();

    /** A proxy: host, port, and the user name and password it asks for (may be null). */
    public static class ProxyInfo {
        public String proxy;
        public int port;
        public String name;
        public String pass;
    }

    /** The one instance. */
    public static MXProxyInfoUtil getInstance() {
        return INSTANCE;
    }

    /** The proxy that is set, or null for none. */
    public ProxyInfo getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        ProxyInfo info = new ProxyInfo();
        info.proxy = host;
        info.port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        info.name = System.getProperty("http.proxyUser");
        info.pass = System.getProperty("http.proxyPassword");
        return info;
    }
}
