/*
 * Stand-in for the bot factory of the ChatterBean AIML engine fork the help desk SDK uses (the
 * fork is not served): it builds an AliceBot from the AIML files of a folder and the input
 * substitutions of its substitutions.xml.
 */
package bitoflife.chatterbean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AliceBotMother {
    private DocumentBuilderFactory factory;

    public void setUp() {
        factory = DocumentBuilderFactory.newInstance();
    }

    /**
     * Loads every *.aiml file of brainDir; null when there is none.
     */
    public AliceBot newInstance(String brainDir, String locale, String charSet) throws Exception {
        File[] files = new File(brainDir).listFiles();
        List<AliceBot.Category> categories = new ArrayList<>();
        Map<String, String> substitutions = new LinkedHashMap<>();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().endsWith(".aiml")) {
                NodeList list = parse(file).getElementsByTagName("category");
                for (int i = 0; i < list.getLength(); i++) {
                    Element category = (Element) list.item(i);
                    Element pattern = (Element) category.getElementsByTagName("pattern").item(0);
                    Element template = (Element) category.getElementsByTagName("template").item(0);
                    categories.add(new AliceBot.Category(pattern.getTextContent(), template));
                }
            } else if (file.getName().equals("substitutions.xml")) {
                NodeList list = parse(file).getElementsByTagName("substitute");
                for (int i = 0; i < list.getLength(); i++) {
                    Element substitute = (Element) list.item(i);
                    substitutions.put(substitute.getAttribute("find").toUpperCase(), substitute.getAttribute("replace").toUpperCase());
                }
            }
        }
        return categories.isEmpty() ? null : new AliceBot(categories, substitutions);
    }

    private Document parse(File file) throws Exception {
        return factory.newDocumentBuilder().parse(file);
    }
}
