package com.alvator.alvator.mvpbase;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base of every fragment: a support fragment with a lifecycle that requests can bind to.
 */
public class BaseFragment extends RxFragment {
}
