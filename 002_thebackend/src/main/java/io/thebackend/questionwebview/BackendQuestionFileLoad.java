/*
 * Runs as a short-lived activity that gets storage read and write permission, opens the system
 * content picker for any file type, and hands the pick to the web view activity's pending file
 * chooser callback. onCreate calls checkSelfPermission, which either opens the picker at once or
 * requests the missing permissions. onRequestPermissionsResult then opens the picker or reports a
 * cancel. onActivityResult reaches the web view activity through the BackendQuestionWebView
 * singleton, answers and clears its callbacks, and finishes this activity in its finally block.
 */
package io.thebackend.questionwebview;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BackendQuestionFileLoad  extends Activity {
    private final String LOGTAG = "BACKEND_QUESTION_LOG_3";
    /**
     * onActivityResult handles every result the same way, whatever request code it carries.
     */
    int REQ_CODE_SELECT_IMAGE=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            checkSelfPermission();
        }catch (Exception e){
            Log.e(LOGTAG,"onCreate : "+e.getMessage());
            finish();
        }
    }

    void openView() {
        try{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
        }catch (Exception e){
            Log.e(LOGTAG,"openView : " +e.getMessage());
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BackendQuestionWebViewActivity activity = null;
        try{
            // Read from the singleton, which the web view activity sets in its onCreate. If it is
            // null, the access below throws, the error is logged, and finally still finishes.
            activity = BackendQuestionWebView.getInstance().backendQuestionWebViewActivity;
            // A cancelled or failed pick answers both callbacks with null and clears them, so the
            // page's chooser request ends. The return still runs the finally block.
            if (resultCode != RESULT_OK) {
                if (activity.filePathCallbackLollipop != null) {
                    activity.filePathCallbackLollipop.onReceiveValue(null);
                    activity.filePathCallbackLollipop = null;
                }
                if (activity.filePathCallbackNormal != null) {
                    activity.filePathCallbackNormal.onReceiveValue(null);
                    activity.filePathCallbackNormal = null;
                }
                return;
            }
            // parseResult turns the picker's result intent into the Uri array the WebView callback
            // expects. The callback is cleared after one answer so it cannot be answered twice.
            if (activity.filePathCallbackLollipop != null) {
                activity.filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,data));
                activity.filePathCallbackLollipop = null;
            }
        }catch (Exception e){
           Log.e(LOGTAG,"onActivityResult : " +e.getMessage());
        }finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                try{
                    // Only request code 1 is handled, the code used by checkSelfPermission.
                    // A permission already held before the request is not in this result, so each
                    // starts from what is held now.
                    boolean is_read = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    boolean is_write = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    // grantResults lines up with permissions by index. An empty result, as when
                    // the request is cancelled, leaves the values read above unchanged.
                    for(int i=0;i<permissions.length;i++){
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if(permissions[i].equals(READ_EXTERNAL_STORAGE)){
                                is_read = true;
                            }
                            if(permissions[i].contains(WRITE_EXTERNAL_STORAGE)){
                                is_write = true;
                            }
                        }
                    }
                    // Both permissions must be held; otherwise the page's pending callback is
                    // answered as a cancelled pick and the activity closes without the picker.
                    if(!is_read || !is_write){
                        onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                    }else{
                        openView();
                    }
                }catch (Exception e){
                    Log.e(LOGTAG,"onRequestPermissionsResult : " +e.getMessage());
                    finish();
                }
                break;
            default:
                break;
        }
    }
    public void checkSelfPermission() {
        try{
            // Builds a space-separated list of the missing permissions. With both missing, it
            // holds the two names plus a trailing space; trim removes that space, so split yields
            // a two-entry array.
            String missingPermissions = "";
            if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += READ_EXTERNAL_STORAGE +" ";
            }

            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += WRITE_EXTERNAL_STORAGE + " ";
            }

            if (!TextUtils.isEmpty(missingPermissions)) {
                missingPermissions = missingPermissions.trim();
                // Request code 1 matches the only case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,missingPermissions.split(" "),1);
            } else {
                openView();
            }
        }catch (Exception e){
            Log.e(LOGTAG,"checkSelfPermission : "+e.getMessage());
            finish();
        }

    }
}
