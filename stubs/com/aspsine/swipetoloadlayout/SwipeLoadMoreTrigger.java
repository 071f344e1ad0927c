/*
 * Stand-in for SwipeToLoadLayout's SwipeLoadMoreTrigger: a footer view told when loading more
 * starts.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
