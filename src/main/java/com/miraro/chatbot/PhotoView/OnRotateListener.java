package com.miraro.chatbot.PhotoView;

/**
 * Receives rotation from a multi-touch gesture. The degree is a change since the last report, not
 * an absolute angle.
 */
public interface OnRotateListener {
	
	/**
	 * When frame's rotation by multi-touch is changed, this interface will report degree delta and pivot on the frame.
	 * @param degree : degree delta caused by rotation
	 * @param px : x position of pivot
	 * @param py : y position of pivot
	 */
	public void onRotate(float degree, float px, float py);

}
