/*
 * Tracks which byte ranges of a download are finished and persists that state as a trailer placed
 * right after the file's data. create splits a known size into Segment ranges. Callers take
 * unfinished ranges with acquireSegment and give them back with release, both under the segments
 * list's monitor, so no range is handed out twice at once. writeTo lays down the whole trailer
 * (segment table, key, url, data offset, marker) at a given offset, and writeSegments later
 * overwrites just the segment table in place through a memory map. load and parse rebuild an
 * instance from such a trailer.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.codec.StringCodec;
import com.meta.android.mpg.mix.codec.LittleEndianCodec;
import com.meta.android.mpg.mix.util.MappedFiles;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 根据url下载到临时文件
 *
 */
public class TempDownloadFile {
    /**
     * Marker stored as the very last bytes of the trailer. parse accepts a file only if its final
     * footer ends with these bytes.
     */
    private static final byte[] MAGIC_BYTES = "meta-app-t2p-d8r-v1.0.0".getBytes(Charset.forName("UTF-8"));

    /**
     * Filled only by create or parse. Its monitor also guards inUse.
     */
    final List<Segment> segments = new Vector<Segment>();
    String url = null;
    /**
     * Ranges currently handed out. Read and changed only while holding the segments monitor.
     */
    private final Set<Segment> inUse = new HashSet<Segment>();
    volatile long fileSize = 0;
    /**
     * Optional key kept in the trailer. writeTo limits it to Byte.MAX_VALUE (127) bytes so that
     * its length fits in one signed byte.
     */
    volatile byte[] secretKey = null;
    /**
     * Serializes writeSegments calls. It is separate from the segments monitor, so it does not
     * block acquireSegment or release.
     */
    private final Object lock = new Object();

    /**
     * Full-length ranges come first, and a shorter last range covers any remainder. Example:
     * fileSize 2,000,000 with segmentSize 786,432 gives size 2, so the ranges are [0, 786432) and
     * [786432, 1572864). Since 2,000,000 % 786,432 = 427,136 > 0, a last range [1572864, 2000000)
     * is added. A fileSize of 0 yields no segments, and isComplete then returns true. A
     * segmentSize of 0 makes the division throw.
     */
    static TempDownloadFile create(String url, long fileSize, long segmentSize) {
        TempDownloadFile f = new TempDownloadFile();

        final int size = (int) (fileSize / segmentSize);
        for (int i = 0; i < size; ++i) {
            final long begin = i * segmentSize;
            final Segment seg = new Segment(begin, begin + segmentSize, 0);
            f.segments.add(seg);
        }

        if (fileSize % segmentSize > 0) {
            final Segment seg = new Segment(size * segmentSize,
                    fileSize, 0);
            f.segments.add(seg);
        }

        f.url = url;
        f.fileSize = fileSize;

        return f;
    } // create

    /**
     * The file length comes from tmp while the bytes are read from dst, so both must refer to the
     * same file. Returns null instead of throwing when the trailer cannot be parsed.
     */
    static TempDownloadFile load(File tmp, final RandomAccessFile dst) {
        return tryLoad(new TempDownloadFile(), tmp, dst);
    }

    /**
     * T lets a caller pass its own instance, which parse fills in place. Any
     * __ErrorCodeException__ from parse is logged and turned into a null result.
     */
    static <T extends TempDownloadFile> T tryLoad(T f, File tmp, final RandomAccessFile dst) {
        try {
            return parse(f, tmp, dst);
        } catch (__ErrorCodeException__ e) {
            AppLog.error(e, "<h4xd6d> get from %s failed", tmp);
            return null;
        }
    } // tryLoad

