/*
 * Exercises VipChatResponse's static helpers, which split chat text at image links and recognise
 * image URLs, and handleResponse, which on login returns the time of the last agent message.
 */
package com.miraro.chatbot.net.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miraro.chatbot.core.mqtt.ResponseData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipChatResponseTest {

    @Test
    public void aMessageIsCutAtItsImageLinksOnly() {
        // Only the first URL ends in an image extension, matched regardless of case and with its
        // query kept, so the text splits into three pieces; the second URL stays inside the
        // trailing text.
        List<Map<String, String>> items = VipChatResponse.getVipChatImageList(
                "Look: https://cdn.example/shot.PNG?size=2 and https://help.example/page done", 42L);
        assertEquals(3, items.size());
        assertEquals("Look:", items.get(0).get("msg"));
        assertEquals("https://cdn.example/shot.PNG?size=2", items.get(1).get("msg"));
        // imgFlag "1" marks the image piece, text pieces carry no flag, and each piece has the
        // given timestamp as a string.
        assertEquals("1", items.get(1).get("imgFlag"));
        assertEquals("and https://help.example/page done", items.get(2).get("msg"));
        assertFalse(items.get(2).containsKey("imgFlag"));
        assertEquals("42", items.get(2).get("timeStamp"));
    }

    @Test
    public void onlyWebLinksToImagesAreImages() {
        // The scheme must be http or https and the path must end in an image extension: a trailing
        // fragment is allowed, a bare "png" segment is not, and null gives false.
        assertTrue(VipChatResponse.isImageUrl("http://a.example/x.jpeg#top"));
        assertFalse(VipChatResponse.isImageUrl("ftp://a.example/x.png"));
        assertFalse(VipChatResponse.isImageUrl("https://a.example/png"));
        assertFalse(VipChatResponse.isImageUrl(null));
    }

    @Test
    public void loginGivesTheTimeOfTheLastAgentMessage() throws Exception {
        // A re_type 1 response whose chat_private is empty returns 0.
        ResponseData local = new ResponseData(new JSONObject("{\"re_type\":1,\"chat_private\":\"{}\"}"));
        assertEquals(0, VipChatResponse.getInstance().handleResponse(local, true));
        ResponseData login = new ResponseData(new JSONObject().put("chat_private", "{\"msgs\":["
                + "{\"from\":\"player\",\"msg\":\"hi\",\"time\":5},{\"from\":\"agent\",\"msg\":\"hello\",\"time\":9}]}"));
        // Of the two msgs, the player's at time 5 is skipped and the agent's at time 9 is
        // returned.
        assertEquals(9, VipChatResponse.getInstance().handleResponse(login, true));
    }
}
