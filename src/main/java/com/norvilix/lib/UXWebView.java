/*
 * Hosts a single Android WebView over the Unity activity, driven from Unity by methods that each
 * post their work to the UI thread and do nothing while the view does not exist. Init creates the
 * view hidden inside a static full-screen FrameLayout that is added to the activity once. It
 * exposes a WebViewPluginInterface to page scripts as "Unity", routes "unity:" URLs to it, and
 * prepares a progress spinner. Init also registers a layout listener that reports soft-keyboard
 * visibility to the given game object. Page start shows the spinner, page finish hides it and
 * shows the view, and errors show a retry toast.
 */
package com.norvilix.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class UXWebView {

    private static final String TAG = UXWebView.class.getSimpleName();

    private WebView mWebView;
    private WebViewPluginInterface mWebViewPlugin;
    /**
     * Static, so after Destroy a later Init adds its new view to the same container already
     * attached to the activity.
     */
    private static  FrameLayout layout;
    /**
     * Because Init posts its work to the UI thread, this can still be false right after Init
     * returns.
     */
    public boolean IsInitialized() 
    {
        return mWebView != null;
    }
    /**
     * Init
     */
    public void Init(final String gameObject, final boolean transparent) 
    {
        final Activity activity = UnityPlayer.currentActivity;
        final UXWebView self = this;
        
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // Makes a second Init a no-op for view creation while a view already exists.
                if (mWebView != null)
                    return;
                
                
                WebView view = new WebView(activity);
                view.setVisibility(View.GONE);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.setInitialScale(1);
                view.setWebChromeClient(new GalaxyWebChromeClient());
                
                // The same plugin object receives calls both from page script through the "Unity"
                // interface and from "unity:" URLs in GalaxyWebViewClient.
                mWebViewPlugin = new WebViewPluginInterface(self, gameObject);
                view.setWebViewClient(new GalaxyWebViewClient());
                view.addJavascriptInterface(mWebViewPlugin, "Unity");

                WebSettings settings = view.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setSavePassword(false);
                settings.setSaveFormData(false);
                settings.setUseWideViewPort(true);    // 뷰 포트 태그 설정 가능
                
                // This setter exists only from API 16 onward, so it is called only there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    settings.setAllowUniversalAccessFromFileURLs(false);
                
                
                settings.setDatabaseEnabled(true);   // db 사용 허용
                settings.setDomStorageEnabled(true); // 웹 storage 기능 허용
                // Web databases are stored in the app-private "databases" directory, which is
                // created if absent.
                settings.setDatabasePath(view.getContext().getDir("databases", Context.MODE_PRIVATE).getPath()); // db 저장 경로

                if (transparent)
                {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                
                // The container is created and attached only once per process, then reused by
                // every later Init.
                if ( layout == null ) // 컨테이너 생성
                {
                    layout = new FrameLayout(activity);
                    
                    activity.addContentView(layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
                }
                
                
                // The view fills the container until SetMargins replaces these layout params.
                layout.addView(view, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                mWebView = view;

                // The client callbacks use mSpinner, so it must exist before the first page event.
                // It is created in the same UI runnable, before any LoadURL runnable can run.
                mSpinner = new ProgressDialog(activity);
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mSpinner.setMessage(SystemProperty._progress_message);
                
      
            }
        });

    
     // 소프트 키보드 감지
       final View activityRootView = activity.getWindow().getDecorView().getRootView();
        // This listener is registered on every Init call, outside the UI runnable and even when
        // the view already exists, so repeated Init calls add more listeners.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                        Rect rect = new Rect();  //Rect will hold the  dimensions of the viewport
                        activityRootView.getWindowVisibleDisplayFrame(rect); // 실제 뷰포트의 크기

                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);  // 화면의 전체 사이즈

                        
                        // The height of the root view minus the visible frame height. For example,
                        // with a root of 1920 and a visible height of 1100, diff is 820, which
                        // exceeds 1920/3 = 640, so "true" is sent.
                        int diff = activityRootView.getRootView().getHeight() - (rect.bottom - rect.top);

                          //If more than 1/3 of the screen height is not visible, the virtual keyboard is taken to be shown
                        if (diff > size.y / 3) {
                        	UnityPlayer.UnitySendMessage( gameObject, "SetKeyboardVisible", "true");
                        }
                        else {
                        	UnityPlayer.UnitySendMessage( gameObject, "SetKeyboardVisible", "false");
                        }                                                     
                }
        });
        
        activityRootView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override 
            public void onWindowFocusChanged(boolean hasFocus) {
            }
        });
    }
    /**
     * Destroy
     */

    public void Destroy() 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (mWebView == null)
                    return;

                // Only the WebView is removed and destroyed. The static container stays attached
                // for the next Init.
                layout.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
        });
    }

    /**
     * LoadURL
     */
    public void LoadURL(final String url) 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (mWebView == null)
                    return;

               // Plain loads go through shouldOverrideUrlLoading only for navigations, not for
               // this direct call.
               mWebView.loadUrl(url);
            }
        });
    }

    /**
     * EvaluateJS
     */
    public void EvaluateJS(final String js) 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                if (mWebView == null)
                    return;

                // A javascript: URL runs the script in the current page. No result is returned to
                // the caller.
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * SetMargins
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void SetMargins(int left, int top, int right, int bottom)
    {
    	// The params are built on the caller thread and applied on the UI thread. They replace the
    	// view's whole layout params, with margins in pixels.
    	final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                if (mWebView == null)
                    return;

                mWebView.setLayoutParams(params);
            }
        });
    }

    /**
     * SetVisibility
     */
    public void SetVisibility(final boolean visibility) 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                if (mWebView == null)
                    return;

                if (visibility)
                {
                    mWebView.setVisibility(View.VISIBLE);
                    // Focus goes to the container and then to the view, so key and keyboard input
                    // reach the page.
                    layout.requestFocus();
                    mWebView.requestFocus();                    
                }
                else
                {
                    // GONE removes the view from layout, so the view underneath receives touches
                    // again.
                    mWebView.setVisibility(View.GONE);                    
                }   
            }
        });
    }

    /**
     * Loading spinner
     */
    private ProgressDialog mSpinner;

    /**
     * Galaxy web view client
     */
    private class GalaxyWebViewClient extends WebViewClient 
    {

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // http, https, file and javascript URLs are loaded in this view. Every other scheme is
            // handled below and never loaded here.
            if ((!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) 
                    && !url.startsWith("javascript:")) 
            {
                if (url.startsWith("unity:")) 
                {
                    // Drops the six characters of "unity:". For example, "unity:close" passes
                    // "close" to the plugin.
                    String message = url.substring(6);
                    mWebViewPlugin.call(message);
                    return true;
                                    
                } else 
                {
                    // Any other scheme, such as tel: or mailto:, is handed to an external app. If
                    // no app can open it, the failure is only logged, and true keeps the WebView
                    // from loading it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Log.e(TAG, "no app opens " + url);
                    }
                    return true;
                }
                
            } else
            {
            	
                view.loadUrl(url);
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) 
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The spinner is closed first so the retry toast is not hidden behind it.
            mSpinner.dismiss();
            
            final Activity activity = UnityPlayer.currentActivity;
            
            activity.runOnUiThread(new Runnable()
            {
            	@Override
            	public void run()
            	{
            		Toast toast = Toast.makeText(activity, SystemProperty._retry_message, Toast.LENGTH_LONG);
                    toast.setGravity( Gravity.CENTER, 0, 0 );
                    toast.show();  // toast 메시지 표시
            	}
            });
   
            Log.e(TAG, "onReceivedError errorCode:" + errorCode+ ", description:" + description);
            
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, including redirects, and closed again on finish or error.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) 
        {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            
            // The container's background is cleared and the view is shown once any page finishes,
            // even if SetVisibility(false) was called while the page was still loading.
            layout.setBackgroundColor(Color.TRANSPARENT);
            view.setVisibility(View.VISIBLE);
        }
        
        
    }

    /**
     * Galaxy web chrome client
     */
    
    private class GalaxyWebChromeClient extends WebChromeClient
    {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
        {
            // The alert is confirmed with no dialog. Returning true stops the WebView from showing
            // its own.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            // Every JavaScript confirm() is answered as cancelled, so it returns false in the
            // page.
            result.cancel();
            return true;              
        }
    } 
    
    
}
