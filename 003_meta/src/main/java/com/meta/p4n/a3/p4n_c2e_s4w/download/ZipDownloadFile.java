/*
 * Builds a download plan for a zip archive from its entry segments, or loads one from an existing
 * file. create(...) reports the filtered entry names, turns entries with a non-negative lookup
 * index into segments, and adds a leading segment before the earliest entry. It then sorts by
 * start, merges touching segments with equal index, clips to length, and cuts them into chunks of
 * about segmentSize. Chunks are ordered by descending index and stored along with url, size and
 * key. The overrides defer to TempDownloadFile, and load returns this typed as ZipDownloadFile.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.download;

import com.meta.android.mpg.mix.callback.FileFilter;
import com.meta.android.mpg.mix.callback.FileNameLookup;
import com.meta.android.mpg.mix.callback.SetCallback;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.android.mpg.mix.model.SegmentInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ZipDownloadFile extends TempDownloadFile {

    private static class Segment extends TempDownloadFile.Range {
        /**
         * Higher index sorts earlier in the final chunk list.
         */
        private volatile int index;

        private Segment(long start, long end, int index) {
            super(start, end, 0);
            this.index = index;
        }
    }

    @Override
    boolean isComplete() {
        return super.isComplete();
    }

    @Override
    TempDownloadFile.Range getRange() {
        return super.getRange();
    }

    @Override
    ZipDownloadFile load(RandomAccessFile randomAccessFile, long size, boolean deep) throws BytesException, FileException {
        super.load(randomAccessFile, size, deep);
        return this;
    }

    static ZipDownloadFile create(List<SegmentInfo> segmentInfos, FileFilter fileFilter, SetCallback setCallback, FileNameLookup fileNameLookup, String url, byte[] key, long length, long fileSize, long segmentSize) {
        ZipDownloadFile zip = new ZipDownloadFile();

        List<Segment> segments = new ArrayList<>();
        // Names accepted by the filter; duplicate names collapse in the set.
        Set<Object> fList = new HashSet<>();
        for (SegmentInfo info : segmentInfos) {
            if (fileFilter.accept(info.fileName)) {
                fList.add(info.fileName);
            }
        }
        setCallback.accept(fList);
        // everything before the first entry becomes a leading segment
        long segEnd = Long.MAX_VALUE;
        for (SegmentInfo info : segmentInfos) {
            // segEnd ends as the smallest start over all entries, including those skipped for a
            // negative index; starts 300, 100, 500 give 100.
            int index = fileNameLookup.lookup(info.fileName);
            long mm = info.start;
            if (mm >= segEnd) {
                mm = segEnd;
            }
            if (index >= 0) {
                segments.add(new Segment(info.start, info.end, index));
            }
            segEnd = mm;
        }
        // With no entries, segEnd stays Long.MAX_VALUE, so the leading segment covers everything
        // until it is clipped to length below.
        if (segEnd > 0) {
            segments.add(new Segment(0, segEnd, 0));
        }
        Collections.sort(segments, (o1, o2) -> Long.compare(o1.start, o2.start));
        // merge adjacent segments with the same index
        Iterator<Segment> iterator = segments.iterator();
        Segment pre = null;
        while (iterator.hasNext()) {
            Segment range = iterator.next();
            boolean merge = false;
            // Only exactly touching segments merge; overlapping or gapped ones stay separate.
            if (pre != null && pre.end == range.start) {
                if (pre.index == range.index) {
                    pre.end = range.end;
                    iterator.remove();
                    merge = true;
                }
            }
            if (!merge) {
                pre = range;
            }
        }
        // split into chunks of segmentSize, a short tail is folded into the last chunk
        List<Segment> tsms = new ArrayList<>();
        for (Segment range : segments) {
            // Segments starting at or past length are dropped, and ends beyond it are clipped in
            // place.
            if (range.start >= length) {
                continue;
            }
            if (range.end > length) {
                range.end = length;
            }
            long _start = range.start;
            while (_start < range.end) {
                long inc = Math.min(segmentSize, range.end - _start);
                Segment match = new Segment(_start, _start + inc, range.index);
                tsms.add(match);
                _start += inc;
                // A tail under half a chunk joins the last chunk: 0..240 with segmentSize 100
                // gives 0..100 and then 100..240, while 0..250 gives three chunks.
                if (range.end - _start < segmentSize / 2) {
                    match.end = range.end;
                    break;
                }
            }
        }
        // Sorts by descending index; the sort is stable, so chunks with equal index keep their
        // start order.
        Collections.sort(tsms,(o1,o2)-> o2.index - o1.index);
        long totalDownloadSize = 0;
        for (Segment range : tsms) {
            totalDownloadSize += range.end - range.start;
            AppLog.log("<h4xd6d> %s", range);
        }
        AppLog.log("<h4xd6d> initZipFrom fileSize:%s, totalDownloadSize:%s, segEnd:%s, segSize:%s, sigInfoSize:%s", fileSize, totalDownloadSize, length, segmentSize, tsms.size());
        // Appends the chunks to the inherited segment list.
        zip.segments.addAll(tsms);
        zip.url = url;
        zip.fileSize = fileSize;
        zip.secretKey = key;
        return zip;
    }

    static ZipDownloadFile create(File file, RandomAccessFile randomAccessFile) {
        ZipDownloadFile zip = new ZipDownloadFile();
        // The inherited tryLoad fills the fresh instance from the existing file.
        return tryLoad(zip, file, randomAccessFile);
    }
}
