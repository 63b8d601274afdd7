/*
 * Holds a tag operator and its tags for filtering FAQs; both are fixed at construction.
 */
package com.miraro.chatbot.db.filter;

/**
 * A filter of FAQs by tags: the tags and how they combine.
 */
public class FaqTagFilter {
    public enum Operator {AND, OR, NOT, UNDEFINED}

    private final Operator operator;
    private final String[] tags;

    public FaqTagFilter(Operator operator, String[] tags) {
        this.operator = operator;
        // The array is kept as given, not copied.
        this.tags = tags;
    }

    public Operator getOperator() {
        return operator;
    }

    public String[] getTags() {
        return tags;
    }
}
