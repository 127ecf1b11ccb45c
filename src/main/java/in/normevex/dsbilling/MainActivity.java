package in.normevex.dsbilling;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends BridgeActivity {

    // Empty default so the JS bridge never returns null before Firebase answers
    private volatile String fcmToken = "";

    // One-shot guard so the JS interface is only registered once
    private boolean jsInterfaceAdded = false;

    // Bridge exposed to the web page as "DSBillingNative"
    public class DsNativeBridge {
        @JavascriptInterface
        public String getFcmToken() {
            return fcmToken != null ? fcmToken : "";
        }

        @JavascriptInterface
        public void subscribeTopic(String topic) {
            // Blank topics are ignored, and names are trimmed, so " news" and "news" subscribe to
            // the same topic.
            if (topic != null && !topic.trim().isEmpty()) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic.trim());
                } catch (Throwable ignored) {}
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate() so the listener is part of the bridge
        // built there; attaches the JS interface and pushes the token on every page load.
        bridgeBuilder.addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView webView) {
                attachJsInterface(webView);
                injectFcmToken(webView);
            }
        });

        super.onCreate(savedInstanceState);

        // An interface added to a WebView shows only from the next page load on, so it is
        // attached now, before the first page has loaded.
        if (getBridge() != null) {
            attachJsInterface(getBridge().getWebView());
        }

        createNotificationChannel();
        requestNotifyPermission();
        refreshFcmToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pushes the cached token right away; a newly fetched one arrives later through the
        // listener.
        refreshFcmToken();
        if (getBridge() != null) {
            injectFcmToken(getBridge().getWebView());
        }
    }

    // Attach JS bridge, guarded so it only runs once
    private void attachJsInterface(WebView webView) {
        if (webView == null || jsInterfaceAdded) return;
        webView.post(() -> {
            try {
                webView.addJavascriptInterface(new DsNativeBridge(), "DSBillingNative");
                // The flag is set only after a successful add, so a failed attempt is retried on
                // the next page load.
                jsInterfaceAdded = true;
            } catch (Exception e) {
                // Ignored: the interface simply stays unattached
            }
        });
    }

    // Notification channel (Android 8+)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // Android keeps a channel's importance once the channel exists, so re-running this only
        // refreshes the name and description.
        NotificationChannel ch = new NotificationChannel(
                "ds_billing",
                "DS Billing",
                NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("Billing alerts and software notifications");
        ch.enableVibration(true);

        NotificationManager m = getSystemService(NotificationManager.class);
        if (m != null) m.createNotificationChannel(ch);
    }

    // API 33+ requires explicit POST_NOTIFICATIONS grant
    private void requestNotifyPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) return;
        // Setup does not wait for the user's answer; channel and token work carry on either way.
        requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
    }

    // FCM token fetch; failures (e.g. missing Play Services) are silently skipped
    private void refreshFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful() || task.getResult() == null) return;

                        // The bridge methods run on a background thread, so this write goes
                        // through the volatile field. A failed or null result above keeps the
                        // previous token rather than clearing it.
                        fcmToken = task.getResult();

                        try {
                            FirebaseMessaging.getInstance()
                                    .subscribeToTopic("ds_billing_all");
                        } catch (Throwable ignored) {}

                        // If the bridge is live, push the token into JS right now
                        if (getBridge() != null) {
                            injectFcmToken(getBridge().getWebView());
                        }
                    });
        } catch (Throwable ignored) {
            // FCM unavailable: integration silently skipped
        }
    }

    // Inject token into JS context; skips null WebView and empty token
    private void injectFcmToken(WebView webView) {
        if (webView == null || fcmToken == null || fcmToken.isEmpty()) return;
        // Escape backslashes and single quotes before inserting into the JS string
        String safe = fcmToken.replace("\\", "\\\\").replace("'", "\\'");
        // The global is set before the event fires, so a page that starts listening late can still
        // read the token. The try keeps a CustomEvent failure from aborting the script.
        String js =
                "(function(){" +
                "window.DS_FCM_NATIVE_TOKEN='" + safe + "';" +
                "try{window.dispatchEvent(" +
                    "new CustomEvent('ds-fcm-token',{detail:window.DS_FCM_NATIVE_TOKEN})" +
                ");}catch(e){}" +
                "})();";
        // post runs the script on the WebView's thread, whichever thread called this method.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
