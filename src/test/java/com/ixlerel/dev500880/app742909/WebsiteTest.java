/*
 * Robolectric tests that start the website screen and drive its WebView through the shadow and the
 * callbacks the screen registered on it, then check what the screen loaded, started or showed.
 * startScreen runs before each test and fills the fields from the started activity. Each test then
 * calls client, download or chrome callbacks directly to stand in for page events.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private Website_1589635933_6840889b56 activity;
    private WebView webView;
    private ShadowWebView shadow;
    /**
     * The WebViewClient the screen set on its web view; tests call its methods to simulate page
     * starts, errors and link clicks.
     */
    private WebViewClient client;
    private String startUrl;

    @Before
    public void startScreen() throws Exception {
        activity = Screens.<Website_1589635933_6840889b56>start(new Intent().setClassName(
                "com.ixlerel.dev500880.app742909", Website_1589635933_6840889b56.class.getName())).get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
        // Read from the same string resource the screen loads, so the URL checks compare against
        // the real start page.
        startUrl = activity.getString(R.string.Website_1589635933_6840889b56_webview_content);
    }

    @Test
    public void loadsTheStartPageAndRefreshReloadsItWithASpinner() {
        // Creating the screen alone must already have loaded the start page.
        assertEquals(startUrl, shadow.getLastLoadedUrl());
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);

        // A started page shows a spinner as the refresh item's action view, and a finished page
        // clears it again.
        client.onPageStarted(webView, startUrl, null);
        assertNotNull(refresh.getActionView());
        client.onPageFinished(webView, startUrl);
        assertNull(refresh.getActionView());

        // Loading another page first means the next check can only pass if refresh reloads the
        // start URL.
        webView.loadUrl("about:blank");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(startUrl, shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistory() {
        shadow.setCanGoBack(true);
        // With history available, the back key is consumed and goBack runs exactly once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        client.onRenderProcessGone(webView, null); // the page's renderer died
        // Even after the renderer is gone, the back key is still reported as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void linksToOtherAppsStartThemOrSayNoneAnswers() {
        // A tel: link is taken over, returning true, and becomes a dial intent carrying the same
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // checkActivities(true) makes starting an unresolvable intent fail, so the mailto: link
        // finds no handler and the screen shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
        assertEquals(activity.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
        // Ordinary http links return false and stay inside the web view.
        assertEquals(false, client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/other.html"));
    }

    @Test
    public void aPageErrorBlanksThePageAndRetryReloadsIt() {
        client.onPageStarted(webView, startUrl, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", startUrl);
        assertEquals("about:blank", shadow.getLastLoadedUrl());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload is checked only after Screens.idle, so it need not happen inside the click
        // itself.
        Screens.idle();
        assertEquals(startUrl, shadow.getLastLoadedUrl());
    }

    @Test
    public void aDownloadGoesToAViewerAndTheLocationPromptIsAnswered() {
        shadow.getDownloadListener().onDownloadStart("http://127.0.0.1:18080/file.pdf", "agent", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // A one-element array lets the lambda store its result. It stays null if the callback is
        // never called, so the FALSE check also proves the prompt was answered.
        final Boolean[] allowed = new Boolean[1];
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18080",
                (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(Boolean.FALSE, allowed[0]);
    }
}
