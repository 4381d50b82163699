package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's WebView provider, which Robolectric does not have. It serves only the
 * provider call that the plug-in makes, WebChromeClient.FileChooserParams.parseResult: the picked
 * data uri as a one-element array, or null on cancel or when the result holds no uri.
 */
public final class DeviceWebViewProvider {

    private DeviceWebViewProvider() {
    }

    public static void install() throws ReflectiveOperationException {
        Object statics = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult")
                        ? parseFileChooserResult((int) args[0], (Intent) args[1]) : null);
        Object provider = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }

    private static Uri[] parseFileChooserResult(int resultCode, Intent data) {
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        return uri == null ? null : new Uri[]{uri};
    }
}
