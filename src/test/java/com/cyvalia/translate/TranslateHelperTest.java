/*
 * Pins the hex MD5 of "hello33" produced by getMD5Str2 and checks that getMD5Str returns the same
 * string.
 */
package com.cyvalia.translate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TranslateHelperTest {

    @Test
    public void md5HexKeepsItsLeadingZeros() {
        // The expected digest begins with two zero digits, so a hex conversion that drops leading
        // zeros would return a shorter string and fail.
        assertEquals("005529451481309d2b8f708bbb81ea41", TranslateHelper.MD5.getMD5Str2("hello33"));
        assertEquals(TranslateHelper.MD5.getMD5Str("hello33"), TranslateHelper.MD5.getMD5Str2("hello33"));
    }
}
