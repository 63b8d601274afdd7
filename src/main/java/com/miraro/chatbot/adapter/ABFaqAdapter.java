/*
 * Supplies FAQ rows to a list, each drawn with the current input text so that text can be
 * highlighted.
 */
package com.miraro.chatbot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.view.view.FaqListView;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ titles suggested under the chat input while typing, with the typed text highlighted. The
 * chat screen handles a tap on a row.
 */
public class ABFaqAdapter extends BaseAdapter {
	/** The text typed in the chat input. */
	public static String faqInputText = "";
	private final Context context;
	private List<Faq> faqs = new ArrayList<>();

	public ABFaqAdapter(Context context) {
		this.context = context;
	}

	public void refreshListData(List<Faq> faqs) {
		// The list is held as given, not copied, and the rows redraw at once.
		this.faqs = faqs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return faqs.size();
	}

	@Override
	public Object getItem(int position) {
		return faqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call builds a new row, so each redraw picks up the current faqInputText; set it
		// before refreshListData.
		return new FaqListView(context, faqs.get(position).getTitle(), faqInputText);
	}
}
