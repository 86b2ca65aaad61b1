/*
 * Opens AnimasWebView and AnimasBanner with their static settings and checks what they do. For the
 * view, that covers the form data posted to the page, how "anbcmd:" links become messages and
 * closes, how other links are loaded or handed to a browser, and how the back key, the close
 * button and load errors close it. For the banner, it covers its placement, its slide animation,
 * and its closing from its button, its page or code. The settings are static fields, so each test
 * sets them before ShowWebView or openBanner reads them, and a test that changes a shared flag
 * restores it.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WebViewTest extends GameHost {
    /**
     * Links on this same host stay inside the view; a link to another host such as localhost is
     * given to a browser instead.
     */
    private static final String PAGE = "http://127.0.0.1/event";

    /**
     * The statics must be set before ShowWebView, which starts AnimasWebView. The tests show that
     * viewType 0 gives a full-screen layout with no close button, while 1 gives a layout that has
     * btnClose.
     */
    private AnimasWebView webView(int viewType) {
        AnimasWebView.URL = PAGE;
        AnimasWebView.viewType = viewType;
        AnimasWebView.uIdx = 5;
        activity.ShowWebView();
        return next(AnimasWebView.class);
    }

    /**
     * The layout holds only one of the two WebView ids, depending on viewType, so whichever one
     * exists is returned.
     */
    private static WebView page(AnimasWebView webView) {
        WebView page = webView.findViewById(R.id.webViewComponent);
        return page != null ? page : (WebView) webView.findViewById(R.id.webViewComponentFull);
    }

    /**
     * Returns the client's answer for the URL; true means the view dealt with the link itself
     * instead of letting the WebView load it.
     */
    private static boolean link(AnimasWebView webView, String url) {
        return shadowOf(page(webView)).getWebViewClient().shouldOverrideUrlLoading(page(webView), url);
    }

    /**
     * The posted body is only seen in a "Unity" log line that starts with "postData : "; null when
     * no such line was logged.
     */
    private static String postData() {
        for (String log : logs("Unity")) {
            if (log.startsWith("postData : ")) return log.substring("postData : ".length());
        }
        return null;
    }

    @Test
    public void webViewPostsGameDataAndAnswersPageCommands() {
        AnimasWebView webView = webView(1);
        // ver is the OS release, wid the screen width in pixels, type the viewType, and uIdx the
        // value set in webView. country is "00" unless sendRealCountryCode is set.
        assertEquals("data={\"ver\":\"" + Build.VERSION.RELEASE + "\",\"wid\":"
                + webView.getResources().getDisplayMetrics().widthPixels + ",\"type\":1,\"uIdx\":5,\"country\":\"00\"}", postData());
        // The command is split on colons: 42 goes to WebView_LoginSuccess and neo to
        // WebView_LoginSuccess_Nick, in that order.
        assertTrue(link(webView, "anbcmd:login:42:neo"));
        assertEquals(Arrays.asList("WebView_LoginSuccess [42]", "WebView_LoginSuccess_Nick [neo]"), received());
        link(webView, "anbcmd:close");
        assertEquals(Arrays.asList("WebView_PageCancel [AndWebView]"), received());
        assertTrue(webView.isFinishing());
    }

    @Test
    public void otherPageCommandsAndLinks() {
        AnimasWebView webView = webView(1);
        // Without an id and a nick, login reports WebView_LoginError; logout reports success with
        // the AndWebViewError text. The colon may arrive encoded as %3A and the command is still
        // recognised.
        link(webView, "anbcmd:login");
        link(webView, "anbcmd:logout");
        link(webView, "anbcmd%3Alogincancel");
        assertEquals(Arrays.asList("WebView_LoginError [AndWebViewError]", "WebView_LogoutSuccess [AndWebViewError]",
                "WebView_LoginCancel [AndWebViewCancel]"), received());
        // A same-host link is loaded in the page, and the view stays open.
        assertTrue(link(webView, "http://127.0.0.1/next"));
        assertEquals("http://127.0.0.1/next", shadowOf(page(webView)).getLastLoadedUrl());
        assertFalse(webView.isFinishing());
    }

    @Test
    public void linkToAnotherHostOpensOutsideTheView() {
        AnimasWebView webView = webView(1);
        // Activities started earlier are cleared so that the next started one is the browser
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(link(webView, "http://localhost/elsewhere"));
        assertNotEquals("http://localhost/elsewhere", shadowOf(page(webView)).getLastLoadedUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/elsewhere", browser.getDataString());
    }

    @Test
    public void realCountryCodeWhenAsked() {
        // A static flag, so it is reset in finally to keep "00" for other tests even when an
        // assertion fails.
        AnimasWebView.sendRealCountryCode = true;
        try {
            webView(0);
            assertTrue(postData().endsWith(",\"country\":\"" + activity.getCountry() + "\"}"));
        } finally {
            AnimasWebView.sendRealCountryCode = false;
        }
    }

    @Test
    public void backKeyClosesFullScreenView() {
        AnimasWebView webView = webView(0);
        assertNull(webView.findViewById(R.id.btnClose));
        // In the full-screen view, the back key closes it with the same PageCancel message the
        // close button sends.
        webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("WebView_PageCancel [AndWebView]"), received());
        assertTrue(webView.isFinishing());
    }

    @Test
    public void closeButtonClosesView() {
        AnimasWebView webView = webView(1);
        webView.findViewById(R.id.btnClose).performClick();
        assertEquals(Arrays.asList("WebView_PageCancel [AndWebView]"), received());
        assertTrue(webView.isFinishing());
    }

    @Test
    public void loadErrorToastsAndClosesView() {
        // The table entry must exist before the view opens; a load error then shows it as a toast
        // and closes with PageCancel.
        AnimasStringTable.PutString("animas_webview_error_network", "Network error");
        AnimasWebView webView = webView(1);
        shadowOf(page(webView)).getWebViewClient().onReceivedError(page(webView), WebViewClient.ERROR_CONNECT, "refused", PAGE);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("WebView_PageCancel [AndWebView]"), received());
        assertTrue(webView.isFinishing());
    }

    private WebView openBanner() {
        // The banner reads these statics when it opens, here 300 by 100 pixels with position type
        // 2 and animation type 1.
        AnimasBanner.banner_w = 300;
        AnimasBanner.banner_h = 100;
        AnimasBanner.banner_positon_type = 2;
        AnimasBanner.banner_animation_type = 1;
        AnimasBanner.openBanner(PAGE);
        idle();
        WebView banner = AnimasBanner.banner;
        assertEquals(PAGE, shadowOf(banner).getLastLoadedUrl());
        // The banner only shows once its page has finished, so the test calls onPageFinished by
        // hand.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, PAGE);
        return banner;
    }

    @Test
    public void bannerShowsWhenItsPageHasFinishedAndItsButtonCloses() {
        WebView banner = openBanner();
        assertTrue(AnimasBanner.banner_show);
        assertNotNull(AnimasBanner.banner_base.getParent());
        assertEquals(AnimasBanner.bannerGroup, banner.getParent());
        assertEquals(AnimasBanner.bannerGroup, AnimasBanner.closeBtn.getParent());
        // With position type 2, the banner ends at the bottom edge: afterY is disH minus the
        // 100-pixel height.
        assertEquals(AnimasBanner.disH - 100, AnimasBanner.afterY);
        assertNotNull(banner.getAnimation());
        AnimasBanner.closeBtn.performClick();
        idle();
        assertFalse(AnimasBanner.banner_show);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerCommandsCloseItOrOpenTheWebView() {
        WebView banner = openBanner();
        // An "anbcmd:event" link in the banner opens AnimasWebView with viewType 1, passing the
        // command string itself as its URL.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "anbcmd:event");
        idle();
        next(AnimasWebView.class);
        assertEquals(1, AnimasWebView.viewType);
        assertEquals("anbcmd:event", AnimasWebView.URL);
        // A close command from the banner's page hides it just as its button does.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "anbcmd:close");
        idle();
        assertFalse(AnimasBanner.banner_show);
        banner = openBanner();
        // Closing from code also hides the banner, leaving its WebView GONE.
        AnimasBanner.closeBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void centredSlidingBannerEndsWhereItsGroupIsPlaced() {
        AnimasBanner.banner_w = 300;
        AnimasBanner.banner_h = 100;
        AnimasBanner.banner_positon_type = 0;
        // Position type 0 with animation type 1 gives a sliding banner centred on the screen.
        AnimasBanner.setAnimation(1);
        Animation slide = AnimasBanner.animation;
        // The animation is set up as for a 300 by 100 view inside a parent of the screen size,
        // then evaluated at the end of its duration.
        slide.initialize(300, 100, AnimasBanner.disW, AnimasBanner.disH);
        slide.setStartTime(0);
        Transformation end = new Transformation();
        slide.getTransformation(slide.getDuration(), end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        // A zero translation at the end means the slide finishes where the banner's group is
        // already placed, so no extra offset shifts it off centre.
        assertEquals(0f, matrix[Matrix.MTRANS_X], 0f);
        assertEquals(0f, matrix[Matrix.MTRANS_Y], 0f);
    }
}
