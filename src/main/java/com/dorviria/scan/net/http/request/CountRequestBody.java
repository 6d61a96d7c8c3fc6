/*
 * Wraps another RequestBody so that, while OkHttp writes it, each chunk passed to the sink is
 * counted. The running total and the delegate's length go to a Listener. Type and length come from
 * the delegate, and writeTo routes the delegate's output through a CountingSink behind a buffer.
 */
package com.dorviria.scan.net.http.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public class CountRequestBody extends RequestBody {

    private CountingSink countingSink;
    protected Listener listener;
    private RequestBody delegate;


    public CountRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
        }
        // A length of -1 stands for unknown when the delegate throws.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made on each write, so the count restarts at zero whenever the
        // body is written again.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would neither reach the real sink nor
        // be counted.
        bufferedSink.flush();
    }

    public interface Listener {
        void onRequestProgress(long current, long total);
    }

    /**
     * Forwards writes to the delegate and reports the running byte count to the listener.
     */
    final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The total is read again on every write. For example, a 3000-byte body written as
            // 2048 and then 952 bytes reports (2048, 3000) and then (3000, 3000).
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }

}
