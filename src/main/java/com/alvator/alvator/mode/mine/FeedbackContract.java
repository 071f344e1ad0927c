/*
 * Pairs a presenter whose one action, openFeedback, opens the feedback screen with a view type
 * bound to it.
 */
package com.alvator.alvator.mode.mine;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class FeedbackContract {
    public interface FeedbackPresenter extends BaseContract {
        void openFeedback();
    }

    public interface FeedbackView extends BaseView<FeedbackPresenter> {

    }
}
