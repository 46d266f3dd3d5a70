/*
 * Completion callback with one argument-free method; it carries no result and no error.
 */
package com.lanlador.khudarji.interfaces;

public interface OnProcessDoneListener {

    void onSuccessListener();
}
