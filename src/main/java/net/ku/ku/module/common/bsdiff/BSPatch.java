/*
 * Rebuilds a file from an old file and a bsdiff patch. patchLessMemory reads the header, then
 * opens the control, diff and extra blocks as three separate decompressing streams over the patch
 * file. Each control triple writes diffCount bytes of diff plus old, then extraCount bytes copied
 * from the extra block, then moves the old position by seek. offtin decodes every length, and
 * readFully and readOld fill each buffer to the exact count.
 */
package net.ku.ku.module.common.bsdiff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.utils.BoundedInputStream;

/**
 * Applies a bsdiff patch (BSDIFF40: a 32-byte header, then the bzip2-compressed control, diff and
 * extra blocks). The new file is written as it is built and the old file is read in chunks, so
 * neither is held in memory.
 */
public class BSPatch {

    /**
     * The only value returned; every failure is thrown instead.
     */
    public static final int RETURN_SUCCESS = 1;

    /**
     * The size of each chunk of diff, old and extra bytes, and of the output buffer: 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private BSPatch() {
    }

    /**
     * Builds newFile from oldFile and diffFile; extLen bytes at the end of diffFile are not part
     * of the patch. Returns RETURN_SUCCESS; a malformed patch throws IOException.
     */
    public static int patchLessMemory(RandomAccessFile oldFile, File newFile, File diffFile, int extLen) throws IOException {
        // The trailing extLen bytes are excluded; with an extLen of 0 the whole file is the patch.
        long patchLength = diffFile.length() - extLen;
        long ctrlLength;
        long diffLength;
        long newSize;
        try (DataInputStream header = new DataInputStream(new FileInputStream(diffFile))) {
            byte[] buf = new byte[32];
            header.readFully(buf);
            // The first 8 bytes must be the ASCII magic; bytes 8, 16 and 24 hold the control
            // length, the diff length and the new size.
            if (!"BSDIFF40".equals(new String(buf, 0, 8, "US-ASCII"))) {
                throw new IOException("Not a BSDIFF40 patch");
            }
            ctrlLength = offtin(buf, 8);
            diffLength = offtin(buf, 16);
            newSize = offtin(buf, 24);
        }
        // The extra block's length is not stored, so it is whatever remains; for example, a
        // 1000-byte patch with ctrl 100 and diff 600 leaves 268.
        long extraLength = patchLength - 32 - ctrlLength - diffLength;
        if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || extraLength < 0) {
            throw new IOException("Corrupt patch header");
        }

        long oldSize = oldFile.length();
        // Each block opens its own stream on the file; try-with-resources closes those already
        // opened if a later one fails.
        try (InputStream ctrl = block(diffFile, 32, ctrlLength);
             InputStream diff = block(diffFile, 32 + ctrlLength, diffLength);
             InputStream extra = block(diffFile, 32 + ctrlLength + diffLength, extraLength);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile), BUFFER_SIZE)) {
            // A triple is 24 bytes: diff count, extra count and seek.
            byte[] ctrlBuf = new byte[24];
            byte[] buf = new byte[BUFFER_SIZE];
            byte[] oldBuf = new byte[BUFFER_SIZE];
            long newPos = 0;
            long oldPos = 0;
            while (newPos < newSize) {
                readFully(ctrl, ctrlBuf, 24);
                long diffCount = offtin(ctrlBuf, 0);
                long extraCount = offtin(ctrlBuf, 8);
                long seek = offtin(ctrlBuf, 16);

                // Rejects a count that would write past newSize.
                if (diffCount < 0 || newPos + diffCount > newSize) {
                    throw new IOException("Corrupt patch");
                }
                // new = diff + old, byte by byte; old bytes outside the old file count as 0
                long left = diffCount;
                while (left > 0) {
                    // For example, a diffCount of 150000 is processed as 65536, 65536 and 18928.
                    int n = (int) Math.min(left, BUFFER_SIZE);
                    readFully(diff, buf, n);
                    readOld(oldFile, oldSize, oldPos, oldBuf, n);
                    for (int i = 0; i < n; i++) {
                        // Byte addition wraps modulo 256; for example, 0x05 plus 0xFE gives 0x03.
                        buf[i] += oldBuf[i];
                    }
                    out.write(buf, 0, n);
                    left -= n;
                    oldPos += n;
                }
                newPos += diffCount;

                if (extraCount < 0 || newPos + extraCount > newSize) {
                    throw new IOException("Corrupt patch");
                }
                left = extraCount;
                while (left > 0) {
                    int n = (int) Math.min(left, BUFFER_SIZE);
                    readFully(extra, buf, n);
                    out.write(buf, 0, n);
                    left -= n;
                }
                newPos += extraCount;
                // seek may be negative, and oldPos may leave the old file's range; readOld
                // supplies zeros there.
                oldPos += seek;
            }
        }
        return RETURN_SUCCESS;
    }

    private static InputStream block(File file, long offset, long length) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                // A skip of 0 or less is taken as the end of the file.
                if (n <= 0) throw new EOFException("Patch too short");
                skipped += n;
            }
            // The bound stops the decompressor at this block's end, so it cannot read into the
            // next block.
            return new BZip2CompressorInputStream(new BufferedInputStream(new BoundedInputStream(in, length)));
        } catch (IOException e) {
            // On failure the caller never gets the stream, so it is closed here.
            in.close();
            throw e;
        }
    }

    private static void readOld(RandomAccessFile oldFile, long oldSize, long oldPos, byte[] oldBuf, int n)
            throws IOException {
        // For example, with an oldPos of -10, n of 100 and oldSize of 50: from is 0 and to is 50,
        // so 50 bytes land at oldBuf[10..60) and the rest stay 0.
        Arrays.fill(oldBuf, 0, n, (byte) 0);
        long from = Math.max(oldPos, 0);
        long to = Math.min(oldPos + n, oldSize);
        if (from < to) {
            oldFile.seek(from);
            oldFile.readFully(oldBuf, (int) (from - oldPos), (int) (to - from));
        }
    }

    private static void readFully(InputStream in, byte[] buf, int n) throws IOException {
        int off = 0;
        while (off < n) {
            // A read may return fewer bytes than asked for, so the loop repeats until n bytes are
            // in.
            int read = in.read(buf, off, n - off);
            if (read < 0) throw new EOFException("Patch too short");
            off += read;
        }
    }

    /** An 8-byte little-endian integer whose top bit is the sign. */
    private static long offtin(byte[] buf, int offset) {
        // The sign is a separate bit, not two's complement: bytes 05 00 00 00 00 00 00 80 decode
        // to 5, then to -5.
        long y = buf[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[offset + i] & 0xFF);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }
}
