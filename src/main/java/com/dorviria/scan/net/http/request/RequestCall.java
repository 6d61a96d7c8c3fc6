/*
 * Runs one prepared request asynchronously on a per-call copy of the shared OkHttp client, with
 * timeouts taken from the fluent setters, and sends each outcome to an AbstractCallback through
 * HttpUtils. execute builds the request with the callback so that upload wrappers can see it,
 * fires the pre-task hook and then enqueues. The OkHttp callback sorts each answer into canceled,
 * failed or successful. cancelAll and cancel use the client from the last execute, so before
 * execute they do nothing.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.HttpClient;
import com.dorviria.scan.net.http.callback.AbstractCallback;
import com.dorviria.scan.net.http.callback.DefaultCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.dorviria.scan.net.http.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RequestCall {
    /**
     * In milliseconds; used for any timeout that is left at zero or set negative.
     */
    private static final long DEFAULT_TIME = 10000;
    private Call mCall;

    private OkHttpClient client;

    private AbstractRequest absRequest;

    /**
     * These stay 0 until set, which means DEFAULT_TIME is used.
     */
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(AbstractRequest absRequest) {
        this.absRequest = absRequest;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall conTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public void execute(final AbstractCallback callback) {
        if (absRequest == null) {
            return;
        }
        // The raw callback, which may be null, is passed here, so a null callback produces an
        // unwrapped body with no progress reporting.
        Request request = absRequest.generateRequest(callback);
        if (request == null) {
            return;
        }

        // For example, readTimeOut(30000) with nothing else set gives a 30000 ms read timeout and
        // 10000 ms each for write and connect.
        long readTime = readTimeOut > 0 ? readTimeOut : DEFAULT_TIME;
        long writeTime = writeTimeOut > 0 ? writeTimeOut : DEFAULT_TIME;
        long connTime = connTimeOut > 0 ? connTimeOut : DEFAULT_TIME;

        // newBuilder keeps the shared client's connection pool and dispatcher and overrides only
        // the timeouts, so the dispatcher used by the cancel methods also holds calls from other
        // RequestCalls.
        client = HttpClient.getInstance().getClient()
                .newBuilder()
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                .connectTimeout(connTime, TimeUnit.MILLISECONDS)
                .build();

        mCall = client.newCall(request);

        final AbstractCallback finalCallback;
        if (callback == null) {
            // A DefaultCallback stands in so that the dispatch helpers and the response handling
            // below always get a non-null callback.
            finalCallback = new DefaultCallback();
        } else {
            finalCallback = callback;
        }
        // 回调预处理
        HttpUtils.dispatchPreTask(request, finalCallback);

        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and calls canceled before a response arrives all end up
                // here.
                HttpUtils.diapatchFailured(call, finalCallback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A call canceled after its response arrived reports cancellation instead of
                // success, and its unread response is closed.
                if (call.isCanceled()) {
                    response.close();
                    HttpUtils.dispatchCanceled(finalCallback);
                    return;
                }

                // 校验请求是否成功
                boolean validateReponse = finalCallback.isValidateReponse(response);
                // A rejected answer (non-2xx) goes to onError with its status code.
                if (!validateReponse) {
                    HttpUtils.diapatchFailured(call, finalCallback, new IOException("HTTP " + response.code()));
                    return;
                }
                // Parsing runs on the OkHttp thread that delivers the response; only the parsed
                // result is passed on through dispatchSucessed.
                Object result = finalCallback.onParseResponse(response);
                HttpUtils.dispatchSucessed(result, finalCallback);
            }
        });
    }


    /**
     * Cancels every queued and running call in the dispatcher. Because the dispatcher is shared
     * through newBuilder, this can include calls from other requests.
     */
    public void cancelAll() {
        if (client == null) {
            return;
        }

        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher == null) {
            return;
        }

        // Holding the dispatcher's lock keeps calls from moving between the queued and running
        // lists while both lists are walked.
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                call.cancel();
            }

            for (Call call : dispatcher.runningCalls()) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels only calls whose request tag equals the given tag, which is the tag AbstractRequest
     * copied from RequestParams. A null tag cancels nothing.
     */
    public void cancel(Object tag) {
        if (client == null || tag == null) {
            return;
        }

        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher == null) {
            return;
        }

        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
