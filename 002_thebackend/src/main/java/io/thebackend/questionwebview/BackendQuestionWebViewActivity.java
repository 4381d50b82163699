/*
 * Shows the question page in a full-screen WebView under a black close bar, using the layout, page
 * path and ids stored in the BackendQuestionWebView singleton. It registers itself there so other
 * code can close it or feed file picks back. Page JavaScript reaches it through the AndroidBridge
 * object named WebView, which can close the view, open the gallery, read the ids, switch pages,
 * and set whether file choosers are handled. On a file request, onShowFileChooser stores the
 * WebView callback and starts a file load activity, which answers and clears that callback.
 */
package io.thebackend.questionwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class BackendQuestionWebViewActivity  extends Activity{
    private final String LOGTAG = "BACKEND_QUESTION_LOG_2";

    /**
     * Pending file chooser callbacks are stored here, then answered and cleared by the file load
     * activities. onShowFileChooser answers any earlier Lollipop callback before replacing it.
     */
    public ValueCallback<Uri> filePathCallbackNormal;
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    private WebSettings mWebSettings; //웹뷰세팅
    public WebView webView; //웹뷰선언
    /**
     * Created with the activity on the main thread, so work posted from the bridge runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(); //UI 제어를 위한 핸들

    private final String webURLIndex = "BackendQuestionMain.html"; //웹페이지 주소
    private final String webURLList = "BackendQuestionList.html"; //웹페이지 주소

    private LinearLayout mainLayout,  webLayout, buttonLayout;

    /**
     * Only 0 or 1 are ever stored, through setMaxFile. A value of 0 means this activity handles
     * file choosers.
     */
    private int imageMaxCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try{
            // Registered before the views are built, so closeWebView and the file load activities
            // can reach this instance.
            BackendQuestionWebView.getInstance().backendQuestionWebViewActivity = this;

            //create main layout
            mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The margins go on layoutParams, which addContentView applies at the end, replacing
            // the params set on mainLayout just below.
            Rect margin = BackendQuestionWebView.getInstance().webViewMarginRect;
            layoutParams.setMargins(margin.left,margin.top,margin.right,margin.bottom);
            mainLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
            );

            // The bar is added before the web layout, so it sits on top. With zero heights and
            // weights of 1 and 11 on a 1200-pixel layout, the bar gets 100 pixels and the page
            // 1100.
            setButtonLayout(BackendQuestionWebView.getInstance().buttonWeight);

            setWebViewLayout(BackendQuestionWebView.getInstance().questionViewWeight);

            mainLayout.addView(buttonLayout);
            mainLayout.addView(webLayout);

            addContentView(mainLayout, layoutParams);

        }catch (Exception e){
            Log.e(LOGTAG,"onCreate : "+e.getMessage());
            BackendQuestionWebView.getInstance().unityCallback.onError(e.getMessage());
            e.printStackTrace();
            finish();
        }
    }
    private void setButtonLayout(float buttonWeight){
        buttonLayout = new LinearLayout(this);
        buttonLayout.setBackgroundColor(Color.BLACK);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        buttonWeight)
        );
        LinearLayout closeButtonCell = new LinearLayout(this);
        Button closeButton = new Button(this);
        // Posted so it runs after layout, when getHeight returns the bar's measured height. For
        // example, a 120-pixel bar gives a 120-wide cell and a 60 by 60 button.
        buttonLayout.post(new Runnable() {
            @Override
            public void run() {
                int barHeight = buttonLayout.getHeight();
                buttonLayout.setGravity(Gravity.RIGHT);
                closeButtonCell.setLayoutParams(new LinearLayout.LayoutParams(
                        barHeight,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                closeButtonCell.setGravity(Gravity.CENTER);
                int size = (int) (barHeight * 0.5);
                closeButton.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                size,
                                size)
                );

            }
        });

        buttonLayout.addView(closeButtonCell);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The drawable replaces the transparent color set just before it.
        closeButton.setBackgroundResource(R.drawable.x_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });

        closeButtonCell.addView(closeButton);
    }
    private void setWebViewLayout(float questionViewWeight){
        try{
            webLayout = new LinearLayout(this);
            webLayout.setOrientation(LinearLayout.VERTICAL);
            webLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            questionViewWeight)
            );

            webView = new WebView(this);
            webView.setWebChromeClient(new  WebChromeClient(){
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("ConsoleLog",consoleMessage.message()+ "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
                    return super.onConsoleMessage(consoleMessage);
                }
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // When imageMaxCount is 0, an earlier unanswered callback is answered with
                    // null first, and the new one is stored for the file load activity. Returning
                    // true tells WebView the chooser is handled. Otherwise false leaves the
                    // request unhandled, and the callback is not kept.
                    if(imageMaxCount == 0){
                        if (filePathCallbackLollipop != null) {
                            filePathCallbackLollipop.onReceiveValue(null);
                            filePathCallbackLollipop = null;
                        }

                        filePathCallbackLollipop = filePathCallback;
                        openGallery();
                        return true;
                    }

                    return false;

                }
            });

            mWebSettings = webView.getSettings();
            // LOAD_NO_CACHE makes each load skip cached copies of the pages.
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebSettings.setJavaScriptEnabled(true); //Web Page에서 Javascript 허용
            mWebSettings.setAllowFileAccess(true); //Android assets 파일에 접근 허용

            mWebSettings.setAllowFileAccessFromFileURLs(true); //javascript file:/// 허용
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);

            webView.addJavascriptInterface(new AndroidBridge(), "WebView"); //웹페이지 javascript함수 안드로이드 메소드

            webView.loadUrl(BackendQuestionWebView.getInstance().filePath+webURLIndex);

            webLayout.addView(webView);
        }catch (Exception e){
            Log.e(LOGTAG,"onCreate : "+e.getMessage());
            BackendQuestionWebView.getInstance().unityCallback.onError(e.getMessage());
            finish();
        }
    }

    public void closeWebView(){
        try{
            // The null check makes a repeated call skip the view teardown, but the close callback
            // and finish still run every time.
            if(webLayout!=null) {
                webLayout.removeAllViews();
                webLayout.setVisibility(View.GONE);
                webLayout = null;
                webView = null;
            }

            // If the callback throws, the error is only logged, and finally still finishes the
            // activity.
            BackendQuestionWebView.getInstance().unityCallback.onCloseQuestionView();
        }catch (Exception e){
            Log.e(LOGTAG,"closeWebView : "+e.getMessage());
        }finally {
            finish();
        }
    }

    public void openGallery() {
        // TIRAMISU is API 33, where media permissions replace the storage ones. Older versions use
        // the storage permission loader.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            startActivity(new Intent(this, BackendQuestionFileLoadAPI33.class));
        }else{
            startActivity(new Intent(this, BackendQuestionFileLoad.class));
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread. Methods that touch
     * views therefore post to handler or webView, while the getters only read strings and return
     * directly.
     */
    private class AndroidBridge
    {
        @JavascriptInterface
        public void ClosePanel(){
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    closeWebView();
                }
            });
        }
        @JavascriptInterface
        public void OpenGallery(){
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    openGallery();
                }
            });
        }
        @JavascriptInterface
        public String GetGameId(){
            return BackendQuestionWebView.getInstance().clientAppId;
        }
        @JavascriptInterface
        public String GetGamerIndate(){
            return BackendQuestionWebView.getInstance().gamerInDate;
        }
        @JavascriptInterface
        public void setMaxFile(int max){
            if(max==0){
                imageMaxCount = 0;
            }else {
                imageMaxCount = 1;
            }

        }
        @JavascriptInterface
        public void ChangeIndexScene(){
            // loadUrl must run on the UI thread, hence the post. The page name is appended to the
            // shared asset path.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(BackendQuestionWebView.getInstance().filePath+webURLIndex);
                }
            });
        }
        @JavascriptInterface
        public void ChangeListScene(){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(BackendQuestionWebView.getInstance().filePath+webURLList);
                }
            });
        }
    }

}
