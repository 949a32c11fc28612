/*
 * Wraps one MessageDigest algorithm name and passes string and file-range hashing to the static
 * helpers in Digests.DigestUtil. Each instance adds itself to a shared set when it is built.
 */
package com.meta.android.mpg.mix.digest;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DigestAlgorithm extends Digests.DigestUtil {
    static final Set<DigestAlgorithm> instances = new HashSet<>();
    public final String algorithm;

    DigestAlgorithm(String algorithm) {
        instances.add(this);
        this.algorithm = algorithm;
        // Runs one trial hash of the string "1" and discards the result.
        digestHex(algorithm, "1", true).length();
    }

    public byte[] digestBytes(String text) {
        return digest(algorithm, text);
    }

    public String digestHex(String text) {
        return digestHex(algorithm, text, true);
    }

    public String digestFileHex(File file, long start, long end) {
        return digestFileHex(algorithm, file, start, end, true);
    }
}
