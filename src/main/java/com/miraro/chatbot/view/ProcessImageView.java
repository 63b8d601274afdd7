/*
 * An ImageView that draws an upload overlay over its picture. A dark band covers the part not yet
 * sent, and the percentage is drawn at the centre.
 */
package com.miraro.chatbot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image being uploaded: the part not yet sent is covered by a dark overlay with the percentage.
 * setProgress(0..100) may be called from any thread; 101 removes the overlay.
 */
public class ProcessImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Volatile because setProgress is written from the upload thread and read in onDraw on the UI
	 * thread.
	 */
	private volatile int progress;

	public ProcessImageView(Context context) {
		this(context, null);
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate, not invalidate, so calls from a background thread are allowed.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any value above 100 draws the image alone.
		if (progress > 100) {
			return;
		}
		paint.setColor(Color.parseColor("#99000000"));
		// The band shrinks from the bottom up. For example, progress 30 on a 240 px view covers
		// 240 × 70 / 100 = 168 px from the top.
		canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
	}
}