    static <T extends TempDownloadFile> T parse(T f, File tmp, final RandomAccessFile dst)
            throws FileException {
        try {
            // footerSize covers the 8-byte data offset plus MAGIC_BYTES, which writeTo places at
            // the very end of the file in that order.
            final int footerSize = MAGIC_BYTES.length + 8;
            // 24 for each Segment info
            // 4 for number of segments
            long segmentsOffset;
            final long size = tmp.length();
            // Files smaller than this fixed minimum are rejected as too short to hold a trailer.
            if (size >= footerSize + 4 + 24 + 4 + 12 + 1 + 1 + 1) {
                final byte[] b8 = new byte[footerSize];
                dst.seek(size - footerSize);
                dst.read(b8);

                // The marker sits at index 8, after the 8-byte offset that begins the footer.
                if (StringCodec.regionEquals(b8, 8, MAGIC_BYTES, 0, MAGIC_BYTES.length)) {
                    // This offset is where writeTo began the trailer, so it equals the length of
                    // the downloaded data and becomes fileSize on success.
                    segmentsOffset = LittleEndianCodec.readInt64(b8, 0);
                    if (segmentsOffset < 0) {
                        throw new FileException("segmentsOffset error: " + segmentsOffset, 3L);
                    }
                    // The trailer start must leave room before the end of the file for the fields
                    // read below; an offset past that point is reported as an error together with
                    // the file size.
                    if (segmentsOffset <= size - (MAGIC_BYTES.length + 12 + 24)) {
                        AppLog.debug("<h4xd6d> segmentsOffset %s", segmentsOffset);
                        // The buffer spans from the trailer start up to the footer: segment count,
                        // segment table, key and url. Example: segmentsOffset 1000 and size 1200
                        // give 200 - footerSize bytes.
                        final byte[] b = new byte[(int) (size - segmentsOffset) - footerSize];
                        dst.seek(segmentsOffset);
                        dst.read(b);
                        // The count sits in a 4-byte slot, so entries start at index 4. A count of
                        // zero or less is rejected.
                        final int segmentsSize = LittleEndianCodec.readUInt16(b, 0);
                        if (segmentsSize <= 0) {
                            throw new FileException("segmentsSize error: " + segmentsSize, 3L);
                        }
                        int p = 4;
                        long totalDownloadSize = 0;
                        for (int i = 0; i < segmentsSize; ++i) {
                            // Each entry is three 8-byte fields: start, end and the bytes already
                            // downloaded in that range.
                            long start = LittleEndianCodec.readInt64(b, p);
                            long end = LittleEndianCodec.readInt64(b, p + 8);
                            long downloaded = LittleEndianCodec.readInt64(b, p + 16);
                            Segment segment = new Segment(start, end, downloaded);
                            f.segments.add(segment);
                            p += 24;
                            // Sums range lengths, not downloaded bytes, and is only logged.
                            totalDownloadSize += (end - start);
                            AppLog.debug("<h4xd6d> segInfo %s", segment);
                        } // for i

                        AppLog.debug("<h4xd6d> getFromTemFile  fileSize:%s, totalDownloadSize:%s, segments.size:%s", size, totalDownloadSize, f.segments.size());
                        AppLog.debug("<h4xd6d> get secret info");
                        // The key length is one signed byte. writeTo caps keys at 127 bytes, so a
                        // valid length is never negative, and a negative value means the trailer
                        // is corrupt. A length of 0 gives an empty key array, not null.
                        final int secretSize = b[p];
                        if (secretSize >= 0) {
                            ++p;
                            f.secretKey = new byte[secretSize];
                            System.arraycopy(b, p, f.secretKey, 0, secretSize);
                            p += secretSize;
                            AppLog.debug("<h4xd6d> read url p %s buff size %s",p, b.length);
                            f.url = StringCodec.readString(b, p);
                            // Only urls beginning with http or file are accepted. matches needs
                            // the whole string to match, which the trailing .* allows.
                            if (f.url != null && f.url.matches("(?:http|file).*")) {
                                f.fileSize = segmentsOffset;
                                return f;
                            }

                            throw new FileException("read url failed: " + f.url, 3L);
                        }

                        throw new FileException("secretSize error: " + secretSize, 3L);
                    }

                    throw new FileException("segmentsOffset error: " + segmentsOffset + " dlTmpFile size is: " + size, 3L);
                }

                throw new FileException("end magic error", 3L);
            }

            throw new FileException("file size not enough: " + size, 3L);
        } catch (IOException e) {
            throw new FileException(e, 3L);
        }
    } // parse

