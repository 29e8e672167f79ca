/*
 * Bridges web-view JavaScript to Unity by forwarding each call(msg) string to the GameObject's
 * CallFromJS method.
 */
package com.norvilix.lib;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface {
    private UXWebView mPlugin;
    private String mGameObject;

    public WebViewPluginInterface( UXWebView plugin, String gameObject )
    {
        mPlugin = plugin;
        mGameObject = gameObject;
    }

    @JavascriptInterface
    public void call( final String msg )
    {
        // Bridge calls arrive off the UI thread; messages are dropped while the plugin is
        // uninitialized.
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() { public void run() {
            if(mPlugin.IsInitialized()) {
                UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", msg);
            }} } );
    }
}
