// Stand-in for the storefront SDK: disk cache of query answers, keyed by a hash of URL and body.
package com.shopify.buy3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public final class HttpCache {
    private final File dir;
    private final long maxSize;

    HttpCache(File parent, long maxSize) {
        this.dir = new File(parent, "graph-http-cache");
        this.maxSize = maxSize;
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    static String key(String url, String body) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((url + "\n" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stored answer if it is younger than maxAgeMillis, else null. Format: first line time, then body.
    synchronized String get(String key, long maxAgeMillis) {
        File f = new File(dir, key);
        if (!f.isFile()) return null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            long stored = Long.parseLong(r.readLine().trim());
            if (System.currentTimeMillis() - stored >= maxAgeMillis) return null;
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    synchronized void put(String key, String body) {
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        File tmp = new File(dir, key + ".tmp"), f = new File(dir, key);
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write((System.currentTimeMillis() + "\n" + body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f)) { tmp.delete(); return; }
        }
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File x : files) total += x.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
