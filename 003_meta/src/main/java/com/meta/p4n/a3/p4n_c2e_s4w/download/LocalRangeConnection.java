/*
 * URLConnection over a local file that imitates HTTP range requests. A "Range" request property
 * narrows the byte span, getResponseCode() maps the span to an HTTP-like status, and copyTo()
 * copies the span into a destination file at the same offset. The span starts as the whole file, 0
 * to length - 1, and its end is inclusive throughout. Reading through getInputStream() is refused,
 * so callers must use copyTo().
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.util.MappedFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LocalRangeConnection extends URLConnection {

    private final RandomAccessFile source;
    private final File file;
    private Range range;
    private final Map<String, String> requestProperties = new ConcurrentHashMap<>();

    protected LocalRangeConnection(URL url, RandomAccessFile source) {
        super(url);
        this.source = source;
        file = new File(url.getFile());
        range = new Range(0, file.length() - 1);
    }

    private Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Throwable e) {
            throw new RuntimeException(value, e);
        }
    }


    @Override
    public void connect() {
    }

    /**
     * Returns 206 when a Range property is set and the span fits, 200 when none is set and the
     * span ends on the last byte, and 500 otherwise; a span past the end throws. For a 100-byte
     * file, bytes=0-99 gives 206 and bytes=0-100 throws.
     */
    int getResponseCode() throws IOException {
        if (range == null) {
            return file.exists() ? 200 : 404;
        }
        if (range.end + 1 > file.length()) {
            throw new IOException("out of range " + (range.end - 1) + ", max is " + file.length());
        }
        if (getRequestProperty("Range") != null) {
            return 206;
        } else if (range.end + 1 == file.length()) {
            return 200;
        }

        return 500;
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        super.setRequestProperty(field, newValue);
        if ("Range".equals(field)) {
            // value has the form "bytes=start-end"
            range = new Range();
            // For "bytes=10-19", arr is ["bytes=10", "19"]; substring(6) drops "bytes=", so start
            // becomes 10 and end becomes 19.
            String[] arr = newValue.split("-");
            range.start = parseLong(arr[0].substring(6));
            range.end = parseLong(arr[1]);
        }
        requestProperties.put(field, newValue);

    }

    @Override
    public int getContentLength() {
        // Spans longer than Integer.MAX_VALUE bytes do not fit in an int; getContentLengthLong
        // returns the full count.
        return (int) (range.end + 1 - range.start);
    }

    @Override
    public long getContentLengthLong() {
        return range.end + 1 - range.start;
    }

    @Override
    public String getRequestProperty(String field) {
        // Falls back to the local map, which holds every value passed to setRequestProperty.
        String value = super.getRequestProperty(field);
        if (value == null) {
            value = requestProperties.get(field);
        }
        return value;
    }

    public void copyTo(RandomAccessFile des) {
        FileChannel sourceChannel = source.getChannel();
        // Source and destination share the offset, so bytes land where they sit in the source; the
        // length is end + 1 - start because end is inclusive.
        MappedFiles.transferTo(sourceChannel, range.start, des.getChannel(), range.start, range.end + 1 - range.start);
    }

    @Deprecated
    @Override
    public synchronized InputStream getInputStream() {
        throw new RuntimeException("use copyTo");
    }

    private static class Range {
        long start;
        long end;

        Range(long s, long e) {
            start = s;
            end = e;
        }

        Range() {
            this(0, 0);
        }
    }
}
