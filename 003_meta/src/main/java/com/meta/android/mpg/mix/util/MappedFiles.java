/*
 * Wraps memory-mapping, channel-to-channel copying, file opening and resizing for random-access
 * files. Checked exceptions are rethrown unchecked through sneakyThrow, so callers need no throws
 * clauses. A single LOCK serializes mapping, transfers and the flush step of unmapping. Unmapping
 * reaches the runtime's hidden FileChannelImpl.unmap through reflection, looked up once at class
 * load; if it isn't found, unmap only flushes and clears the buffer.
 */
package com.meta.android.mpg.mix.util;

import com.meta.android.mpg.mix.util3.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedFiles {

    /**
     * Must stay declared before unmapMethod, because static fields initialize in order and
     * loadUnmapMethod reads this one.
     */
    private static final Class<?> fileChannelClass = loadFileChannelClass();

    private static final Method unmapMethod = loadUnmapMethod();

    private static final Object LOCK = new Object();


    private static Class<?> loadFileChannelClass() {
        try {
            return Class.forName("sun.nio.ch.FileChannelImpl");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }


    private static Method loadUnmapMethod() {
        try {
            if (fileChannelClass == null) {
                return null;
            }
            final Method method = fileChannelClass.getDeclaredMethod("unmap",
                    MappedByteBuffer.class);

            // The method isn't public, so setAccessible is required before invoke; a
            // RuntimeException from that call leaves the method null.
            method.setAccessible(true);
            return method;
        } catch (final NoSuchMethodException | RuntimeException e) {
            return null;
        }
    }




    /**
     * Under LOCK, force() writes changes in the mapped buffer back to the file and clear() resets
     * position and limit. The reflective unmap then runs outside the lock. Errors from either step
     * are logged and never thrown.
     */
    public static void unmap(final MappedByteBuffer mbb) {
        synchronized (LOCK) {
            try {
                if (mbb != null) {
                    mbb.force().clear();
                }
            } catch (Throwable e) {
                AppLog.logError(e, "<h4xd6d>");
            }

        }
        try {
            if (unmapMethod != null) {
                unmapMethod.invoke(fileChannelClass, mbb);
            }
        } catch (Throwable e) {
            AppLog.logError(e, "<h4xd6d>");
        }
    }

    /**
     * Map a FileChannel.MapMode.READ_WRITE file
     */
    public static MappedByteBuffer map(final RandomAccessFile raf,
                                       final long start, final long size) throws IOException {
        return map(raf, FileChannel.MapMode.READ_WRITE, start, size);
    }

    /**
     * Map a FileChannel.MapMode file
     */
    public static MappedByteBuffer map(final RandomAccessFile raf, final FileChannel.MapMode mode,
                                       final long start, final long size) {
        try {
            synchronized (LOCK) {
                // Maps size bytes starting at offset start; in READ_WRITE mode, mapping past the
                // end grows the file to cover the region.
                return raf.getChannel().map(mode, start, size);
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void transferTo(final FileChannel from, final long start, final FileChannel to,
                                  final long pos, final long count) {
        try {
            synchronized (LOCK) {
                // to.position(pos) moves the destination to pos and returns the same channel, so
                // count bytes from offset start in the source are written at pos.
                from.transferTo(start, count, to.position(pos));
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static RandomAccessFile openRandomAccessFile(final File file,
                                                        final String mode) {
        try {
            return new RandomAccessFile(file, mode);
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Cuts the file to size bytes, dropping what follows (the footer of a download temp file).
     */
    public static boolean unmapMethod(final File file, final long size) throws IOException {
        // setLength drops bytes past size when the file is longer, and extends it when shorter.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return true;
    }

    /**
     * Sets the file to exactly size bytes before writing, returning true or throwing; bytes in an
     * extended region have unspecified content.
     */
    public static boolean preallocate(final File file, final long size) {
        try {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(size);
            }
            return true;
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown undeclared; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
