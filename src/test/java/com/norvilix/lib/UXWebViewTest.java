/*
 * Tests the UXWebView plugin, which lays a WebView over the game's activity and reports to the
 * game through UnityPlayer.UnitySendMessage, logged under the tag Unity. Setup clears the plugin's
 * static layout, launches UnityAndroidManager and initialises the plugin for the game object
 * WebViewObject. It then finds the WebView inside the last view added to the content frame. The
 * tests call the plugin's WebViewClient and WebChromeClient callbacks by hand. They read the
 * effects from the shadow WebView, dialogs, toasts and the Unity log.
 */
package com.norvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UXWebViewTest {
    private UnityAndroidManager activity;
    private UXWebView plugin;
    private WebView webView;

    @Before
    public void initOverTheGame() throws Exception {
        // the container is kept for the life of the game's process: each test starts as a new process does
        Field layout = UXWebView.class.getDeclaredField("layout");
        // The field is private static, so access is opened and null is passed as the instance.
        layout.setAccessible(true);
        layout.set(null, null);

        activity = UnityAndroidManagerTest.launch(null).get();
        plugin = new UXWebView();
        plugin.Init("WebViewObject", true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The plugin's FrameLayout is the newest child of android.R.id.content, and the WebView is
        // its first child.
        webView = (WebView) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // Cleared so that index 0 in the log below is the first message the test itself causes.
        ShadowLog.clear();
    }

    @Test
    public void loadsShowsAndRemovesTheWebView() {
        assertTrue(plugin.IsInitialized());
        // The WebView stays hidden until a page finishes loading.
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        plugin.LoadURL("https://example.com/");
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        plugin.EvaluateJS("ready()");
        // EvaluateJS runs the script by loading it as a javascript: URL.
        assertEquals("javascript:ready()", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://example.com/", null);
        // onPageStarted shows a spinner; onPageFinished dismisses that same dialog and makes the
        // WebView visible.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(webView, "https://example.com/");
        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // a page's alert goes on and its confirm is declined, as no dialog asks the player
        List<Boolean> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // onJsAlert returns true, handling the alert itself, and confirms the JsResult, so the
        // recorded answer is true.
        assertTrue(chrome.onJsAlert(webView, "https://example.com/", "hi", new JsResult(result -> answers.add(result.getResult()))));
        assertEquals(Collections.singletonList(true), answers);
        JsResult confirm = new JsResult(result -> answers.add(result.getResult()));
        assertTrue(chrome.onJsConfirm(webView, "https://example.com/", "sure?", confirm));
        // The confirm is cancelled rather than confirmed, which the page sees as a declined
        // confirm.
        assertTrue(shadowOf(confirm).wasCancelled());

        // A failed load, here error -2 for a host lookup, shows the retry message as a toast.
        client.onReceivedError(webView, -2, "host lookup", "https://example.com/");
        assertEquals(SystemProperty._retry_message, ShadowToast.getTextOfLatestToast());

        plugin.SetMargins(10, 20, 30, 40);
        // Margins are given as left, top, right, bottom: the second value, 20, becomes topMargin.
        assertEquals(20, ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin);
        plugin.SetVisibility(false);
        assertEquals(View.GONE, webView.getVisibility());

        // A global layout pass makes the plugin report keyboard visibility to WebViewObject; it is
        // false because no keyboard is up.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("WebViewObject.SetKeyboardVisible: false", ShadowLog.getLogsForTag("Unity").get(0).msg);

        plugin.Destroy();
        assertFalse(plugin.IsInitialized());
        // Destroy detaches the WebView; the late onPageFinished after it must not throw.
        assertNull(webView.getParent());
        client.onPageFinished(webView, "https://example.com/");
    }

    @Test
    public void unityLinksAndJavaScriptCallReachTheGameOtherSchemesOpenAnApp() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A unity: URL is consumed, and its remainder reaches CallFromJS, as does the argument of
        // the JavaScript interface's call().
        assertTrue(client.shouldOverrideUrlLoading(webView, "unity:from-link"));
        ((WebViewPluginInterface) shadowOf(webView).getJavascriptInterface("Unity")).call("from-js");
        assertEquals("WebViewObject.CallFromJS: from-link", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("WebViewObject.CallFromJS: from-js", ShadowLog.getLogsForTag("Unity").get(1).msg);

        // Any other scheme is opened as an ACTION_VIEW intent for the whole URL, and loading still
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example", view.getDataString());

        // With checkActivities(true), starting an unresolvable intent throws, yet loading still
        // returns true, so that failure is caught inside.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "nohandler://page"));
    }
}
