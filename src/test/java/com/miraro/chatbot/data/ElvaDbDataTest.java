/*
 * Checks that the three FAQ stores, ElvaDbData, ElvaYYDbData and ElvaDbDataForm, save downloaded
 * sections. Input comes from the sections helper, which builds a one-section JSON array holding
 * one FAQ. The first test builds the stores while ChatServiceActivity holds no activity and sets
 * one only afterwards. The second test shows that saveAllData returns false when a section in the
 * batch fails.
 */
package com.miraro.chatbot.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.miraro.chatbot.view.ChatServiceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElvaDbDataTest {

    @Test
    public void storesMadeBeforeTheGameActivityStillSaveTheDownloadedSections() throws Exception {
        // Clearing all three activity holders makes the constructors run with no activity, so a
        // save has to find its context when it runs, not when the store is built.
        ChatServiceActivity.setActivity(null);
        ChatServiceActivity.setChatActivity(null);
        ChatServiceActivity.setFaqActivity(null);
        ElvaDbData faqs = new ElvaDbData();
        ElvaYYDbData opFaqs = new ElvaYYDbData();
        ElvaDbDataForm formFaqs = new ElvaDbDataForm();
        // The activity becomes available only after all three stores exist.
        ChatServiceActivity.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        assertTrue(faqs.saveAllData(sections("s1", "Account")));
        assertTrue(opFaqs.saveAllData(sections("o1", "News")));
        assertTrue(formFaqs.saveAllData(sections("f1", "Forms")));
    }

    @Test
    public void sectionsThatRollBackAreNotReportedAsSaved() throws Exception {
        ChatServiceActivity.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        JSONArray payload = sections("s1", "Account");
        // The second section has no sectionName, so the whole store rolls back.
        JSONObject second = sections("s2", "Payments").getJSONObject(0);
        second.remove("sectionName");
        // The payload now holds s1 followed by a Payments section that has no sectionName.
        payload.put(second);

        assertFalse(new ElvaDbData().saveAllData(payload));
    }

    /**
     * sectionId also seeds the FAQ ids: for "s1", kmContentId is "cs1" and kmMainid is "ps1".
     */
    private static JSONArray sections(String sectionId, String sectionName) throws Exception {
        return new JSONArray("[{\"sectionId\":\"" + sectionId + "\",\"sectionName\":\"" + sectionName + "\",\"isValid\":1,"
                + "\"faqs\":[{\"kmContentId\":\"c" + sectionId + "\",\"kmMainid\":\"p" + sectionId
                + "\",\"question\":\"How do I reset my password?\",\"content\":\"<p>Open Settings.</p>\",\"isValid\":1}]}]");
    }
}
