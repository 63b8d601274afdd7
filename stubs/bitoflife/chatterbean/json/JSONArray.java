/*
 * Stand-in for the JSON array of the ChatterBean AIML engine fork the help desk SDK uses (the
 * fork is not served). It is Android's org.json array under the fork's name.
 */
package bitoflife.chatterbean.json;

import org.json.JSONException;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        return new JSONObject(super.getJSONObject(index).toString());
    }
}
