package rx.internal.util;

/**
 * Test-only replacement of RxJava 1.1.0's platform check, found before the library's own on the
 * test class path. RxJava asks the system class loader for {@code android.os.Build$VERSION}; under
 * Robolectric that loader holds the plain android-all classes, which cannot initialise outside the
 * sandbox, so every scheduler failed. This one asks the loader that loaded it (the sandbox).
 */
public final class PlatformDependent {
    public static final int ANDROID_API_VERSION_IS_NOT_ANDROID = 0;
    /**
     * Must stay above IS_ANDROID: static fields initialise in textual order, and IS_ANDROID reads
     * this value.
     */
    private static final int ANDROID_API_VERSION = resolveAndroidApiVersion();
    private static final boolean IS_ANDROID = ANDROID_API_VERSION != ANDROID_API_VERSION_IS_NOT_ANDROID;

    public static boolean isAndroid() {
        return IS_ANDROID;
    }

    public static int getAndroidApiVersion() {
        return ANDROID_API_VERSION;
    }

    private static int resolveAndroidApiVersion() {
        try {
            return (Integer) Class.forName("android.os.Build$VERSION", true, PlatformDependent.class.getClassLoader())
                    .getField("SDK_INT").get(null);
        } catch (Exception e) {
            // A missing class or SDK_INT field, as on a plain JVM, counts as not Android.
            return ANDROID_API_VERSION_IS_NOT_ANDROID;
        }
    }

    static ClassLoader getSystemClassLoader() {
        return PlatformDependent.class.getClassLoader();
    }
}
