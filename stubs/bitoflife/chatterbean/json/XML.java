/*
 * Stand-in for the XML-to-JSON converter of the ChatterBean AIML engine fork the help desk SDK
 * uses (the fork is not served). An element with child elements becomes an object, repeated
 * children an array, and a text-only element its text.
 */
package bitoflife.chatterbean.json;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XML {

    public static JSONObject toJSONObject(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<xml>" + xml + "</xml>"))).getDocumentElement();
        return (JSONObject) convert(root);
    }

    /**
     * Attributes are dropped here and text beside child elements is lost, unlike org.json's
     * XML.toJSONObject, which keeps attributes as keys and such text under "content".
     */
    private static Object convert(Element element) throws Exception {
        JSONObject object = new JSONObject();
        boolean hasChildren = false;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                hasChildren = true;
                String name = node.getNodeName();
                Object value = convert((Element) node);
                Object old = object.opt(name);
                if (old == null) {
                    object.put(name, value);
                } else if (old instanceof JSONArray) {
                    ((JSONArray) old).put(value);
                } else {
                    JSONArray array = new JSONArray();
                    array.put(old);
                    array.put(value);
                    object.put(name, array);
                }
            }
        }
        if (!hasChildren && element.getParentNode() != element.getOwnerDocument()) {
            return element.getTextContent().trim();
        }
        return object;
    }
}