    /**
     * A segment counts as done only when its downloaded count exactly equals end - start. An empty
     * segment list reports complete.
     */
    boolean isComplete() {
        for (final Segment seg : this.segments) {
            if (!seg.isDone()) {
                return false;
            }
        }

        return true;
    } // isComplete

    /**
     * Scans in list order and returns the first range that is neither finished nor in use. The
     * range is marked in use before the monitor is released, so two callers cannot get the same
     * range. null means nothing is free, though ranges held by others may still be unfinished.
     */
    Segment acquireSegment() {
        synchronized (this.segments) {
            for (final Segment seg : this.segments) {
                if (seg.isDone()) {
                    // download complete;
                    continue;
                }

                if (this.inUse.contains(seg)) {
                    // the segment is in use
                    continue;
                }

                this.inUse.add(seg);
                return seg;
            }

            return null;
        }
    } // acquireSegment

    /**
     * Adds a range to inUse without the done check that acquireSegment makes. null is ignored.
     */
    void markInUse(Segment seg) {
        if (null == seg) {
            return;
        }

        synchronized (this.segments) {
            this.inUse.add(seg);
        }
    } // markInUse

    /**
     * After release, acquireSegment can hand the range out again if it is not yet done. null is
     * ignored.
     */
    void release(Segment seg) {
        if (null == seg) {
            return;
        }

        synchronized (this.segments) {
            this.inUse.remove(seg);
        }
    } // release

    TempDownloadFile writeTo(RandomAccessFile dst, final long offset, final boolean reset)
            throws BytesException, FileException {
        try {
            // Trailer size: a 4-byte segment count, a 1-byte key length, 24 bytes per segment, 4
            // plus the url's UTF-8 length for the url, the 8-byte offset and the marker. The key
            // bytes are added below.
            int buffSize = 4 + 1 + this.segments.size() * 24 + 4 + this.url.getBytes("UTF-8").length +
                    8 + MAGIC_BYTES.length;

            if (null != this.secretKey) {
                buffSize += this.secretKey.length;
            }

            final byte[] buff = new byte[buffSize];
            AppLog.debug("<h4xd6d> buffSize %s", buffSize);
            int p = 0;
            // write segments
            if (!LittleEndianCodec.writeUInt16(this.segments.size(), buff, p)) {
                throw new BytesException("trans seg size failed: " + this.segments.size(), 3L);
            }
            p += 4;

            for (int i = 0; i < this.segments.size(); ++i) {
                final Segment seg = this.segments.get(i);
                AppLog.debug("<h4xd6d> initFile i %s p %s", i, p);
                // Each value takes an 8-byte slot, which parse reads back with readInt64.
                if (!LittleEndianCodec.writeUInt32(seg.start, buff, p)) {
                    throw new BytesException(i + " trans seg info failed: " + seg, 3L);
                }

                if (!LittleEndianCodec.writeUInt32(seg.end, buff, p + 8)) {
                    throw new BytesException(i + " trans seg info failed: " + seg, 3L);
                }

                if (!LittleEndianCodec.writeUInt32(seg.downloaded.get(), buff, p + 16)) {
                    throw new BytesException(i + " trans seg info failed: " + seg, 3L);
                }

                p += 24;
            } // for i

            if (null != this.secretKey) {
                // All encoding checks, this one included, run before any setLength or write. A
                // thrown error therefore leaves dst untouched.
                if (this.secretKey.length > Byte.MAX_VALUE) {
                    throw new BytesException("decode key can not longer than " + Byte.MAX_VALUE, 3L);
                }

                buff[p] = (byte) this.secretKey.length;
                ++p;
                System.arraycopy(this.secretKey, 0, buff, p, this.secretKey.length);
                p += this.secretKey.length;
            } else {
                buff[p] = 0x00;
                ++p;
            }

            // writeString returns the number of bytes it used. A result of 0 is treated as
            // failure.
            final int urlBuffLen = StringCodec.writeString(this.url, buff, p);
            if (urlBuffLen != 0) {
                p += urlBuffLen;
                // The data offset goes into the footer so that parse can find the trailer start
                // from the end of the file.
                if (LittleEndianCodec.writeUInt32(offset, buff, p)) {
                    p += 8;
                    System.arraycopy(MAGIC_BYTES, 0, buff, p, MAGIC_BYTES.length);

                    // write footer
                    if (reset) {
                        // With reset, the old contents are discarded before the file is extended
                        // again. RandomAccessFile leaves the contents of an extended region
                        // undefined.
                        dst.setLength(0);
                    }

                    // make sure the file end here
                    dst.setLength(offset + buffSize);

                    // write hidden footer of segments
                    dst.seek(offset);
                    dst.write(buff);
                    return this;
                }

                throw new BytesException("trans seg begin pos failed: " + offset, 3L);
            }

            throw new BytesException("write url failed: " + this.url, 3L);
        } catch (IOException e) {
            throw new FileException(e, 3L);
        }
    } // writeTo

