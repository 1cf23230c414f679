/*
 * Static helpers for hashing, closing streams, emptying directories, comparing and trimming
 * strings, formatting byte sizes, clamping and building small lists; none keeps state between
 * calls.
 */
package flipboard.toolbox;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToolboxUtils {
    /**
     * Creates a SHA1 hash for the given input, as a hex string.
     */
    public static String sha1(String key) {
        try {
            // getBytes uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            byte[] bytes = key.getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(bytes, 0, bytes.length);
            byte[] digest = md.digest();
            // The 20-byte digest is read as five big-endian ints, each printed as eight
            // zero-padded hex digits, giving 40 characters.
            return Format.format("%08x%08x%08x%08x%08x",
                    readBigEndianInt(digest, 0),
                    readBigEndianInt(digest, 4),
                    readBigEndianInt(digest, 8),
                    readBigEndianInt(digest, 12),
                    readBigEndianInt(digest, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA1: " + e.getMessage());
        }
    }

    private static int readBigEndianInt(byte[] bytes, int offset) {
        // Masking with 0xff stops a negative byte from sign-extending before it is shifted into
        // place.
        return ((bytes[offset] & 0xff) << 24) +
                ((bytes[offset + 1] & 0xff) << 16) +
                ((bytes[offset + 2] & 0xff) << 8) +
                (bytes[offset + 3] & 0xff);
    }

    /**
     * Closes a {@link java.io.Closeable} if it is not null, printing the stack trace of any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the contents of the given directory recursively; the directory itself is kept.
     */
    public static void deleteRecursively(File file) {
        // A plain file or a missing path is left alone.
        if (file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    // A subdirectory is emptied first because File.delete does not remove a
                    // directory that still has entries.
                    deleteRecursively(child);
                    child.delete();
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Null-safe equality check.
     *
     * @return true for equality
     */
    public static boolean objectsEqual(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Compares two strings ignoring case, skipping a space on either side where the strings differ.
     */
    public static boolean equalsIgnoreSpaceAndCase(String s1, String s2) {
        // Two cursors advance together; on a mismatch, a space on one side is skipped by holding
        // the other cursor back. Example: for "ab c" and "AbC", a and A match by case, and at ' '
        // against 'C' j steps back, so 'c' next meets 'C' and the result is true.
        int len1 = s1.length(), len2 = s2.length();
        int i = 0, j = 0;
        while (i < len1 && j < len2) {
            char leftChar = s1.charAt(i++);
            char rightChar = s2.charAt(j++);
            if (leftChar == rightChar) continue;

            if (leftChar == ' ') {
                j--;
                continue;
            }

            if (rightChar == ' ') {
                i--;
                continue;
            }

            if (Character.toLowerCase(leftChar) != Character.toLowerCase(rightChar)) return false;
        }

        // Both strings must be used up, so leftover characters give false, even a trailing space
        // as in "abc " against "abc".
        return i == len1 && j == len2;
    }

    public static String nullToEmpty(CharSequence cs) {
        return cs == null ? "" : cs.toString();
    }

    public static String toStringOrNull(Object o) {
        return o == null ? null : o.toString();
    }

    public static String humanReadableSize(long nBytes) {
        // Picks the largest unit the size reaches, with one decimal below ten of that unit (below
        // 100 for KB) and whole numbers above that. Examples: 1536 gives 1.5KB, 150000 gives
        // 146KB, 0 gives "0" and 500 gives "500" with no unit.
        return
                nBytes >= (long) 10 << 40 ? Format.format("%dTB", nBytes / (1L << 40)) :
                        nBytes >= 1L << 40 ? Format.format("%.1fTB", (float) nBytes / (1L << 40)) :
                                nBytes >= (long) 10 << 30 ? Format.format("%dGB", nBytes / (1 << 30)) :
                                        nBytes >= 1L << 30 ? Format.format("%.1fGB", (float) nBytes / (1 << 30)) :
                                                nBytes >= 10 << 20 ? Format.format("%dMB", nBytes / (1 << 20)) :
                                                        nBytes >= 1 << 20 ? Format.format("%.1fMB", (float) nBytes / (1 << 20)) :
                                                                nBytes >= 100 << 10 ? Format.format("%dKB", nBytes / (1 << 10)) :
                                                                        nBytes >= 1 << 10 ? Format.format("%.1fKB", nBytes / (float) (1 << 10)) :
                                                                                nBytes == 0 ? "0" :
                                                                                        Format.format("%d", nBytes);
    }

    /**
     * Subtracting one first keeps an exact power unchanged: 8 gives highestOneBit(7)=4, shifted to
     * 8, and 5 also gives 4, shifted to 8.
     */
    public static int nextPowerOfTwo(int number) {
        /* Rounds up to the next power of two. */
        return Integer.highestOneBit(number - 1) << 1;
    }

    public static String ellipsize(String s, int maxChars) {
        if (s != null && s.length() >= maxChars) {
            /* Cut at the end of the last word that fits into maxChars characters (including ellipsis character). */
            int strippedLength = maxChars;
            int space = s.lastIndexOf(' ', strippedLength);
            // Falls back to a hard cut when there is no space (-1), when the space is in the first
            // half of the limit, or when it is within three characters of the limit. Example:
            // "hello world again" with maxChars 10 finds the space at 5 and returns "hello…".
            if (space < strippedLength / 2 || space + 3 >= strippedLength) {
                s = s.substring(0, strippedLength - 3) + '\u2026';
            } else {
                s = s.substring(0, space) + '\u2026';
            }
        }
        return s;
    }

    public static String capitalize(String s) {
        if (s != null && s.length() > 0) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return s;
    }

    public static float clampFloat(float v, float min, float max) {
        // Bounds given in reverse order are swapped first.
        if (!(min < max)) {
            float t = min;
            min = max;
            max = t;
        }
        return Math.max(min, Math.min(v, max));
    }

    public static int clampInt(int v, int max) {
        int min = 0;

        // A negative max makes the range [max, 0] instead of [0, max]; clampInt(5, -3) returns 0
        // and clampInt(-7, -3) returns -3.
        if (max < 0) {
            min = max;
            max = 0;
        }

        return Math.max(min, Math.min(v, max));
    }

    /**
     * Pretty-prints a JSON object string; returns the input unchanged if it cannot be parsed.
     */
    public static String prettyJson(String json) {
        try {
            // Indents by eight spaces and turns any escaped \/ back into a plain slash.
            json = new JSONObject(json).toString(8).replaceAll("\\\\/", "/");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static int maxOf(int... ints) {
        // The result starts at Integer.MIN_VALUE, which is also what a call with no arguments
        // returns.
        int max = Integer.MIN_VALUE;
        for (int i : ints) {
            max = Math.max(max, i);
        }
        return max;
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Null or empty input gives the shared empty list and one item gives a singleton list,
        // both unmodifiable; longer arrays are wrapped in ArrayAsList.
        if (items == null || items.length == 0) {
            return Collections.emptyList();
        } else if (items.length == 1) {
            return Collections.singletonList(items[0]);
        } else {
            return new ArrayAsList<T>(items);
        }
    }
}
