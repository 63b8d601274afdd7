package com.cyvalia.data.model.impl.extra;

/**
 * A word of the message text shown in its own colours.
 */
public class SpecialWord extends BaseWord {
}
