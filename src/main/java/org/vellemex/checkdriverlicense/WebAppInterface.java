package org.vellemex.checkdriverlicense;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Interface between the Android application and JavaScript in the WebView.
 */
public class WebAppInterface {

    private Context mContext;
    private WebView mWebView;

    /**
     * Creates a new WebAppInterface instance.
     *
     * @param context The context of the Android application.
     * @param webView The WebView to which the interface is bound.
     */
    WebAppInterface(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Called from JavaScript; passes the UID on to receiveUIDFromAndroid in the page.
     *
     * @param uid The UID in string format.
     */
    @JavascriptInterface
    public void sendUIDToJS(String uid) {
        // Methods marked @JavascriptInterface are called on a WebView background thread, not the
        // UI thread.
        Log.d("KLH", "Received UID: " + uid);
        // Execute JavaScript in the WebView, on the UI thread that owns it
        String jsCode = "javascript:receiveUIDFromAndroid('" + uid + "');";
        mWebView.post(() -> mWebView.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d("KLH ", "Antwort " + s);
            }
        }));
    }
}
