package flipboard.toolbox;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.Deflater;

/**
 * Compressing upload bodies and telling the type of downloaded files.
 */
public final class DeflateUtils {
    private DeflateUtils() {
    }

    /**
     * The bytes compressed in the zlib format ("Content-Encoding: deflate").
     */
    public static byte[] deflate(byte[] data) {
        // The default Deflater writes the zlib header and checksum that the deflate content
        // encoding expects.
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish comes before the loop, so deflate flushes all output and finished turns true at
        // the end.
        deflater.finish();
        // The starting capacity is half the input but at least 64 bytes: 10 000 input bytes
        // reserve 5 000.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            // A single pass can return fewer bytes than the buffer holds, or none; the loop ends
            // only when all output is written.
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // end frees the native zlib memory now rather than at garbage collection.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * The file name extension at the end of a URL's path, without the dot; null if it has none.
     */
    public static String getSuffix(String url) {
        if (url == null) {
            return null;
        }
        // The path ends at the first '?' or '#', whichever comes first: "a/b.jpg?x=1#y" gives the
        // path "a/b.jpg".
        int end = url.length();
        for (char stop : new char[]{'?', '#'}) {
            int index = url.indexOf(stop);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        String path = url.substring(0, end);
        int dot = path.lastIndexOf('.');
        // The dot must come after the last '/' and must not end the path: "a.b/c" and "c." give
        // null, and "c.tar.gz" gives "gz".
        return dot > path.lastIndexOf('/') && dot < path.length() - 1 ? path.substring(dot + 1) : null;
    }

    /**
     * The file's MIME type from its first bytes, else from its name; null when neither tells.
     */
    public static String getMimeType(File file) {
        return guessContentType(file, getSuffix(file.getName()));
    }

    /**
     * The file's MIME type from its first bytes, else from the given extension; null when neither
     * tells.
     */
    public static String guessContentType(File file, String suffix) {
        String type = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // guessContentTypeFromStream needs mark support to peek at the first bytes, hence the
            // buffered stream.
            type = URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            // an unreadable file leaves the extension to decide
        } finally {
            ToolboxUtils.closeQuietly(in);
        }
        if (type == null && suffix != null) {
            // A made-up name carries the extension, because this lookup works on file names.
            type = URLConnection.guessContentTypeFromName("file." + suffix);
        }
        return type;
    }
}
