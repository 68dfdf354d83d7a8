package com.velrelin.android.basic.feedback;

/** Stand-in for the feedback SERVICE's submit listener. */
public interface MFFeedbackSubmitListener {

	void onSubmitSucceeded(MFFeedback submitted);

	void onSubmitFailed();
}
