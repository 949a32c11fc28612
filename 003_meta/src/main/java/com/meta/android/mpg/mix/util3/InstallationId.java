/*
 * Gives each app install one random UUID, stored in a file named INSTALLATION in the app's files
 * directory. The first call creates the file if it is absent and reads it back. Later calls return
 * the string cached in memory.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 应用安装唯一标识生成工具类
 * 通过随机UUID生成并持久化唯一标识
 */
public final class InstallationId {
    private static String cachedId;

    /**
     * 获取应用安装唯一标识
     * 首次调用时生成，后续从文件缓存读取
     *
     * @param context 上下文
     * @return 安装唯一标识（UUID字符串）
     * @throws RuntimeException 文件IO失败时抛出
     */
    public static synchronized String getInstallationId(Context context) {
        // The method is static synchronized, so threads in this process never run the
        // create-and-read step concurrently.
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // 文件不存在则生成并写入UUID
                if (!installation.exists()) {
                    writeUuidFile(installation);
                }
                // 读取并返回已存在的标识
                cachedId = readFile(installation);
            } catch (Exception e) {
                // Any IO failure surfaces as an unchecked RuntimeException and leaves cachedId
                // null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    /**
     * 读取文件内容
     */
    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the default charset, like getBytes in writeUuidFile; UUID text is ASCII, so
        // it round-trips.
        return new String(bytes);
    }

    /**
     * 生成UUID并写入文件（覆盖写入）
     */
    private static void writeUuidFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
