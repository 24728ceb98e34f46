package com.drareto.skiff.DataUtils.RemoteUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class XpathUtils {

    /** Scheme, host and port of url, so that a link starting with / can be put after it. */
    public static String getHost(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
        } catch (MalformedURLException e) {
            return "";
        }
    }
}
