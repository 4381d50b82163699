/*
 * Drives the question-page plug-in under Robolectric: each test opens the page through openWebView
 * and builds the page activity from the intent that call started on the host activity. Helpers
 * reach into the page's view tree, into its JavaScript bridge by reflection over the object
 * registered as "WebView", and into its WebChromeClient file chooser. Host callbacks append
 * "close" or "error" to calls, and chooser callbacks append to answers, so tests assert the exact
 * sequences. mainActivity is a static field, so @Before sets a fresh host activity before each
 * test. The file-picker tests build the loader activities and feed them permission results and
 * picker results by hand.
 */
package io.thebackend.questionwebview;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.DeviceWebViewProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendQuestionWebViewTest {

    /**
     * Base of every page url the tests expect: pages load from the app's assets through the file
     * scheme.
     */
    private static final String PAGES = "file:///android_asset/";

    /**
     * Host callbacks record here in order, so one assert on the whole list checks both which
     * callbacks fired and how often.
     */
    private final List<String> calls = new ArrayList<>();
    private final BackendQuestionWebViewCallback callback = new BackendQuestionWebViewCallback() {
        @Override
        public void onCloseQuestionView() {
            calls.add("close");
        }

        @Override
        public void onError(String error) {
            calls.add("error");
        }
    };
    private final BackendQuestionWebView plugin = BackendQuestionWebView.getInstance();
    /**
     * Each value a chooser callback receives, null included, in arrival order; tests index it by
     * the order in which the choosers were answered.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void startPlayer() {
        // setup() runs create, start and resume, giving a live host activity whose started intents
        // its shadow records.
        BackendQuestionWebView.mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the page as the host does, then starts the activity that openWebView asked for. */
    private BackendQuestionWebViewActivity openPage() {
        plugin.openWebView("/", "app-7", "2026-12-16", callback);
        // The shadow pops the oldest intent the host started, so the page activity is built with
        // the intent that a real start would deliver.
        Intent started = shadowOf(BackendQuestionWebView.mainActivity).getNextStartedActivity();
        return Robolectric.buildActivity(BackendQuestionWebViewActivity.class, started).setup().get();
    }

    /** Calls the page bridge's method as the page's script does. */
    static Object bridge(WebView webView, String name, Object... args) throws Exception {
        // Bridge methods are matched by name only: the first declared method with that name is
        // invoked, overloads are not told apart, and args must fit its parameters or invoke
        // throws.
        Object bridge = shadowOf(webView).getJavascriptInterface("WebView");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static LinearLayout mainLayout(Activity page) {
        // The first child of the content frame is the layout the page set; the tests expect a
        // LinearLayout that holds the bar first and the web area second.
        return (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The close button, in its cell at the bar's right end. */
    private static View closeButton(Activity page) {
        // Bar, then its first cell, then that cell's first child; any change in the tree's shape
        // makes a cast here throw ClassCastException.
        return ((ViewGroup) ((ViewGroup) mainLayout(page).getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /** The page's file input: the chooser callback is kept and the started picker's intent returned. */
    private Intent chooseFile(BackendQuestionWebViewActivity page) {
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // answers::add is the callback, so whatever the page answers later lands in answers. True
        // means the chooser was taken, and the page's next started activity is the loader.
        assertTrue(chrome.onShowFileChooser(page.webView, answers::add, null));
        return shadowOf(page).getNextStartedActivity();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far; the tests call it after bridge calls
        // before they check the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageUnderACloseBarWithTheHostsLayout() throws Exception {
        // Four margins in left, top, right, bottom order, then the weights of the bar and the web
        // area, which share the layout's extra space 1 to 11.
        plugin.setWebViewLayout(10, 20, 30, 40, 1, 11);
        BackendQuestionWebViewActivity page = openPage();

        LinearLayout main = mainLayout(page);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) main.getLayoutParams();
        assertArrayEquals(new int[]{10, 20, 30, 40},
                new int[]{margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin});
        ViewGroup bar = (ViewGroup) main.getChildAt(0);
        ViewGroup web = (ViewGroup) main.getChildAt(1);
        assertTrue(closeButton(page) instanceof Button);
        assertSame(page.webView, web.getChildAt(0));
        // A tolerance of zero works because whole-number weights are held exactly as floats.
        assertEquals(1f, ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 0f);
        assertEquals(11f, ((LinearLayout.LayoutParams) web.getLayoutParams()).weight, 0f);

        assertEquals(PAGES + "BackendQuestionMain.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("WebView"));
        // open throws IOException if the loaded page is not in the assets, which fails the test.
        page.getAssets().open("BackendQuestionMain.html").close();
        // Opening the page must fire neither host callback.
        assertEquals(List.of(), calls);
    }

    @Test
    public void bridgeAnswersTheHostsIdsAndSwitchesPages() throws Exception {
        BackendQuestionWebViewActivity page = openPage();

        // The bridge must return the second and third openWebView arguments unchanged.
        assertEquals("app-7", bridge(page.webView, "GetGameId"));
        assertEquals("2026-12-16", bridge(page.webView, "GetGamerIndate"));
        bridge(page.webView, "ChangeListScene");
        // Without this idle the url check could read the page from before the switch.
        idle();
        assertEquals(PAGES + "BackendQuestionList.html", shadowOf(page.webView).getLastLoadedUrl());
        page.getAssets().open("BackendQuestionList.html").close();
        bridge(page.webView, "ChangeIndexScene");
        idle();
        assertEquals(PAGES + "BackendQuestionMain.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void fileInputOpensThePickerOnlyWhileMaxFileIsZero() throws Exception {
        BackendQuestionWebViewActivity page = openPage();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();

        // A nonzero file count makes the chooser decline with false and start nothing; setting
        // zero turns the chooser back on.
        bridge(page.webView, "setMaxFile", 3);
        assertFalse(chrome.onShowFileChooser(page.webView, answers::add, null));
        assertNull(shadowOf(page).getNextStartedActivity());

        bridge(page.webView, "setMaxFile", 0);
        assertEquals(BackendQuestionFileLoadAPI33.class.getName(), chooseFile(page).getComponent().getClassName());
        // A second input answers the first one's pending callback with null.
        chooseFile(page);
        // A single null entry: the second chooser's callback stays pending, because no loader was
        // ever run for it.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void closeButtonPanelAndHostEachCloseThePage() throws Exception {
        // Three separate pages, each closed a different way: by its close button, by the bridge's
        // ClosePanel, and by the host's closeWebView.
        BackendQuestionWebViewActivity byButton = openPage();
        closeButton(byButton).performClick();
        BackendQuestionWebViewActivity byPanel = openPage();
        bridge(byPanel.webView, "ClosePanel");
        idle();
        BackendQuestionWebViewActivity byHost = openPage();
        plugin.closeWebView();

        for (BackendQuestionWebViewActivity page : List.of(byButton, byPanel, byHost)) {
            assertTrue(page.isFinishing());
            // Each close path must finish the page, clear webView and call onCloseQuestionView
            // exactly once.
            assertNull(page.webView);
        }
        assertEquals(List.of("close", "close", "close"), calls);
    }

    @Test
    public void closingBeforeThePageStartsOrOpeningWithoutAPlayerReachesOnError() {
        openPage();
        // This close ends the started page. The second open is closed before its activity is ever
        // built, and the open with no host activity has nothing to start from, so each of these
        // gives onError.
        plugin.closeWebView();
        plugin.openWebView("/", "app-7", "2026-12-16", callback);
        plugin.closeWebView();
        BackendQuestionWebView.mainActivity = null;
        plugin.openWebView("/", "app-7", "2026-12-16", callback);

        assertEquals(List.of("close", "error", "error"), calls);
    }

    @Test
    public void imagePickerHandsThePickedImageOrNullToThePage() {
        BackendQuestionWebViewActivity page = openPage();
        // Granting READ_MEDIA_IMAGES up front lets the loader open the picker at setup without
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES);
        Uri picked = Uri.parse("content://media/picked/1");

        BackendQuestionFileLoadAPI33 loader =
                Robolectric.buildActivity(BackendQuestionFileLoadAPI33.class, chooseFile(page)).setup().get();
        // The picker is the loader's next for-result start; its action and type make it an
        // image-only document picker.
        Intent picker = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The result carries read and persistable grant flags, as a document picker's result
        // would.
        shadowOf(loader).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertTrue(loader.isFinishing());
        // Only the read access that the picker granted is kept; asking for write too fails on a device.
        UriPermission kept = RuntimeEnvironment.getApplication().getContentResolver().getPersistedUriPermissions().get(0);
        assertTrue(kept.isReadPermission());
        assertFalse(kept.isWritePermission());

        BackendQuestionFileLoadAPI33 cancelled =
                Robolectric.buildActivity(BackendQuestionFileLoadAPI33.class, chooseFile(page)).setup().get();
        // The same picker intent is reused; RESULT_CANCELED with no data must answer the page with
        // null.
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);

        // answers[0] comes from the first loader and answers[1] from the cancelled one, and after
        // both the page holds no pending callback.
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
        assertNull(page.filePathCallbackLollipop);
    }

    @Test
    public void storagePickerHandsItsResultToThePage() throws Exception {
        // Installs the reflective provider so that FileChooserParams.parseResult, used on this
        // path, returns a value in the test.
        DeviceWebViewProvider.install();
        BackendQuestionWebViewActivity page = openPage();
        chooseFile(page);
        // Read already held: only write is asked for, and granting it opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Built without an intent; this loader asks only for the storage permission not yet held.
        BackendQuestionFileLoad asking = Robolectric.buildActivity(BackendQuestionFileLoad.class).setup().get();
        String[] write = {WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(write, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with WRITE granted must start the GET_CONTENT picker without a further
        // request.
        asking.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(asking).getNextStartedActivityForResult().intent.getAction());
        // With both storage permissions now held, the next loader opens its picker at setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://downloads/picked/2");

        BackendQuestionFileLoad loader = Robolectric.buildActivity(BackendQuestionFileLoad.class).setup().get();
        Intent picker = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        // Through the installed provider, RESULT_OK with a data uri parses to a one-element array.
        shadowOf(loader).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(loader.isFinishing());
        // The first loader never received a result, so answers holds only this one.
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    @Test
    public void refusedPermissionAnswersThePageWithNullWithoutAPicker() {
        BackendQuestionWebViewActivity page = openPage();
        BackendQuestionFileLoadAPI33 images =
                Robolectric.buildActivity(BackendQuestionFileLoadAPI33.class, chooseFile(page)).setup().get();
        // With nothing granted, the image loader asks for READ_MEDIA_IMAGES.
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES}, shadowOf(images).getLastRequestedPermission().requestedPermissions);
        images.onRequestPermissionsResult(1, new String[]{READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(page.filePathCallbackLollipop);

        chooseFile(page);
        BackendQuestionFileLoad files = Robolectric.buildActivity(BackendQuestionFileLoad.class).setup().get();
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(files).getLastRequestedPermission().requestedPermissions);
        // One denial among the two storage permissions is enough to answer the page with null.
        files.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList(null, null), answers);

        for (Activity loader : List.of(images, files)) {
            assertTrue(loader.isFinishing());
            ShadowActivity.IntentForResult started;
            // Drains every for-result start that each loader made.
            while ((started = shadowOf(loader).getNextStartedActivityForResult()) != null) {
                // Only the pickers' intents carry a type; the others are the page's starts and the requests.
                assertNull(started.intent.getType());
            }
        }
    }
}
