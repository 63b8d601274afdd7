package com.cyvalia.ui.dynamic;

import android.app.Activity;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.resource.DynamicResourceManager;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import chatserver.ScreensStandIn;
import skin.support.SkinCompatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicUIManagerTest {

    @Test
    public void newerPackAndSkinAreDownloadedOnceAndUpdateUserSwitchesLanguage() throws Exception {
        try (ChatEngineRig rig = new ChatEngineRig(); final ScreensStandIn screens = ScreensStandIn.install(rig.server)) {
            screens.uiVersion = "2";
            screens.dialogVersion = "2";
            rig.startSdk(false);
            // Both files are downloaded, checked and applied: the pack's text replaces the local one.
            ChatEngineRig.await(() -> screens.downloads.get() == 2
                    && "Chat details".equals(LanguageManager.getLangKey("132511"))
                    && "com.dalrolio.ecg.chatui.skin".equals(SkinCompatManager.getInstance().getCurSkinName()));
            assertTrue(SkinCompatManager.getInstance().getSkinPackage().contains("skins"));

            // The first chat screen the game opens keeps the downloaded skin.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            ChatSDKManager.getInstance().getChatSDKApi().showChatActivity(game, ECKChannelType.COUNTRY.value(), null);
            // The game's activity started an intent; building ChatMainActivity from it mirrors
            // what the system would launch.
            Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            assertTrue(SkinCompatManager.getInstance().getSkinPackage().contains("skins"));

            // A second start of the UI with the same versions downloads nothing.
            DynamicUIManager.getInstance().init(RuntimeEnvironment.getApplication());
            // configs reaching 2 shows the second init asked the server for the versions again.
            ChatEngineRig.await(() -> screens.configs.get() == 2);
            // The sleep leaves time for any download the second init might start, so an unwanted
            // one would show in the count below.
            Thread.sleep(200);
            ChatEngineRig.await(() -> true);
            assertEquals(2, screens.downloads.get());
            // The text still comes from the pack already on disk.
            assertEquals("Chat details", LanguageManager.getLangKey("132511"));

            // Another language from the game switches the texts.
            ChatSDKManager.getInstance().getChatSDKApi().updateUser(rig.me, "Me", "", 7, 1, 1, "fr", 3, "WLV", "wolves", 1, "k7");
            ChatEngineRig.await(() -> "Infos du chat".equals(LanguageManager.getLangKey("132511")));

            // A damaged pack of the same version is downloaded again.
            File pack = new File(DynamicResourceManager.getInstance().getLocalDynamicResourceFile(RuntimeEnvironment.getApplication(), DynamicUIManager.LANGUAGE));
            // The original size is kept so the wait below can tell the re-download restored the
            // full file.
            long size = pack.length();
            // Same version number, different bytes: only a content check can spot this, so
            // downloads has to grow to 3.
            Files.write(pack.toPath(), "broken".getBytes("UTF-8"));
            DynamicUIManager.getInstance().init(RuntimeEnvironment.getApplication());
            ChatEngineRig.await(() -> screens.downloads.get() == 3 && pack.length() == size);
        }
    }
}
