/*
 * Creates one shared OkHttpClient on first use and installs a single interceptor. The interceptor
 * swaps the FACE_PLATFORM prefix of a request URL for the configured address and keeps the rest of
 * the path and the query.
 */
package com.dorviria.scan.net.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient every request derives from. Requests to the face platform go to the
 * address in the system property "face.platform.url" when it is set (for example
 * http://127.0.0.1:8090/ext/face/faceplatform/ for the stand-in server), else as written.
 */
public class HttpClient {

    public static final String FACE_PLATFORM = "https://api.service.example/ext/face/faceplatform/";
    public static final String FACE_PLATFORM_SETTING = "face.platform.url";

    private static HttpClient instance;
    private final OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                // The property is read on every request, so setting or clearing it takes effect on
                // the next call without rebuilding the client.
                String address = System.getProperty(FACE_PLATFORM_SETTING);
                if (address != null && !address.isEmpty() && url.startsWith(FACE_PLATFORM)) {
                    // Example: with the property set to B, FACE_PLATFORM followed by
                    // "face/detect?x=1" becomes B followed by "face/detect?x=1". No slash is
                    // added, so B must end with one.
                    request = request.newBuilder().url(address + url.substring(FACE_PLATFORM.length())).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
