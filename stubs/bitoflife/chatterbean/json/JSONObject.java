/*
 * Stand-in for the JSON object of the ChatterBean AIML engine fork the help desk SDK uses (the
 * fork is not served). It is Android's org.json object under the fork's name.
 */
package bitoflife.chatterbean.json;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }
}
