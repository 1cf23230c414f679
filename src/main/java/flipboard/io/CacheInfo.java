package flipboard.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * What the download cache knows of one cached file: its size, content type and charset, the image
 * size for images (-1 when unknown), and the file itself.
 */
public class CacheInfo {
    public final long size;
    final String contentType;
    final String charset;
    /**
     * Width and height are -1 when unknown or for non-images.
     */
    final int width;
    final int height;
    final File file;

    CacheInfo(long size, String contentType, String charset, int width, int height, File file) {
        this.size = size;
        this.contentType = contentType;
        this.charset = charset;
        this.width = width;
        this.height = height;
        this.file = file;
    }

    public long getLength() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return contentType;
    }

    /**
     * The charset the server named, or null when it named none.
     */
    public String getEncoding() {
        // An empty charset counts as none.
        return charset == null || charset.isEmpty() ? null : charset;
    }

    /**
     * The whole file.
     */
    public byte[] readBytes() throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            // The file must fit in one array, under 2 GB.
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return data;
        } finally {
            // The file is closed on a failed read too.
            in.close();
        }
    }

    @Override
    public String toString() {
        return "CacheInfo[" + contentType + ", " + size + " bytes, " + width + "x" + height + ", " + file + "]";
    }
}
