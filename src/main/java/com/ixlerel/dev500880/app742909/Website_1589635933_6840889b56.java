/*
 * An Android screen that shows one web page in a WebView, opens links with special schemes in
 * other apps, and offers a retry dialog when the current page fails to load. PageClient and
 * ChromeClient are inner classes that read and write the activity's fields: lastUrl, loading,
 * resumed, the refresh menu item and the pending geolocation callback. onCreate builds the WebView
 * and picks its first content. onCreateOptionsMenu supplies the refresh item that page-start and
 * page-finish events turn into a spinner and back. onResume and onPause set the resumed flag that
 * the error dialog checks, and permission results finish any geolocation prompt left waiting.
 */
package com.ixlerel.dev500880.app742909;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1589635933_6840889b56
 extends AndromoActivity {
   /**
    * Holds -1 until onCreate resolves it through NavResolver; it is resolved only while it still
    * holds -1.
    */
   int parentId = -1;
   WebView webView;
   MenuItem refreshItem;
   /**
    * Address of the last page whose load started, never about:blank; the error handler matches
    * failures against it, and both Retry and the refresh item reload it.
    */
   private String lastUrl;
   /**
    * True only between onResume and onPause; the no-connection dialog is shown only while this is
    * true.
    */
   private boolean resumed;
   private int pendingId = -1;
   /**
    * When true, sms and smsto links skip their own branch in handleUrl, and every non-web link
    * goes to the catch-all branch that opens it in an external app.
    */
   private boolean useCustomSchemes = false;
   /**
    * Set when a page starts and cleared when it finishes, so a menu created during a load can show
    * the spinner at once.
    */
   private boolean loading = false;
   /**
    * Controls both the WebView geolocation setting in onCreate and ChromeClient's prompt; while
    * false, every prompt is denied.
    */
   private boolean geolocationEnabled = false;
   private boolean zoomEnabled = true;
   /**
    * geoCallback and geoOrigin hold a geolocation prompt while a permission request or rationale
    * dialog is open; onRequestPermissionsResult answers the prompt and then clears both.
    */
   private GeolocationPermissions.Callback geoCallback = null;
   private String geoOrigin = null;
   /**
    * Both location permissions are requested together with request code 1, the code that
    * onRequestPermissionsResult matches.
    */
   private static String[] locationPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

   private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

   /**
    * Decides for each navigation whether the WebView loads it or the link goes to another app, and
    * turns load failures of the main page into a retry prompt.
    */
   final class PageClient extends WebViewClient
   {
     /**
      * Last link this client handled or handed to another app; when navigation reaches
      * about:blank, handleUrl uses it to send that link again.
      */
     String currentUrl = "";
     
     /**
      * If the failing url is the last loaded page, the webView is cleared and the user is prompted that there isn't Internet,
      * with the option to retry.
      * @param view The WebView that is initiating the callback.
      * @param url The url that failed to load.
      */
     private void handlePageError(final WebView view, final String url) {
    	// Only handle errors of the last loaded page
 		if (lastUrl != null && lastUrl.equals(url)) {
 			// Replacing the failed page with about:blank hides the WebView's own error page.
 			// onPageStarted skips about:blank, so lastUrl keeps the failing address for Retry and
 			// refresh.
 			view.loadUrl("about:blank");
 			
 	   		// The dialog is skipped while the activity is paused or finishing; the blank page
 	   		// still replaces the failed one.
 	   		if (resumed && !isFinishing()) {
				android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website_1589635933_6840889b56.this);
				alertDialogBuilder.setTitle("No Internet connection");
				alertDialogBuilder.setMessage("Please check your connection and try again.");
				
				alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// lastUrl is read when the button is clicked, so Retry loads the page that
						// failed most recently.
						if (lastUrl != null) {
							view.loadUrl(lastUrl);
						}
					}
				});
			    
			    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog,int id) {
			    		dialog.dismiss();
			    	}
			    });
			    
			    alertDialogBuilder.create().show();
	   		}
 		} 
     }
     
     /**
      * Records the link as currentUrl before trying it. Any exception from startActivity is caught
      * and shown as a toast, unless errorMsg is 0, and the method returns false; handleUrl ignores
      * this result and reports the link as handled either way.
      */
     private boolean launchIntent(final String intentAction, Uri data, int errorMsg) {
    	currentUrl = data.toString();
    	try {
    		Intent intent = new Intent(intentAction, data);
    		startActivity(intent);
    		return true;
    	} catch (Exception e) {
            if (errorMsg != 0) {
       			 Toast.makeText(getApplicationContext(),
       					 errorMsg,
       					 Toast.LENGTH_SHORT).show();
            }
    	}
    	return false;
     }     
     
     /**
      * Same as launchIntent, but IntentHelper builds the intent from the scheme, and a failure
      * always shows the generic no-app toast.
      */
     private boolean launchUri(Uri data, String scheme) {
     	currentUrl = data.toString();
     	try {
     		Intent intent = IntentHelper.createIntent(data, scheme);
     		startActivity(intent);
     		return true;
     	} catch (Exception e) {
     		Toast.makeText(getApplicationContext(),
     				R.string.no_app_found_to_open_url,
     				Toast.LENGTH_SHORT).show();     	
     	}	
     	return false;
     }

     /**
      * Returns true when the WebView must not load the link itself, false to let it load in place.
      * The checks run in a fixed order: app links, tel, sms when custom schemes are off, mailto,
      * geo, market, vnd.youtube, the custom-scheme catch-all, the blank and asset special case,
      * then an ordinary load.
      */
     private boolean handleUrl(final WebView view, final Uri data) {
    	final String scheme = data.getScheme();
 		final String url = data.toString();
 		
 		// App links are opened outside the WebView; a failure shows a toast with the link's
 		// display form, and the link still counts as handled.
 		if (UrlUtils.isAppLink(data)) {
 			if (!IntentHelper.openLink(Website_1589635933_6840889b56.this, data)) {
 				 Toast.makeText(getApplicationContext(),
 						 getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(data)),
 						 Toast.LENGTH_SHORT).show();				
 			}
 			currentUrl = data.toString();
 			return true;
        } else if ("tel".equals(scheme)) {
 			String number = UrlUtils.getPhoneNumber(data);
        	// ACTION_DIAL opens the dialer with the number already entered and does not place the
        	// call.
        	launchIntent(Intent.ACTION_DIAL, IntentFactory.fromNumber(number, 5432), R.string.dialer_not_available);
        	return true;
        } else if (!useCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        	Uri uri = IntentFactory.convert(data, 5432);
        	launchUri(uri, scheme);
        	return true;
        } else if ("mailto".equals(scheme)) {
            Uri uri = IntentFactory.convert(data, 5418);
            launchIntent(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
        	return true;	
        } else if ("geo".equals(scheme)) {        	
   			Uri uri = IntentFactory.convert(data, 5418);
   			launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
   			return true;
        } else if ("market".equals(scheme)) {
        	Uri uri = IntentFactory.convert(data, 5432);
        	launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
        	return true;
        } else if ("vnd.youtube".equals(scheme)) {
	      Uri uri = IntentFactory.convert(data, 5383);
	      launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
	      return true;   
	    } else if (useCustomSchemes) {
			 String externalUri = null;
	     	 Uri uri = null;
	     	 try {
			   if (UrlUtils.isWebUrl(data)) {
				   currentUrl = url;
				   return false;
			   }
			   uri = IntentFactory.toExternalUri(data);
			   externalUri = uri.toString();
			   try {
				 IntentHelper.openUrl(view.getContext(), externalUri);
			   } catch (ActivityNotFoundException e) {
				   Toast.makeText(getApplicationContext(),
						   R.string.no_app_found_to_open_url,
						   Toast.LENGTH_SHORT).show();
			   }
			   currentUrl = externalUri;
			   return true;
	     	 } catch (Exception e) {
				 if (UrlUtils.isWebUrl(data)) {
					 Toast.makeText(
							 getApplicationContext(),
							 getString(R.string.failed_to_open_url,
									 UrlUtils.formatUrl(UrlUtils.toDisplayString(data))),
							 Toast.LENGTH_SHORT).show();
				 } else {
					 if (uri != null) {
						 Toast.makeText(getApplicationContext(),
								 getString(R.string.failed_to_open_url,
										 UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)
								 .show(); 
						 currentUrl = externalUri;
						 return true;
					 } else {
						  Toast.makeText(getApplicationContext(),
								  getString(R.string.failed_to_open_url,
										  UrlUtils.toDisplayString(data)), Toast.LENGTH_SHORT).show();
					 }
				 }
				 currentUrl = url;
			 	 return true;
	         }
       	} else if ("file:///android_asset/webkit/".equals(url) || "about:blank".equalsIgnoreCase(url)) {
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(currentUrl);
				boolean hasSpecialProtocol = false;
				if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    // Example: after a tel link, currentUrl holds that tel address, so a later
                    // move to about:blank passes it back through handleUrl and opens the dialer
                    // again. A plain web address is loaded in the WebView instead.
                    hasSpecialProtocol = "andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
				}
				if (hasSpecialProtocol) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(currentUrl);
				}
				return true;
			}
       		return false;
       	} else {
   			// Any other address loads in the WebView and becomes currentUrl.
   			currentUrl = url; 	
       		return false;
       	}    	
     }
     
     @Override
     @TargetApi(Build.VERSION_CODES.N)
     public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
	     // The request-based callback passes the request's Uri straight to handleUrl.
	     return handleUrl(view, request.getUrl());
     }
     
     @Override
     public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
         // A null or empty address is never loaded; currentUrl is set to it as given.
         if (url == null || url.equals("")) {
    	     currentUrl = url;
        	 return true;
         }
    	 return handleUrl(view, Uri.parse(url));  
     }
     
   	 @Override
     public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
         // Requests are not intercepted; the default WebViewClient behaviour applies.
         return super.shouldInterceptRequest(view, url);
     }

   	 @TargetApi(Build.VERSION_CODES.N)
   	 @Override
   	 public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
   	     error.getErrorCode();
   	     // This callback can also fire for sub-resources, but handlePageError acts only when the
   	     // failing address equals lastUrl.
   	     handlePageError(view, request.getUrl().toString());
   	 }

   	 /**
   	  * Destroys and clears the activity's WebView, and returning true tells the system the crash
   	  * was handled. The null checks in the other activity methods guard against the view being
   	  * gone after this.
   	  */
   	 @Override
   	 public boolean onRenderProcessGone (WebView view,
                                      RenderProcessGoneDetail detail) {
   	   if (Website_1589635933_6840889b56.this.webView != null) {
           Website_1589635933_6840889b56.this.webView.destroy();
           Website_1589635933_6840889b56.this.webView = null;
   	   }
   	   return true;
   	 }
   	 
   	 @Override
     public void onLoadResource(final WebView view, final String url) {
		 // Do nothing currently
     }

   	 @Override
     public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		 // The older error callback gives the failing address directly and goes to the same
		 // handler.
		 handlePageError(view, failingUrl);
     }

     @Override
     public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
         if (!url.equals("about:blank")) {
	         lastUrl = url;
         }
         loading = true;
         showRefreshItem();
     }

     @Override
     public void onPageFinished(final WebView view, final String url) {
         // Puts the refresh icon back, if the menu exists, and syncs cookies after each finished
         // page.
         loading = false;
         if (refreshItem != null) {
       	  refreshItem.setActionView(null);
         }

         CookieSyncManager.getInstance().sync();

         // Clearing history on the blank page means Back cannot land on the blank placeholder or
         // the failed page before it.
         if (url.equals("about:blank")) {
		   view.clearHistory();
         }
     } 
   }
   
   /**
    * Grows web database quota and handles geolocation prompts, checking the Android runtime
    * location permissions for them.
    */
   final class ChromeClient extends WebChromeClient
   {
     @Override
     public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota,
             final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater)
           {
          // The requested amount is doubled: an estimated size of 5 MB gets a 10 MB quota.
          quotaUpdater.updateQuota(estimatedSize * 2);
           }
     
     @Override
     public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
         if (geolocationEnabled) {
         	if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1589635933_6840889b56.this,
         			android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
         			android.support.v4.content.ContextCompat.checkSelfPermission(Website_1589635933_6840889b56.this,
                		android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
         	} else {
        		geoCallback = callback;
        		geoOrigin = origin;
        		if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website_1589635933_6840889b56.this,
                				android.Manifest.permission.ACCESS_FINE_LOCATION) &&
               			!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website_1589635933_6840889b56.this,
                				android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                	android.support.v4.app.ActivityCompat.requestPermissions(Website_1589635933_6840889b56.this, locationPermissions, 1);
                } else {
               		String message = getString(R.string.location_permission_request);            			
		            DialogInterface.OnClickListener locationRequestDialogButtonListener = new DialogInterface.OnClickListener() {
                           	@Override
                            public void onClick(final DialogInterface dialog, final int which) {
                           		// OK asks for the permissions again; Cancel denies the stored
                           		// prompt. Other buttons do nothing.
                           		switch (which){
                      	        case DialogInterface.BUTTON_POSITIVE:
                      	        	android.support.v4.app.ActivityCompat.requestPermissions(Website_1589635933_6840889b56.this, locationPermissions, 1);
                      	        	break;
                      	        case DialogInterface.BUTTON_NEGATIVE:
                      				geoCallback.invoke(geoOrigin, false, false);
                      	        	break;
                           		}
                            }
                        };

                        // Closing the dialog with Back or a tap outside it also denies the stored
                        // prompt, so it is always answered.
                        DialogInterface.OnCancelListener locationRequestDialogCancelListener = new DialogInterface.OnCancelListener() {
        		            @Override
        		            public void onCancel(final DialogInterface dialog) {
                     			geoCallback.invoke(geoOrigin, false, false);
        		            }
        		        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1589635933_6840889b56.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, locationRequestDialogButtonListener).setNegativeButton(android.R.string.cancel, locationRequestDialogButtonListener).setOnCancelListener(locationRequestDialogCancelListener);
                        builder.create().show();
                    }
                }
         	} else {
         		// With geolocation turned off, every origin is denied and nothing is remembered.
         		callback.invoke(origin, false, false);
         	}            
     	}
   }

   @Override
   protected void setContentView() {
     setContentView(R.layout.webview_main);
   }
   
   @Override
   protected boolean isToolbarEnabled() {
     return true;
   }
   
   @Override
   protected boolean getHandleCustomWindowColor() {
     return false;
   }

   @Override
   protected boolean isDetailActivity() {
     return false;
   }
   
   @Override
   public String[] getParentClassNamesArray() {
     return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected boolean isParentReachable() {
	   // The parent screen can be reached only when the shared ThemeChecker reports the material
	   // theme.
	   return Website_1589635933_6840889b56.themeChecker.isTheme(this, "material");
   }

   @Override
   protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1589635933_6840889b56_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
       return "Website";
   }

   /**
    * Order matters: the cookie sync manager is created before onResume, onPause and onPageFinished
    * use getInstance, and both clients are attached before anything is loaded.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     
     if (parentId == -1) {
         parentId = NavResolver.resolve(this);
     }

     setToolbarTitle(R.string.Website_1589635933_6840889b56_activity_title);

     CookieSyncManager.createInstance(this);

     webView = (WebView)findViewById(R.id.webView1);
     webView.setWebChromeClient(new ChromeClient());

     if (geolocationEnabled) {
        webView.getSettings().setGeolocationEnabled(true);
     }

     webView.setWebViewClient(new PageClient());
     webView.getSettings().setJavaScriptEnabled(true);
     webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
     webView.getSettings().setLightTouchEnabled(true);
     webView.getSettings().setDatabaseEnabled(true);
     // The database folder is built from the package name, for example
     // /data/data/<package>/databases/.
     webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		// On Android 5.0 and later, secure pages may load some insecure sub-resources in
		// compatibility mode.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	 }
     webView.getSettings().setDomStorageEnabled(true);
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {			 
    	 CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
     }
     if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				 webView.getSettings().setPluginState(WebSettings.PluginState.ON);
     }
     // zoomEnabled sets built-in zoom, zoom support, overview mode and the wide viewport together;
     // the on-screen zoom buttons stay hidden either way.
     webView.getSettings().setBuiltInZoomControls(zoomEnabled);
     webView.getSettings().setDisplayZoomControls(false);
     webView.getSettings().setSupportZoom(zoomEnabled);
     webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
     webView.getSettings().setUseWideViewPort(zoomEnabled);
     
     // Downloads go to any app that can view the URL with its MIME type; if none is found,
     // IntentHelper opens the bare URL instead.
     webView.setDownloadListener(new DownloadListener() {

                 @Override
                 public void onDownloadStart(final String url, final String userAgent,
                                 final String contentDisposition, final String mimetype,
                                 final long contentLength) {
                	 final Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setDataAndType(Uri.parse(url), mimetype);  
                     
                     try {
                         startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                   		 IntentHelper.openUrl(webView.getContext(), url);
                    }
                 }
         });
     
     String navigation_page = "";
     Intent starterIntent = getIntent();
     if (starterIntent != null) {
         navigation_page = starterIntent.getStringExtra("com.ixlerel.dev500880.app742909.NAVIGATION_PAGE");
     }     

     // getStringExtra returns null when the extra is missing, so both null and empty values skip
     // to the next choice.
     if (navigation_page != null && !navigation_page.equals("")) {
       String loadUrl = "file:///android_asset/Website_1589635933_6840889b56" + navigation_page;
       webView.loadUrl(loadUrl);
     }
     else if (savedInstanceState != null) {
         webView.restoreState(savedInstanceState);
     } else {
         webView.loadUrl(getString(R.string.Website_1589635933_6840889b56_webview_content));
     }
     
       // The content ad is loaded into the layout below the WebView as soon as the screen is
       // created.
       LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
       
       AdConfig.Placement config = AdConfig.Placement.CONTENT;
       AdLoader.loadAd(this, contentAdLayout, config);
   }   
   
   @Override
   public void onDelayedAdLoad() {
       // A delayed ad load fills the same layout and uses the same content placement.
       super.onDelayedAdLoad();
       
       LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
       AdConfig.Placement adConfig = AdConfig.Placement.CONTENT;
       AdLoader.loadAd(this, contentAdLayout, adConfig);
   }
   
   @Override
   public void onSaveInstanceState(final Bundle outState) {
     super.onSaveInstanceState(outState);
     // The WebView may have been destroyed after a renderer crash, so state is saved only when it
     // still exists.
     if (webView != null) {
         webView.saveState(outState);
     }
   }
   
   @Override
   public void onDestroy() {
     super.onDestroy();
   }
   
   @Override
   public void onStop() {
     super.onStop();
   }

   @Override
   public void onStart() {
     super.onStart();
   }
   
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {

       MenuInflater inflater = getMenuInflater();
       // Inflate the menu; this adds items to the action bar if it is present.
       inflater.inflate(R.menu.webview_options_menu, menu);
     
       // The menu may be created after a page has started loading, so the spinner is applied here
       // as well as in onPageStarted.
       refreshItem = menu.findItem(R.id.refresh);
       if (loading) {
           showRefreshItem();
       }
       
       return super.onCreateOptionsMenu(menu);
   }
   
   protected final void showRefreshItem() {
       // Does nothing until the menu exists; onPageFinished puts the icon back by clearing the
       // action view.
       if (refreshItem != null) {
               refreshItem.setActionView(R.layout.refresh_progress);
       }
   }
   
   // Calls a public no-argument WebView method by name, ignoring failures.
   private void invokeWebViewMethod(final String name) {
       // Finds the method by reflection at run time; any lookup or call failure leaves the WebView
       // unchanged.
       if (webView != null) {
           try {
        	  final Method method = WebView.class.getMethod(name);              
              method.invoke(webView);
           } catch (NoSuchMethodException e) {
           } catch (IllegalAccessException e) {
           } catch (InvocationTargetException e) {
           }
       }
   }
   
	 @Override
	 public boolean onKeyDown(final int keyCode, final KeyEvent event) {
  	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back steps through the WebView's history first; only when there is nothing to go
	        // back to does the key reach the default handling.
	        if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
	        }
	     }
    	 return super.onKeyDown(keyCode, event);
     }
     
     @Override
     public void onBackPressed()
     {
         super.onBackPressed();
     }
     
     @Override
     public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
         // With a prompt waiting, access counts as granted only if results are present and every
         // entry is granted: [GRANTED, DENIED] gives false, and empty results from an interrupted
         // request also give false. With no prompt waiting, case 1 has no break and continues into
         // the default case.
         switch (requestCode) {
             case 1:
                 if (geoCallback != null && geoOrigin != null) {
                     boolean granted = false;
                     if (grantResults.length > 0) {
                         granted = true;
                         for (final int r : grantResults) {
                             if (r != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                 granted = false;
                                 break;
                             }
                         }
                     }
                     geoCallback.invoke(geoOrigin, granted, false);
                     geoCallback = null;
                     geoOrigin = null;
                     return;
                 }
             default:
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         }
     }

     @Override
     public boolean onOptionsItemSelected(final MenuItem item) {

     	// Refresh reloads lastUrl rather than calling reload(), so after an error replaced the
     	// page with about:blank it returns to the page that failed.
     	if (item.getItemId() == R.id.refresh) {
     		if (webView != null) {
     			if (lastUrl != null) {
     				webView.loadUrl(lastUrl);
     			} else {
     				webView.reload();
     			}
     		}
         	
            return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
 	}
     
     @Override
     public void onResume() {
       // Passes the resume to the WebView, restarts cookie syncing, and lets the error dialog show
       // again.
       super.onResume();
       invokeWebViewMethod("onResume");
       CookieSyncManager.getInstance().startSync();
       resumed = true;
     }

     @Override
     public void onPause() {
       // Pauses the WebView and cookie syncing; clearing resumed stops load errors from opening
       // dialogs while the screen is hidden.
       super.onPause();
       invokeWebViewMethod("onPause");
       CookieSyncManager.getInstance().stopSync();
       resumed = false;
     }
}
