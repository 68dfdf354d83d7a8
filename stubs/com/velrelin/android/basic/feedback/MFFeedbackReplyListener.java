package com.velrelin.android.basic.feedback;

import java.util.List;

/** Stand-in for the feedback SERVICE's reply listener. */
public interface MFFeedbackReplyListener {

	void onDetectedNothing();

	void onDetectedNewReplies(List<MFFeedback> replies);
}
