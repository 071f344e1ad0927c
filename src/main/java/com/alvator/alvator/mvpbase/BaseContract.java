/*
 * Empty interface: it declares no constants or methods.
 */
package com.alvator.alvator.mvpbase;

public interface BaseContract {
}