    /**
     * Rewrites only the segment table of a trailer that writeTo already placed at baseFileSize,
     * skipping the 4-byte count. It relies on the segment count, and so the table size, being the
     * same as when writeTo ran. Each downloaded counter is read once, so the table is a snapshot
     * while other threads keep updating.
     */
    TempDownloadFile writeSegments(RandomAccessFile dst, final long baseFileSize) {
        try {
            synchronized (this.lock) {
                final byte[] buff = new byte[this.segments.size() * 24];
                int p = 0;
                for (int i = 0; i < this.segments.size(); ++i) {
                    final Segment seg = this.segments.get(i);
                    if (!LittleEndianCodec.writeUInt32(seg.start, buff, p)) {
                        throw new FileException(i + " trans seg info failed: " + seg, 3L);
                    }
                    if (!LittleEndianCodec.writeUInt32(seg.end, buff, p + 8)) {
                        throw new FileException(i + " trans seg info failed: " + seg, 3L);
                    }
                    if (!LittleEndianCodec.writeUInt32(seg.downloaded.get(), buff, p + 16)) {
                        throw new FileException(i + " trans seg info failed: " + seg, 3L);
                    }
                    p += 24;
                }

                // write segments
                MappedByteBuffer map = null;
                try {
                    // Maps exactly buff.length bytes, starting at the first segment entry.
                    // Example: baseFileSize 2,000,000 with 3 segments maps 72 bytes starting at
                    // 2,000,004.
                    map = MappedFiles.map(dst, baseFileSize + 4, buff.length);
                    map.put(buff, 0, buff.length);
                } catch (IOException e) {
                    throw new FileException("baseFileSize:" + baseFileSize + " buff.length:" + buff.length, e, 3L);
                } finally {
                    // Runs even when mapping or put fails, in which case map may still be null.
                    MappedFiles.unmap(map);
                }

                return this;
            }
        } catch (Throwable t) {
            // The method declares no exceptions, so the FileException thrown above and any other
            // failure leave through sneakyThrow.
            throw sneakyThrow(t);
        }
    } // writeSegments

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A file range whose length is end - start, with an atomic count of bytes already downloaded
     * so that it can be updated and read across threads. create builds adjacent ranges in which
     * each end equals the next start.
     */
    static class Segment extends com.meta.android.mpg.mix.util.Segment {

        final AtomicLong downloaded;

        Segment(long start, long end, long downloaded) {
            super(start, end);
            this.downloaded = new AtomicLong(downloaded);
        } // new

        @Override
        public String toString() {
            return super.toString() + '(' + this.downloaded + '/' + (this.end - this.start) + ')';
        } // toString

        boolean isDone() {
            return (this.downloaded.get() == this.end - this.start);
        }
    } // Segment

}
