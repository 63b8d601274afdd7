/*
 * Adapts a list of FAQ items, sections or FAQs, into FaqListView rows. Each row's tap asks the
 * FAQActivity held by ChatServiceActivity to open the next level.
 */
package com.miraro.chatbot.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.db.model.AbstractFaq;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.view.view.FaqListView;

import java.util.List;

/**
 * Rows of sections, sub-sections or FAQs. A tap opens the next level in the FAQ browser: a parent
 * section's sub-sections, a section's FAQs, or the FAQ itself.
 */
public class FaqListNewAdapter extends BaseAdapter {
	private final Context context;
	private final List<? extends AbstractFaq> list;

	public FaqListNewAdapter(Context context, List<? extends AbstractFaq> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AbstractFaq item = list.get(position);
		// Only FAQ rows get the current search query highlighted. Section rows always show the
		// plain title.
		View row = new FaqListView(context, item.getTitle(), item instanceof Faq ? FaqListView.text : "");
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while no FAQ activity is registered.
				FAQActivity faqActivity = ChatServiceActivity.getFaqActivity();
				if (faqActivity == null) {
					return;
				}
				// The order matters: a Faq is checked first, then a parent section. Any other item
				// is cast to Section, so this adapter expects every non-Faq item to be a Section.
				if (item instanceof Faq) {
					faqActivity.showFaq(((Faq) item).getPublishId());
				} else if (item.getIsParentSection()) {
					faqActivity.showSubSectionList(item.getSectionId());
				} else {
					faqActivity.showFaqList((Section) item);
				}
			}
		});
		return row;
	}
}
