/*
 * Hashes strings, byte arrays and byte ranges of files with java.security.MessageDigest, and turns
 * the results into hex through HexUtils. The static block builds five DigestAlgorithm instances,
 * and each adds itself to DigestAlgorithm.instances; only SHA1 and SHA-512 are kept in fields.
 * Every hashing path catches any Throwable, prints it and returns null.
 */
package com.meta.android.mpg.mix.digest;

import com.meta.android.mpg.mix.codec.HexUtils;
import com.meta.android.mpg.mix.util.Charsets;
import com.meta.android.mpg.mix.util.IoUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Digests {
    public static final DigestAlgorithm sha1, sha512;
    static {
        new DigestAlgorithm("MD5");
        new DigestAlgorithm("SHA");
        sha1 = new DigestAlgorithm("SHA1");
        new DigestAlgorithm("SHA-256");
        sha512 = new DigestAlgorithm("SHA-512");
    }

    static class DigestUtil {
        /**
         * Each call gets a fresh MessageDigest, so no digest state carries over between calls.
         */
        static byte[] digest(String algorithm, byte[] algorithmData) {
            try {
                return MessageDigest.getInstance(algorithm).digest(algorithmData);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        static byte[] digest(String algorithm, String data) {
            return digest(algorithm, data, Charsets.DEFAULT_CHARSET);
        }

        static String digestHex(String algorithm, String data, boolean upperCase) {
            return HexUtils.toHexString(digest(algorithm, data), !upperCase);
        }

        static byte[] digest(String algorithm, String data, Charset charset) {
            return digest(algorithm, data.getBytes(charset));
        }

        static byte[] digest(String algorithm, File file, long start, long end) {
            RandomAccessFile raf = null;
            // Counts the bytes still wanted from start; it drops to zero or below on the read that
            // reaches end.
            long count = end - start;
            try {
                raf = new RandomAccessFile(file, "r");
                raf.seek(start);
                MessageDigest md = MessageDigest.getInstance(algorithm);
                byte[] buffer = new byte[16384];
                for (int len; (len = raf.read(buffer)) != -1; ) {
                    count -= len;
                    //set the length to the last bytes
                    if (count > 0) {
                        md.update(buffer, 0, len);
                    } else {
                        // count is zero or negative here, so len + count keeps only the bytes
                        // before end. For start 0 and end 20000, the first read leaves 3616, the
                        // second read of 16384 makes it -12768, and 16384 - 12768 = 3616 bytes get
                        // hashed. If end equals start, no bytes are hashed.
                        md.update(buffer, 0, len + (int) count);
                        break;
                    }
                }
                // If the file ends before end, the loop stops on -1, so the digest covers only the
                // bytes up to the end of the file.
                return md.digest();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                IoUtils.closeQuietly(raf);
            }
        }

        static String digestFileHex(String algorithm, File file, long start, long end, boolean upperCase) {
            return HexUtils.toHexString(digest(algorithm, file, start, end), !upperCase);
        }
    }
}
