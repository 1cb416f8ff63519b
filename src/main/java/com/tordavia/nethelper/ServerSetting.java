package com.tordavia.nethelper;

/**
 * The one setting that points the app at a server of this machine: the Java system property
 * {@code biansheng.server} (for example {@code http://127.0.0.1:8765}). Where it is set, an outside address keeps
 * its path and query and takes that server's scheme, host and port; where it is unset, the address stands.
 */
public final class ServerSetting {
    public static final String PROPERTY = "biansheng.server";

    private ServerSetting() {
    }

    public static String redirect(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + (path < 0 ? "/" : url.substring(path));
    }
}
