/*
 * The title line of a special message, styled like any other word.
 */
package com.cyvalia.data.model.impl.extra;

public class TitleInfo extends BaseWord {
}
