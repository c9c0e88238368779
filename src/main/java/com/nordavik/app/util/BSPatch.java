/*
 * Rebuilds a new file from an old file and a bsdiff-format patch, entirely in memory. patch reads
 * the old file whole and hands it with the patch stream to applyPatch. applyPatch parses the
 * header, splits the body into control, diff and extra sections, and BZip2-decompresses each. It
 * then replays the control entries into a buffer of the declared size, which patch writes to the
 * new file.
 */
package com.nordavik.app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * bsdiff 兼容的补丁合并。
 * 补丁头：BSDIFF40 + ctrl/diff/dst 长度 + 三段各自 BZip2 压缩流。
 */
public final class BSPatch {

    private BSPatch() {}

    /**
     * IOExceptions are rethrown unchanged. Other exceptions are wrapped in an IOException, such as
     * the IndexOutOfBoundsException from readLeSigned or a negative array size from a corrupt
     * control entry.
     */
    public static void patch(File oldApk, File newApk, File patchFile) throws IOException {
        byte[] oldData;
        try {
            oldData = readAll(oldApk);
        } catch (IOException e) {
            throw new IOException("读取旧APK失败: " + e.getMessage(), e);
        }
        try (InputStream patchIn = new BufferedInputStream(new FileInputStream(patchFile))) {
            byte[] newData = applyPatch(oldData, patchIn);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(newApk))) {
                out.write(newData);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("补丁合并失败: " + e.getMessage(), e);
        }
    }

    /**
     * The layout is an 8-byte magic, then three 8-byte lengths (compressed control, compressed
     * diff, new file size). These are followed by the control bytes, the diff bytes, and
     * everything else as the extra section.
     */
    private static byte[] applyPatch(byte[] oldData, InputStream patchStream) throws IOException {
        DataInputStream dis = new DataInputStream(patchStream);
        byte[] header = new byte[8];
        readFully(dis, header);
        String magic = new String(header, StandardCharsets.ISO_8859_1);
        if (!magic.startsWith("BSDIFF40")) {
            throw new IOException("补丁头不合法 (非 BSDIFF4): " + magic);
        }
        long ctrlLenL = readLeLong(dis);
        long diffLenL = readLeLong(dis);
        long dstLenL = readLeLong(dis);
        // Caps the new size at 1000 MiB (1048576000 bytes), so the int casts below stay positive.
        if (ctrlLenL < 0 || diffLenL < 0 || dstLenL < 0 || dstLenL > (1000L << 20)) {
            throw new IOException("补丁长度头异常: ctrl=" + ctrlLenL + " diff=" + diffLenL + " dst=" + dstLenL);
        }
        // The compressed section lengths become int read sizes, so they must fit an int.
        if (ctrlLenL > Integer.MAX_VALUE || diffLenL > Integer.MAX_VALUE) {
            throw new IOException("补丁长度头异常: ctrl=" + ctrlLenL + " diff=" + diffLenL + " dst=" + dstLenL);
        }
        int ctrlLen = (int) ctrlLenL;
        int diffLen = (int) diffLenL;
        int newLen = (int) dstLenL;

        byte[] ctrlComp = readExactly(dis, ctrlLen);
        byte[] diffComp = readExactly(dis, diffLen);
        byte[] extraComp = readRest(dis);

        byte[] ctrlBlock = bz2Decompress(ctrlComp);
        // Diff and extra each feed at most newLen output bytes, so larger output is rejected
        // during decompression; control output is unbounded.
        byte[] diffBlock = bz2Decompress(diffComp, newLen);
        byte[] extraBlock = bz2Decompress(extraComp, newLen);

        if (dstLenL > 2147483631L) {
            throw new IOException("新版文件过大");
        }
        byte[] newData = new byte[newLen];
        int oldsize = oldData.length;
        long oldpos = 0;
        long newpos = 0;
        int ctrlPos = 0;
        int diffPos = 0;
        int extraPos = 0;

        // Each control entry is 24 bytes: diff length, extra length, old-position seek. A trailing
        // fragment shorter than 24 bytes is ignored.
        while (ctrlPos + 24 <= ctrlBlock.length) {
            long diffLenThis = readLeSigned(ctrlBlock, ctrlPos);
            long extraLenThis = readLeSigned(ctrlBlock, ctrlPos + 8);
            long oldSkip = readLeSigned(ctrlBlock, ctrlPos + 16);
            ctrlPos += 24;

            if (diffLenThis < 0 || extraLenThis < 0 || newpos + diffLenThis > newLen
                    || diffPos + diffLenThis > diffBlock.length) {
                throw new IOException("差块段越界");
            }
            // Each output byte is the diff byte plus the old byte, modulo 256. Old positions
            // outside the old data add zero. Example: diff 0x03 with old 0xFE gives 0x101, stored
            // as 0x01.
            for (long i = 0; i < diffLenThis; i++) {
                int b = diffBlock[diffPos + (int) i] & 0xFF;
                long oi = oldpos + i;
                if (oi >= 0 && oi < oldsize) {
                    b += oldData[(int) oi] & 0xFF;
                }
                newData[(int) (newpos + i)] = (byte) (b & 0xFF);
            }
            diffPos += diffLenThis;
            newpos += diffLenThis;
            oldpos += diffLenThis;

            if (extraLenThis < 0 || newpos + extraLenThis > newLen
                    || extraPos + extraLenThis > extraBlock.length) {
                throw new IOException("额外块段越界");
            }
            for (long i = 0; i < extraLenThis; i++) {
                newData[(int) (newpos + i)] = extraBlock[extraPos + (int) i];
            }
            extraPos += extraLenThis;
            newpos += extraLenThis;
            // oldSkip may be negative and move oldpos backward; any resulting out-of-range
            // positions are handled by the bounds test in the diff loop.
            oldpos += oldSkip;
        }

        // The output must be exactly filled and the diff and extra sections fully consumed;
        // otherwise the patch is rejected.
        if (newpos != newLen || diffPos != diffBlock.length || extraPos != extraBlock.length) {
            throw new IOException("补丁校验失败 (underflow)");
        }
        return newData;
    }

    private static byte[] bz2Decompress(byte[] data) throws IOException {
        return bz2Decompress(data, Long.MAX_VALUE);
    }

    /**
     * The limit is checked before each write, so the collected output never exceeds it. Reading
     * stops when read returns -1 or 0.
     */
    private static byte[] bz2Decompress(byte[] data, long limit) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream bzIn = new BZip2CompressorInputStream(new ByteArrayInputStream(data))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = bzIn.read(buf)) > 0) {
                if ((long) bos.size() + n > limit) {
                    throw new IOException("解压数据超出预期长度");
                }
                bos.write(buf, 0, n);
            }
        }
        return bos.toByteArray();
    }

    private static byte[] readExactly(InputStream in, int len) throws IOException {
        // Initial capacity is capped at 8192 so a large declared length does not preallocate it
        // all.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) throw new IOException("文件意外结束");
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    private static long readLeLong(DataInputStream in) throws IOException {
        byte[] buf = new byte[8];
        readFully(in, buf);
        return readLeSigned(buf, 0);
    }

    /**
     * Decodes sign-magnitude little-endian: bytes 0–6 plus the low 7 bits of byte 7 form the
     * magnitude, and bit 7 of byte 7 sets the sign. Example: 05 00 00 00 00 00 00 80 decodes to
     * -5.
     */
    private static long readLeSigned(byte[] b, int off) {
        if (off + 8 > b.length) {
            throw new IndexOutOfBoundsException("读取8字节越界");
        }
        long x = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            x = (x << 8) | (b[off + i] & 0xFF);
        }
        if ((b[off + 7] & 0x80) != 0) {
            x = -x;
        }
        return x;
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) throw new IOException("文件意外结束");
            off += n;
        }
    }

    /**
     * Whatever follows the diff section, up to end of stream, becomes the compressed extra
     * section.
     */
    private static byte[] readRest(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /**
     * The buffer size comes from the file length cast to int. If the stream ends early, the loop
     * stops and the remaining bytes stay zero.
     */
    private static byte[] readAll(File f) throws IOException {
        try (FileInputStream fis = new FileInputStream(f)) {
            int len = (int) f.length();
            byte[] out = new byte[len];
            int off = 0;
            while (off < len) {
                int n = fis.read(out, off, len - off);
                if (n < 0) break;
                off += n;
            }
            return out;
        }
    }
}
