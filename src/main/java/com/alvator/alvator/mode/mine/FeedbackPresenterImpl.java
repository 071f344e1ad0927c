/*
 * Presenter whose openFeedback starts the Feedback activity from the context given at
 * construction; the view it receives is only stored, not called.
 */
package com.alvator.alvator.mode.mine;

import android.content.Context;
import android.content.Intent;

public class FeedbackPresenterImpl implements FeedbackContract.FeedbackPresenter {

    private FeedbackContract.FeedbackView view;
    private Context context;
    public FeedbackPresenterImpl(FeedbackContract.FeedbackView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void openFeedback() {
        Intent intent = new Intent(context, Feedback.class);
        context.startActivity(intent);
    }
}
