/*
 * Robolectric tests that start MainActivity and check what it does on launch: the URL it loads,
 * its notification channel, its permission request, the JavaScript bridge it exposes and the push
 * token it hands to the page. Robolectric's WebView never loads anything, so loadPage fires
 * onPageFinished on the activity's own WebViewClient and runs the queued main-thread work. The
 * Firebase stub gives one fixed token for the whole run and only logs topic subscriptions, so
 * subscribedTopics reads those logs back.
 */
package in.normevex.dsbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class MainActivityTest {

    // Robolectric's WebView loads nothing; a finished page reports full progress, as Capacitor expects.
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    /**
     * Runs before each test, so that a WebView package with a version name is already set when the
     * activity starts up.
     */
    @Before
    public void webViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /**
     * The activity must already be set up. Idling the main looper runs whatever onPageFinished
     * posted, such as the token lookup and the script injection, before the caller checks
     * anything.
     */
    private static WebView loadPage(MainActivity activity) {
        WebView webView = activity.getBridge().getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/");
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    private static MainActivity.DsNativeBridge nativeBridge(WebView webView) {
        // The name must match the one MainActivity registers. Any other name gives null here, and
        // the cast then turns a failure into a NullPointerException.
        return (MainActivity.DsNativeBridge) shadowOf(webView).getJavascriptInterface("DSBillingNative");
    }

    private static String token() {
        // The stubbed task is already complete, so getResult returns straight away, and it returns
        // the same value on every call in the run.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private static List<String> subscribedTopics() {
        // The log keeps earlier entries, including the subscription made when the page loads, so
        // callers compare counts rather than expecting an empty list.
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .map(log -> log.msg.replace("subscribed to topic ", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void startLoadsTheAppAndSetsUpNotifications() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("ds_billing").getImportance());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1001 must match the request code MainActivity uses when it asks for the permission.
        assertEquals(1001, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void grantedNotificationPermissionIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // A null result means no permission request was made at all, not just that a different one
        // was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pageLoadAttachesBridgeAndInjectsToken() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first page sees the bridge only if it is attached before that page loads.
        MainActivity.DsNativeBridge bridge = nativeBridge(activity.getBridge().getWebView());
        assertNotNull(bridge);
        WebView webView = loadPage(activity);

        assertEquals(token(), bridge.getFcmToken());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Passing js as the message shows the whole script when the check fails.
        assertTrue(js, js.contains("window.DS_FCM_NATIVE_TOKEN='" + token() + "'"));
        assertTrue(js, js.contains("new CustomEvent('ds-fcm-token'"));
        assertTrue(subscribedTopics().contains("ds_billing_all"));
    }

    @Test
    public void subscribeTopicTrimsAndIgnoresBlank() {
        WebView webView = loadPage(Robolectric.setupActivity(MainActivity.class));
        MainActivity.DsNativeBridge bridge = nativeBridge(webView);
        // This count already includes ds_billing_all from the page load.
        int before = subscribedTopics().size();

        bridge.subscribeTopic(" news ");
        bridge.subscribeTopic("  ");
        bridge.subscribeTopic(null);

        List<String> topics = subscribedTopics();
        // Only the trimmed "news" is added; the blank and null topics log nothing.
        assertEquals(before + 1, topics.size());
        assertEquals("news", topics.get(topics.size() - 1));
    }

    @Test
    public void resumeInjectsTokenAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = loadPage(controller.get());
        // This makes an unrelated script the last evaluated one, so the check below passes only if
        // resume injects the token again.
        webView.evaluateJavascript("other()", null);

        controller.pause().resume();
        // Runs the injection that resume posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(token()));
    }
}
