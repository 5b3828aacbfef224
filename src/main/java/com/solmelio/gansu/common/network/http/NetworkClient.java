/*
 * Holds the base URL and the single OkHttpClient shared by every NetworkUtils built from this
 * client. It turns relative or absolute request URLs into the final HttpUrl.
 */
package com.solmelio.gansu.common.network.http;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

// A URL whose host H has a system property host.H goes to that origin, keeping path and query.
public class NetworkClient {
    /**
     * One OkHttpClient per NetworkClient, so DAOs that share a client also share its connections.
     */
    final OkHttpClient okHttpClient = new OkHttpClient();
    private final HttpUrl baseUrl;

    public NetworkClient(String baseUrl) {
        this.baseUrl = HttpUrl.get(baseUrl);
    }

    HttpUrl resolve(String url) {
        // Relative paths join the base URL; absolute URLs keep their own host.
        HttpUrl resolved = baseUrl.resolve(url);
        String origin = System.getProperty("host." + resolved.host());
        if (origin == null) {
            return resolved;
        }
        // Only the path and query are copied, so scheme, host and port come from the override
        // origin. With an override for the portal host, relative "v" goes to that origin plus /v.
        return HttpUrl.get(origin).newBuilder()
                .encodedPath(resolved.encodedPath()).encodedQuery(resolved.encodedQuery()).build();
    }
}
