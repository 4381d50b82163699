/*
 * Lets the host learn when the question view closes or fails.
 */
package io.thebackend.questionwebview;

public interface BackendQuestionWebViewCallback {
    public void onCloseQuestionView();
    public void onError(String error);

}
