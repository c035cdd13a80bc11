/*
 * A single-method callback that is passed a new home URL string.
 */
package com.telvimex.home_mobile.Handler;

public interface IHomeUrlChangeListener {
    void onHomeUrlChanged(String newUrl);
}
