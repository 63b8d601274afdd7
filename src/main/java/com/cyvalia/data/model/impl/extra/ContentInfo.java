/*
 * Adds to the base styling the words that fill placeholders and the words drawn in their own
 * colours. Either list is null when appExtra lacks it.
 */
package com.cyvalia.data.model.impl.extra;

import java.util.List;

/**
 * How a special message's text is shown; the text itself is the message's content.
 */
public class ContentInfo extends BaseWord {

    private List<ReplaceWord> replaceWords;
    private List<SpecialWord> specialWords;

    public List<ReplaceWord> getReplaceWords() {
        return replaceWords;
    }

    public List<SpecialWord> getSpecialWords() {
        return specialWords;
    }
}
