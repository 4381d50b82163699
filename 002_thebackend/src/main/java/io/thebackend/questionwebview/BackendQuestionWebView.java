/*
 * Holds, in one shared instance, the settings and callback that the web view activity reads when
 * it starts, and starts that activity from the static mainActivity. Callers set the layout, then
 * call openWebView, which stores the page path, ids and callback before launching. closeWebView
 * forwards to the live web view activity recorded here.
 */
package io.thebackend.questionwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

public class BackendQuestionWebView extends Activity
{
    private final String LOGTAG = "BACKEND_QUESTION_LOG_1";

    /**
     * Must be set before openWebView, because it is the context that starts the web view activity.
     */
    public static Activity mainActivity;
    private static final BackendQuestionWebView ourInstance = new BackendQuestionWebView();

    public BackendQuestionWebViewCallback unityCallback;
    public String clientAppId = "";
    public String gamerInDate = "";
    public String filePath ="";
    public Rect webViewMarginRect = new Rect(0,0,0,0);
    /**
     * The two weights split the view's height, 1 to 11 by default, so the close bar gets one
     * twelfth. These values are read in the web view activity's onCreate.
     */
    public int buttonWeight = 1;
    public int questionViewWeight = 11;
    public BackendQuestionWebViewActivity backendQuestionWebViewActivity;

    public static BackendQuestionWebView getInstance()
    {
        return ourInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void setWebViewLayout(int left, int top, int right, int bottom, int buttonWeight, int questionViewWeight){
        webViewMarginRect = new Rect(left,top,right,bottom);
        this.buttonWeight = buttonWeight;
        this.questionViewWeight = questionViewWeight;
    }

    public void openWebView(String file_path, String clientAppId,String gamerInDate, BackendQuestionWebViewCallback unity) {
        try {
            filePath = "file:///android_asset"+file_path;
            this.clientAppId = clientAppId;
            this.gamerInDate = gamerInDate;
            unityCallback = unity;
            backendQuestionWebViewActivity = null;

            Intent intent = new Intent(BackendQuestionWebView.mainActivity, BackendQuestionWebViewActivity.class);
            BackendQuestionWebView.mainActivity.startActivity(intent);
        }catch (Exception e) {
            Log.e(LOGTAG,"openWebView : "+e.getMessage());
            unityCallback.onError(e.getMessage());
        }

    }
    public void closeWebView(){
        try{
            // Null from openWebView until the new web view activity's onCreate has run; the
            // resulting exception is reported through onError.
            backendQuestionWebViewActivity.closeWebView();
        }catch (Exception e){
            Log.e(LOGTAG,"closeWebView : "+e.getMessage());
            unityCallback.onError(e.getMessage());
        }

    }

}
