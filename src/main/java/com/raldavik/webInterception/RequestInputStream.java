/*
 * Bridges a producer thread and the reading web view: reads block on the object's monitor until
 * setInputStream or close marks the stream ready, then pass through to whatever stream was
 * supplied.
 */
package com.raldavik.webInterception;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream handed to the web view before its data has arrived: reads wait until the request sets
 * the data (null = failed, read as an empty stream).
 */
public class RequestInputStream extends InputStream {

    private InputStream mInputStream;
    private boolean mReady;
    private boolean mClosed;

    /**
     * After close, a late stream is closed at once instead of stored, so the producer never leaks
     * it; notifyAll wakes every reader blocked in waitForStream.
     */
    public synchronized void setInputStream(InputStream inputStream) {
        if (mClosed) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        mInputStream = inputStream;
        mReady = true;
        notifyAll();
    }

    private synchronized InputStream waitForStream() throws IOException {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return mInputStream;
    }

    @Override
    public int read() throws IOException {
        InputStream in = waitForStream();
        return in == null ? -1 : in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        InputStream in = waitForStream();
        return in == null ? -1 : in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        // Never blocks: before the data arrives it reports 0.
        InputStream in = mReady ? mInputStream : null;
        return in == null ? 0 : in.available();
    }

    @Override
    public void close() throws IOException {
        InputStream in;
        synchronized (this) {
            mClosed = true;
            // Marking ready here releases blocked readers; they then see whatever stream was
            // stored, or null and end-of-stream.
            mReady = true;
            notifyAll();
            in = mInputStream;
        }
        if (in != null) in.close();
    }
}
