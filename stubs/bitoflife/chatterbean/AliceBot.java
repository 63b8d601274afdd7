/*
 * Stand-in for the bot of the ChatterBean AIML engine fork the help desk SDK uses (the fork is not
 * served). It answers an input with the template of the best matching AIML pattern, as XML text:
 * the input is upper-cased, substituted and cut into words; "*" and "_" match one or more words, "#" none or more;
 * the pattern with the most plain words wins, and <star/> in the template stands for the words
 * a wildcard matched.
 */
package bitoflife.chatterbean;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AliceBot {

    static class Category {
        final String[] pattern;
        final Element template;

        Category(String pattern, Element template) {
            this.pattern = pattern.trim().toUpperCase().split("\\s+");
            this.template = template;
        }
    }

    private final List<Category> categories;
    private final Map<String, String> substitutions;

    AliceBot(List<Category> categories, Map<String, String> substitutions) {
        this.categories = categories;
        this.substitutions = substitutions;
    }

    /**
     * The matching template's content, or "" when no pattern matches.
     */
    public String respondXml(String input) throws Exception {
        String text = " " + input.toUpperCase() + " ";
        for (Map.Entry<String, String> entry : substitutions.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        String[] words = text.replaceAll("[^\\p{L}\\p{N}\\s]", " ").trim().split("\\s+");
        Category best = null;
        String bestStar = "";
        int bestScore = -1;
        for (Category category : categories) {
            StringBuilder star = new StringBuilder();
            if (match(category.pattern, 0, words, 0, star)) {
                int score = 0;
                for (String word : category.pattern) {
                    score += word.equals("*") || word.equals("_") || word.equals("#") ? 0 : 1;
                }
                // Here the matching category with the most plain words wins, and the earliest of
                // equal ones stays; ChatterBean's graphmaster instead walks the pattern tree word
                // by word, trying _ before a plain word and a plain word before *, so a pattern
                // such as "_ X" can win over "A X" there.
                if (score > bestScore) {
                    best = category;
                    bestScore = score;
                    bestStar = star.toString();
                }
            }
        }
        return best == null ? "" : render(best.template, bestStar);
    }

    private static boolean match(String[] pattern, int p, String[] words, int w, StringBuilder star) {
        if (p == pattern.length) {
            return w == words.length;
        }
        if (pattern[p].equals("*") || pattern[p].equals("_") || pattern[p].equals("#")) {
            for (int end = pattern[p].equals("#") ? w : w + 1; end <= words.length; end++) {
                if (match(pattern, p + 1, words, end, star)) {
                    if (star.length() == 0 && end > w) {
                        star.append(String.join(" ", java.util.Arrays.copyOfRange(words, w, end)).toLowerCase());
                    }
                    return true;
                }
            }
            return false;
        }
        return w < words.length && pattern[p].equals(words[w]) && match(pattern, p + 1, words, w + 1, star);
    }

    private static String render(Element template, String star) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        for (Node node = template.getFirstChild(); node != null; node = node.getNextSibling()) {
            transformer.transform(new DOMSource(node), new StreamResult(out));
        }
        return out.toString().replace("<star/>", star);
    }
}
