package flipboard.abtest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Puts a device into one of a number of buckets for an experiment, the same one on every launch:
 * the bucket comes from a hash of the experiment id and the device id. Buckets are numbered from
 * 1.
 */
public final class Bucketer {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private Bucketer() {
    }

    /**
     * The device's bucket for the experiment, from 1 to bucketCount.
     */
    private static int bucketOf(int experimentId, String deviceId, int bucketCount) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((experimentId + ":" + (deviceId == null ? "" : deviceId)).getBytes(StandardCharsets.UTF_8));
            // The first four hash bytes, read big-endian as an unsigned 32-bit number in a long,
            // so it is never negative. For example, bytes 00 00 01 2C give 300; with 100 buckets,
            // 300 % 100 = 0 gives bucket 1.
            long value = ((hash[0] & 0xffL) << 24) | ((hash[1] & 0xffL) << 16) | ((hash[2] & 0xffL) << 8) | (hash[3] & 0xffL);
            // A bucketCount of zero throws ArithmeticException.
            return (int) (value % bucketCount) + 1;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's bucket for the experiment lies between lower and upper, both included.
     */
    public static boolean isInRange(int experimentId, String deviceId, int bucketCount, int lower, int upper) {
        // When lower is greater than upper, no bucket matches.
        int bucket = bucketOf(experimentId, deviceId, bucketCount);
        return bucket >= lower && bucket <= upper;
    }
}
