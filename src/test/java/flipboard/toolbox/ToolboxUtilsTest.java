/*
 * Pins the output of several ToolboxUtils helpers to fixed inputs and expected strings.
 */
package flipboard.toolbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolboxUtilsTest {

    @Test
    public void sha1IsFortyHexDigits() {
        // The expected value is 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ToolboxUtils.sha1("abc"));
    }

    @Test
    public void humanReadableSizeUsesBinaryUnits() {
        assertEquals("0", ToolboxUtils.humanReadableSize(0));
        assertEquals("1023", ToolboxUtils.humanReadableSize(1023));
        // 1536 / 1024 = 1.5, so one decimal shows, while 150000 / 1024 ≈ 146.48 prints as 146.
        // 1023 is below 1024, so it stays a bare number with no unit.
        assertEquals("1.5KB", ToolboxUtils.humanReadableSize(1536));
        assertEquals("146KB", ToolboxUtils.humanReadableSize(150000));
        // 10 << 20 is 10 × 1048576 bytes, exactly 10MB.
        assertEquals("10MB", ToolboxUtils.humanReadableSize(10L << 20));
    }

    @Test
    public void ellipsizeCutsAtAWordInTheSecondHalf() {
        // With a space to cut at, the text ends at the word "hello"; with none it is cut mid-word.
        // Text under the limit comes back unchanged with no ellipsis.
        assertEquals("hello\u2026", ToolboxUtils.ellipsize("hello world again", 10));
        assertEquals("abcdefg\u2026", ToolboxUtils.ellipsize("abcdefghijklmnop", 10));
        assertEquals("short", ToolboxUtils.ellipsize("short", 10));
    }

    @Test
    public void asListWritesThroughToTheArray() {
        String[] items = {"a", "b", "c"};
        // Setting through the list changes the array, so asList wraps the array rather than
        // copying it.
        ToolboxUtils.asList(items).set(1, "x");
        assertEquals("x", items[1]);
    }
}
