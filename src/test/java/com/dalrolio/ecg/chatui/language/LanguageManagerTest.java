/*
 * Robolectric tests of LanguageManager loading a language pack zip from the cache directory. Each
 * test writes a zip with ECK_<lang>.ini entries and calls initLanguage with a language code and
 * the zip path. It then waits until a known key resolves, because loading finishes asynchronously.
 * The first test checks lookup fallbacks and placeholder filling. The second checks that a long
 * Ukrainian pack keeps every line and changes the application locale.
 */
package com.dalrolio.ecg.chatui.language;

import com.lanvetor.ChatEngineRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void packThenStringResourceThenKeyAndMalformedLinesAreSkipped() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the entry for the requested language de should be used; the fr entry gives the
            // same key another value, so picking the wrong entry would fail the wait.
            out.putNextEntry(new ZipEntry("lang/ECK_de.ini"));
            // The lines are a key with spaces around the equals sign, a line with no equals sign,
            // a line with two equals signs, and a value with a {0} placeholder.
            out.write("132511 = Chat-Infos\nno separator\n105050=a=b\n3200099={0} Std.\n".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("lang/ECK_fr.ini"));
            out.write("132511=Infos du chat\n".getBytes("UTF-8"));
        }
        LanguageManager.getInstance().initLanguage(RuntimeEnvironment.getApplication(), "de", zip.getPath());
        ChatEngineRig.await(() -> "Chat-Infos".equals(LanguageManager.getLangKey("132511")));

        // The extra argument replaces {0}, so key 3200099 with 5 yields 5 Std.
        assertEquals("5 Std.", LanguageManager.getLangKey("3200099", "5"));
        // A malformed line falls back to the string resource K<key>, an unknown key to itself.
        assertEquals("Copy", LanguageManager.getLangKey("105050"));
        assertEquals("no separator", LanguageManager.getLangKey("no separator"));
        assertEquals("", LanguageManager.getLangKey(""));
    }

    @Test
    public void ukrainianPackLongerThanOneReadKeepsEveryLineAndSetsTheUkrainianLocale() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uk.zip");
        StringBuilder ini = new StringBuilder();
        // Each line is k, a four-digit index, an equals sign, Ї and a newline: 9 bytes in UTF-8
        // since Ї takes two bytes, so the 500 lines give 4500 bytes, all checked below.
        for (int i = 0; i < 500; i++) {
            ini.append(String.format("k%04d=Ї\n", i));
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Unlike the first test, this entry sits at the zip root with no lang/ folder, and it
            // must still be loaded.
            out.putNextEntry(new ZipEntry("ECK_uk.ini"));
            out.write(ini.toString().getBytes("UTF-8"));
        }
        LanguageManager.getInstance().initLanguage(RuntimeEnvironment.getApplication(), "uk", zip.getPath());
        ChatEngineRig.await(() -> "Ї".equals(LanguageManager.getLangKey("k0000")));

        for (int i = 0; i < 500; i++) {
            assertEquals("Ї", LanguageManager.getLangKey(String.format("k%04d", i)));
        }
        // Loading a uk pack also switches the application configuration's locale language to uk.
        assertEquals("uk", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }
}
