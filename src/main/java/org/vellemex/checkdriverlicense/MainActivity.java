/*
 * Runs a WebView app that loads one of two web pages for a 5-digit MID and passes NFC tag UIDs
 * into that page. onCreate sets up the WebView hidden and opens the MID/mode dialog. The start
 * button calls loadUrl and hides the WebView again. onPageFinished then either reopens the dialog
 * with an error or shows the page. Between onResume and onPause, NFC reader mode turns each NFC-A
 * tag ID into a hex string and hands it to the page's receiveUIDFromAndroid function on the UI
 * thread.
 */
package org.vellemex.checkdriverlicense;

import android.app.AlertDialog;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntentHelper pendingIntentHelper;
    private WebView webView;
    /**
     * Holds the base URL from the last loadUrl call, without its query string.
     */
    private String currentUrl = null;
    private String currentMid = null;
    private static final String URL_FUEHRERSCHEIN = "https://tracking.example/driverLicense/Read";
    private static final String URL_WECHSELKENNZEICHEN = "https://tracking.example/wechselkennzeichen/wechselkennzeichen";
    private boolean allowSwitching = false; // nachtraeglich Urls aenderbar machen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview);
        // Stays hidden until onPageFinished sees no midinvalid error, so a rejected MID never
        // shows its page behind the reopened dialog.
        webView.setVisibility(View.GONE); // zunächst ausblenden

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the ts parameter from loadUrl, this makes every start fetch the page
        // fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Uri u = Uri.parse(url);
                // getQueryParameter gives null when the query has no error key; the equals check
                // is then false and the page is shown. A finished URL such as ...?error=midinvalid
                // reopens the dialog instead.
                String errorVal = u.getQueryParameter("error");
                if ("midinvalid".equals(errorVal)) {
                    showAppModeDialog("MID ungültig. Bitte versuchen Sie es erneut");
                } else {
                    webView.setVisibility(View.VISIBLE); // erst jetzt sichtbar machen
                }
            }
        });

        // The page's JavaScript can call WebAppInterface methods through the global name Android.
        webView.addJavascriptInterface(new WebAppInterface(this, webView), "Android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("KLH WebViewConsole", consoleMessage.message() +
                        " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the console message as handled after it has been logged.
                return true;
            }
        });

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntentHelper = new PendingIntentHelper(this);

        // The WebView has no URL until the dialog's start button calls loadUrl, so the dialog must
        // come first.
        showAppModeDialog(null);
    }

    // MID und App-Modus in einem Dialog
    private void showAppModeDialog(String midErrorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_url_selection, null);
        builder.setView(dialogView);
        // Back and outside taps do not close the dialog, so the start button is the only way out.
        builder.setCancelable(false);

        EditText midInput = dialogView.findViewById(R.id.editMid);
        RadioGroup modeGroup = dialogView.findViewById(R.id.radioGroupMode);
        Button startButton = dialogView.findViewById(R.id.buttonStart);
        startButton.setEnabled(false); // Button deaktiviert bis 5 Ziffern

        AlertDialog dialog = builder.create();

        // TextWatcher prüft, ob exakt 5 Ziffern eingegeben wurden
        midInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches needs the whole text to be five digits. "12345" enables the button;
                // "1234", "123456" or "12a45" disable it and set the error. Empty text disables it
                // without an error.
                boolean valid = s.toString().matches("\\d{5}");
                startButton.setEnabled(valid);
                if (!valid && s.length() > 0) {
                    midInput.setError("Genau 5 Ziffern");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        startButton.setOnClickListener(v -> {
            String mid = midInput.getText().toString();
            int selectedId = modeGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.radioFahrer) {
                loadUrl(URL_FUEHRERSCHEIN, mid);
            } else if (selectedId == R.id.radioWkz) {
                loadUrl(URL_WECHSELKENNZEICHEN, mid);
            }
            dialog.dismiss();
            // Hides any earlier page while the new one loads; onPageFinished makes it visible
            // again.
            webView.setVisibility(View.GONE);
        });

        dialog.show();

        // Fehlermeldung im Feld anzeigen, falls vorhanden
        if (midErrorMsg != null) {
            // Posting to the main looper defers setting the error until the current main-thread
            // work, including show(), has finished.
            new Handler(Looper.getMainLooper()).post(() -> {
                midInput.setError(midErrorMsg);
                midInput.requestFocus();
            });
        }
    }

    private void loadUrl(String url, String mid) {
        currentUrl = url;
        // The millisecond timestamp gives each load its own URL, e.g.
        // ...Read?mid=12345&ts=<millis>. The MID goes in unencoded; the dialog's check lets only
        // digits through.
        String ts = String.valueOf(System.currentTimeMillis());
        webView.loadUrl(url + "?mid=" + mid + "&ts=" + ts);
    }

    // Menüleiste (falls benötigt)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, and allowSwitching starts out false.
        if (allowSwitching) {
            getMenuInflater().inflate(R.menu.menu_urls, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nfcAdapter != null) {
            Log.d("KLH ", "start nfc");
            // Reader mode is on only while the activity is resumed. Tags arrive on a thread other
            // than the UI thread, so the WebView call is wrapped in runOnUiThread.
            nfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    Log.d("KLH ", "onTagDiscovered");
                    String serialNumber = getSerialNumberFromTag(tag);
                    runOnUiThread(() -> {
                        // The UID is placed inside single quotes in the script, and the page must
                        // define receiveUIDFromAndroid. The hex string holds no quote characters.
                        webView.evaluateJavascript("receiveUIDFromAndroid('" + serialNumber + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("KLH ", "Antwort " + value);
                            }
                        });
                    });
                }
            }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        } else {
            Log.d("KLH ", "nfc null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Pairs with enableReaderMode in onResume, so tags are not delivered while the
            // activity is paused.
            nfcAdapter.disableReaderMode(this);
        }
    }

    private String getSerialNumberFromTag(Tag tag) {
        Log.d("KLH ", "getSerialNumberFromTag");
        byte[] id = tag.getId();
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            // %02X gives two uppercase hex digits per byte, with negative bytes read as unsigned.
            // For example, an ID of {0x04, (byte) 0xA1} becomes "04A1".
            sb.append(String.format("%02X", b));
        }
        Log.d("KLH ", "sb " + sb.toString());
        return sb.toString();
    }
}
