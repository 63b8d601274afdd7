/*
 * A single text row for FAQ lists that highlights a search query in its title through
 * CommonUtils.matcherSearchText.
 */
package com.miraro.chatbot.view.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.miraro.chatbot.utils.CommonUtils;

/**
 * One row of a FAQ list: a title with the current search query (text) highlighted.
 */
public class FaqListView extends TextView {
	/** The FAQ search query, "" when none. */
	public static String text = "";

	public FaqListView(Context context, String title, String query) {
		super(context);
		setPadding(32, 28, 32, 28);
		setTextSize(16);
		setTextColor(Color.BLACK);
		// With an empty query the title is shown as it is.
		setText(CommonUtils.isEmpty(query) ? title : CommonUtils.matcherSearchText(title, query));
	}
}
