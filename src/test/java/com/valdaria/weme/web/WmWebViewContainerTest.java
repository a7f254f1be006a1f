package com.valdaria.weme.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.webkit.WebViewClient;

import com.valdaria.weme.web.v2.WmWebView;
import com.valdaria.weme.web.v2.WmWebViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Apps;
import testsupport.Waits;

/** weme:// URLs loaded in a promotion web view reach their handler, and the callback comes back. */
@RunWith(RobolectricTestRunner.class)
public class WmWebViewContainerTest {
    private static final String BLANK = "about:blank";
    private Application app;
    private Activity activity;
    private WmWebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new container on a resumed activity; the client is taken from the
        // shadow so tests can call it directly.
        webView = new WmWebViewContainer(activity).getWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    /** Loads the URL through the web view client and waits for the callback JavaScript. */
    private String load(String url) throws Exception {
        // Resetting to blank first, so a callback left from an earlier load cannot end the wait at
        // once.
        webView.loadUrl(BLANK);
        // True means the client handled the URL instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        Waits.until(() -> !BLANK.equals(shadowOf(webView).getLastLoadedUrl()), 5000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String nextStartedUrl() {
        // Launches are read from the application's shadow, not the activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void eachWemeCommandRunsAndLoadsItsCallback() throws Exception {
        // The handler shows the message as a toast and answers cb(0).
        assertEquals("javascript:cb(0)", load("weme://Toast?message=hi&callback=cb"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        assertEquals("javascript:cb(0)", load("weme://Log?message=hello&callback=cb"));

        // Copies the text argument onto the primary clip.
        assertEquals("javascript:cb(0)", load("weme://CopyTextToClipboard?text=gift-123&callback=cb"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The url argument is percent-encoded; the opened intent carries the decoded URL.
        assertEquals("javascript:cb(0)", load("weme://OpenBrowser?url=http%3A%2F%2F127.0.0.1%2Fpage&callback=cb"));
        assertEquals("http://127.0.0.1/page", nextStartedUrl());
    }

    @Test
    public void launchAppStartsAnInstalledAppElseItsMarketPage() throws Exception {
        Apps.installAppFor(app, "othergame");
        // numOfApps=2 reads urlScheme1 and urlScheme2; the array answers in that order: othergame
        // installed, nogame not.
        assertEquals("javascript:cb(0,[true,false])",
                load("weme://CheckAppInstalled?numOfApps=2&urlScheme1=othergame%3A%2F%2Fopen&urlScheme2=nogame%3A%2F%2F&callback=cb"));

        // An installed app opens by its scheme.
        assertEquals("javascript:cb(0)", load("weme://LaunchApp?urlScheme=othergame%3A%2F%2Fopen&marketUrl=market%3A%2F%2Fdetails%3Fid%3Dx&callback=cb"));
        assertEquals("othergame://open", nextStartedUrl());

        // When the scheme has no app, marketUrl opens instead.
        assertEquals("javascript:cb(0)", load("weme://LaunchApp?urlScheme=nogame%3A%2F%2F&marketUrl=market%3A%2F%2Fdetails%3Fid%3Dx&callback=cb"));
        assertEquals("market://details?id=x", nextStartedUrl());

        // Neither the app nor a market page: an error code goes back and nothing starts.
        assertEquals("javascript:cb(268435458)", load("weme://LaunchApp?urlScheme=nogame%3A%2F%2F&callback=cb"));
        assertEquals("javascript:cb(268435458)", load("weme://LaunchMarket?callback=cb"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a marketUrl, LaunchMarket opens it.
        assertEquals("javascript:cb(0)", load("weme://LaunchMarket?marketUrl=market%3A%2F%2Fdetails%3Fid%3Dy&callback=cb"));
        assertEquals("market://details?id=y", nextStartedUrl());
    }

    @Test
    public void alertCallbackCarriesThePressedButton() throws Exception {
        webView.loadUrl(BLANK);
        // Two buttons: Yes is button1 and No is button2.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weme://Alert?message=Quit%3F&numOfButtons=2&button1=Yes&button2=No&callback=cb"));
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getMessage().toString());
        // The dialog belongs to the activity's window, not to the application.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // The handler waits for the answer: no callback yet.
        Waits.settle(200);
        // The last loaded URL is still blank, so no callback went out yet.
        assertEquals(BLANK, shadowOf(webView).getLastLoadedUrl());

        // No, button2, is the negative button; the callback carries 1 as its second value.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Waits.until(() -> !BLANK.equals(shadowOf(webView).getLastLoadedUrl()), 5000);
        assertEquals("javascript:cb(0,1)", shadowOf(webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());

        // No button: nothing to wait for, so the callback comes back at once and no dialog opens.
        assertEquals("javascript:cb(0)", load("weme://Alert?message=Hi&numOfButtons=0&callback=cb"));
        // Latest alert is still the earlier one, so none opened.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherUrlsAreNotTakenAsWemeCommands() throws Exception {
        // An unknown command and an http URL both return false, leaving the load to the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, "weme://NoSuchCommand?callback=cb"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18081/othergames"));
        Waits.settle(100);
        // Neither call loaded a callback or started an activity.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // mailto: and market links leave the page for their app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=z"));
        assertEquals("market://details?id=z", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageHooksReachTheContainer() {
        final List<String> finished = new ArrayList<>();
        // The anonymous container overrides the onPageFinished hook, so a call to the client's
        // onPageFinished shows whether the client forwards to it.
        WmWebView view = new WmWebViewContainer(activity) {
            @Override
            protected void onPageFinished(WmWebView view, String url) {
                finished.add(url);
            }
        }.getWebView();
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1/page");
        assertEquals(Arrays.asList("http://127.0.0.1/page"), finished);

        // A wrapper around the activity, as a themed inflater gives, also builds a web view.
        new WmWebView(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault));
    }
}
