/*
 * Does the same job as BackendQuestionFileLoad for newer Android: it asks only for
 * READ_MEDIA_IMAGES and opens the document picker limited to images. onCreate calls
 * checkSelfPermission, which opens the picker or requests the permission. The permission result
 * either opens the picker or reports a cancel through onActivityResult. A successful pick passes a
 * single Uri to the web view activity's Lollipop callback and keeps persistable access to it.
 * Every path through onActivityResult finishes the activity.
 */
package io.thebackend.questionwebview;

import static android.Manifest.permission.READ_MEDIA_IMAGES;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BackendQuestionFileLoadAPI33  extends Activity {
    private final String LOGTAG = "BACKEND_QUESTION_LOG_4";
    int REQ_CODE_SELECT_IMAGE=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            checkSelfPermission();
        }catch (Exception e){
            Log.e(LOGTAG,"onCreate : "+e.getMessage());
        }
    }

    void openView() {
        try{
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);

        }catch (Exception e){
            Log.e(LOGTAG,"openView : " +e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BackendQuestionWebViewActivity activity = null;
        try{
            activity = BackendQuestionWebView.getInstance().backendQuestionWebViewActivity;
            // Any non-OK result answers both pending callbacks with null and clears them. The
            // return still passes through finally, which finishes the activity.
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
            if (activity.filePathCallbackLollipop != null) {
                // Only one Uri is taken, so the page gets a one-element array.
                Uri uri = data.getData();
                // Keeps the access that the picker granted (read, and write only where the
                // provider allows it) after this activity finishes.
                getContentResolver().takePersistableUriPermission(
                        uri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                activity.filePathCallbackLollipop.onReceiveValue(new Uri[]{uri});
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
                    boolean is_read = false;
                    // Stops at the first granted READ_MEDIA_IMAGES entry. An empty result, as on a
                    // cancelled request, leaves is_read false, so the pick is reported as
                    // cancelled.
                    for(int i=0;i<permissions.length;i++){
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if(permissions[i].equals(READ_MEDIA_IMAGES)){
                                is_read = true;
                                break;
                            }
                        }
                    }
                    if(!is_read){
                        // Answers the page's pending callback as a cancelled pick, then finishes.
                        onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                    }else{
                        openView();
                    }
                }catch (Exception e){
                    Log.e(LOGTAG,"onRequestPermissionsResult : " +e.getMessage());
                }
                break;
            default:
                break;
        }
    }
    public void checkSelfPermission() {
        try{
            // When the permission is already granted, the picker opens with no prompt. Otherwise
            // request code 1 ties the prompt to the case handled above.
            if (ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{READ_MEDIA_IMAGES},1);
            } else {
                openView();
            }
        }catch (Exception e){
            Log.e(LOGTAG,"checkSelfPermission : "+e.getMessage());

        }

    }
}
