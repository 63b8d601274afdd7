/*
 * Base for chat rows whose views come from a layout resource found by name through ResUtils.
 * Subclasses fill in the two hooks, which run in a fixed order, init before process.
 */
package com.miraro.chatbot.view.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.utils.ResUtils;

/**
 * A chat row built from a named layout. init() finds and wires the views and process() shows the
 * message; both run once, when the row is first attached, after the subclass is fully built.
 */
public abstract class AbstractMsgView extends LinearLayout {
	protected Context context;
	protected ChatMsg msg;
	protected View layout;
	private boolean processed;

	public AbstractMsgView(Context context, ChatMsg msg, String layoutName) {
		super(context);
		this.context = context;
		this.msg = msg;
		// Inflated into this view, so the returned layout is this LinearLayout itself.
		layout = LayoutInflater.from(context).inflate(ResUtils.getId(context, "layout", layoutName), this, true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag keeps detach and reattach from finding and wiring the views again. Deferring to
		// attach means subclass field initializers have already run, which a call from this
		// constructor would not see.
		if (!processed) {
			processed = true;
			init();
			process();
		}
	}

	protected abstract void init();

	protected abstract void process();
}
