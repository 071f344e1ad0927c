/*
 * Stand-in for SwipeToLoadLayout's SwipeTrigger: the stages of a swipe that a header or footer
 * view is told about. In onMove, y is the content's offset (positive while the header is pulled
 * down, negative while the footer is pulled up) and isComplete is true once loading has finished.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
