package com.cy.oihp.net;

import com.android.volley.toolbox.HurlStack;

/**
 * Where the clinic's services are. The real hosts are the default; the system property
 * "clinic.server" (a base URL such as http://127.0.0.1:8080) sends both hosts there instead.
 */
public class ServerUrls implements HurlStack.UrlRewriter {

    private static final String[] HOSTS = {"https://api.clinic-app.example", "https://server.example"};

    @Override
    public String rewriteUrl(String url) {
        String base = System.getProperty("clinic.server");
        if (base == null || base.isEmpty()) return url;
        for (String host : HOSTS) {
            if (url.startsWith(host)) return base + url.substring(host.length());
        }
        return url;
    }
}
