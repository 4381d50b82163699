package io.thebackend.questionwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in's example, run under Robolectric: mvn -pl 002_thebackend test -Dtest=HostPlayerExample
 * PlayerActivity is a stand-in for the game engine's player activity, which is not rebuilt here:
 * it does the host's part and no more. The run plays Android's part (starting the page activity)
 * and the page's (calling the bridge), and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostPlayerExample {

    /** Stand-in for the engine's player activity. */
    public static class PlayerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BackendQuestionWebView.mainActivity = this;
            BackendQuestionWebView plugin = BackendQuestionWebView.getInstance();
            plugin.setWebViewLayout(16, 24, 16, 24, 1, 11);
            plugin.openWebView("/", "example-app", "2026-12-16T09:00:00Z", new BackendQuestionWebViewCallback() {
                @Override
                public void onCloseQuestionView() {
                    System.out.println("onCloseQuestionView");
                }

                @Override
                public void onError(String error) {
                    System.out.println("onError: " + error);
                }
            });
        }

        void closeQuestion() {
            BackendQuestionWebView.getInstance().closeWebView();
        }
    }

    @Test
    public void run() throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Intent started = shadowOf(player).getNextStartedActivity();
        BackendQuestionWebViewActivity page =
                Robolectric.buildActivity(BackendQuestionWebViewActivity.class, started).setup().get();
        System.out.println("page: " + shadowOf(page.webView).getLastLoadedUrl());
        System.out.println("GetGameId: " + BackendQuestionWebViewTest.bridge(page.webView, "GetGameId"));
        System.out.println("GetGamerIndate: " + BackendQuestionWebViewTest.bridge(page.webView, "GetGamerIndate"));
        player.closeQuestion();
    }
}
