/*
 * Exercises the platform layer: drawable selectors, the splash models picked by the stored
 * splashModel preference, the agreement dialog shown when sp_url_type is 1, and the web dialog
 * opened from an agreement link. start() repeats the launcher's init of every module and runs the
 * main Looper, so a test can restart the app after changing preferences or config. What the game
 * is told is read from UnityPlayer.messages. Views are found by walking a window's view tree with
 * find(). Timed behaviour is driven by idling the main Looper for set durations.
 */
package com.mellerel.bcore.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.next.mrglo.AppTestSupport;
import com.drabetro.next.mrglo.MainActivity;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.collect.CollectModule;
import com.mellerel.bcore.platform.internal.common.splash.SplashActivity;
import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.constant.view.SmallBtnLayout;
import com.mellerel.framework.userAgreement.UserAgreementLayout;
import com.mellerel.framework.userAgreement.web.WebDialog;
import com.mellerel.framework.userAgreement.web.WebLayout;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** A start of the app as the launcher makes it: every module's init, with the game's listener. */
    private static void start(Activity activity) {
        // An empty parameter map, with the platform module's listener receiving module events as
        // in a real start.
        BCoreModuleManager.getInstance().init(activity, new HashMap<String, String>(),
                PlatformModule.getInstance().getModuleListener());
        // Module init posts work to the main thread; idling runs it, so dialogs, splash intents
        // and toasts exist once start returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        // Advances the paused main Looper's clock by ms and runs every delayed post that falls
        // due, such as the splash timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first pre-order search: a view is added before its children, so matches come in layout
     * order. The caller's list is filled and returned so calls can be chained with get(0).
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The colour in the middle of the shown image. */
    private static int colour(ImageView view) {
        // Expects a BitmapDrawable; the alpha byte is masked off, so the result compares as
        // 0xRRGGBB.
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }

    /** The code of the last checkPAStatus message the game got. */
    private static int lastPAStatus() throws Exception {
        // Keeps the last message that mentions checkPAStatus; if there is none, last stays null
        // and substring throws NullPointerException.
        String last = null;
        for (String message : UnityPlayer.messages) {
            if (message.contains("checkPAStatus")) {
                last = message;
            }
        }
        JSONObject json = new JSONObject(last.substring(last.indexOf('{')));
        // The result field is a JSON string of its own and is parsed again to reach the code.
        return new JSONObject(json.getString("result")).getInt("code");
    }

    private static ClickableSpan[] links(View root) {
        // Takes the spans of the first TextView, in tree order, whose text is Spanned; if none is,
        // it returns an empty array.
        for (TextView view : find(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getText() instanceof Spanned) {
                Spanned text = (Spanned) view.getText();
                return text.getSpans(0, text.length(), ClickableSpan.class);
            }
        }
        return new ClickableSpan[0];
    }

    @Test
    public void selectorsShowTheDisabledDrawableOnlyOnDisabledViews() {
        // Both newSelector overloads, chosen by the Drawable cast, must map the enabled state to
        // the normal drawable and any other state to the disabled one.
        GradientDrawable normal = new GradientDrawable();
        ColorDrawable disabled = new ColorDrawable(0xff888888);
        for (StateListDrawable selector : new StateListDrawable[]{
                DrawableUtils.newSelector((Drawable) normal, null, null, disabled),
                DrawableUtils.newSelector(normal, null, null, disabled)}) {
            selector.setState(new int[]{android.R.attr.state_enabled});
            assertSame(normal, selector.getCurrent());
            // An empty state set is the disabled case.
            selector.setState(new int[0]);
            assertSame(disabled, selector.getCurrent());
        }
    }

    @Test
    public void splashModelsShowTheLogos() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        start(activity);
        // After the first start the stored model is 1, which launches SplashActivity instead of
        // drawing over the main activity.
        assertEquals("1", PreferenceTools.getString(activity, "splashModel"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent without running it, so the splash activity is
        // built from it here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(0);
        ImageView logo = find(splash.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).get(0);
        // Model 1 shows one logo, swaps to a second after 2000 ms, and finishes after another 2000
        // ms.
        assertEquals(0x1e5ac8, colour(logo));
        idle(2000);
        assertEquals(0x28aa3c, colour(logo));
        assertFalse(splash.isFinishing());
        idle(2000);
        assertTrue(splash.isFinishing());

        // Model 2 lays an ImageView as the last child of the main content view, and sets it GONE
        // after 3500 ms.
        PreferenceTools.saveString(activity, "splashModel", "2");
        start(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView over = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0x1e5ac8, colour(over));
        assertEquals(View.VISIBLE, over.getVisibility());
        idle(3500);
        assertEquals(View.GONE, over.getVisibility());

        // Model 0 shows the logo as a toast's view.
        PreferenceTools.saveString(activity, "splashModel", "0");
        start(activity);
        assertEquals(0x1e5ac8, colour((ImageView) ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void chinaAgreementAsksUntilAgreedAndTellsModulesAndGame() throws Exception {
        // The stub server takes the report that follows acceptance; sp_url_type 1 makes start show
        // the agreement dialog.
        AppTestSupport.startServer();
        MainActivity activity = AppTestSupport.launch();
        AppTestSupport.setConfig("sp_url_type", "1");
        try {
            // Reporting is switched off first, so the test can see acceptance turn it on.
            AnalysisSDK.getInstance().isHttpReport = false;
            start(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View layout = find(dialog.getWindow().getDecorView(), UserAgreementLayout.class, new ArrayList<UserAgreementLayout>()).get(0);
            // The agreement text carries four clickable links.
            assertEquals(4, links(layout).length);
            SmallBtnLayout buttons = find(layout, SmallBtnLayout.class, new ArrayList<SmallBtnLayout>()).get(0);

            // The first button declines: the game gets code 0, the dialog stays up and reporting
            // stays off.
            buttons.getChildAt(0).performClick();
            assertEquals(0, lastPAStatus());
            assertTrue(dialog.isShowing());
            assertFalse(AnalysisSDK.getInstance().isHttpReport);

            // Reflection resets CollectModule's private isReport, so acceptance must send a fresh
            // report. The stub log is cleared so only that report counts.
            Field reported = CollectModule.class.getDeclaredField("isReport");
            reported.setAccessible(true);
            reported.set(CollectModule.getInstance(), false); // the collect module has not reported yet
            StubServer.clear();
            // The second button accepts: the dialog closes, the game gets 1, reporting turns on
            // and a report reaches /api/report/.
            buttons.getChildAt(1).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(1, lastPAStatus());
            assertTrue(AnalysisSDK.getInstance().isHttpReport);
            assertTrue(AppTestSupport.waitFor(() -> !StubServer.received("/api/report/").isEmpty(), 5000));

            // A later start remembers the answer: no new dialog appears and the game is told 1
            // straight away.
            UnityPlayer.messages.clear();
            start(activity);
            assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
            assertEquals(1, lastPAStatus());
        } finally {
            // Restores the default so later tests do not get the agreement flow.
            AppTestSupport.setConfig("sp_url_type", "2");
        }
    }

    @Test
    public void documentLinkOpensWebDialogWithWorkingControls() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        // The layout is built outside any dialog only to reach its links; clicking the second link
        // opens the web dialog.
        ClickableSpan[] links = links(new UserAgreementLayout(activity));
        links[1].onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://m.vendor.example/about/privacy.html?noheader=1&cid=2001_1", shadow.getLastLoadedUrl());
        View page = find(dialog.getWindow().getDecorView(), WebLayout.class, new ArrayList<WebLayout>()).get(0);
        List<ImageView> icons = find(page, ImageView.class, new ArrayList<ImageView>());
        // Icons come in layout order: back, forward, reload, close.
        ImageView back = icons.get(0), go = icons.get(1), reload = icons.get(2), close = icons.get(3);
        // Back is disabled on the first page, and its colour there is the reference for the
        // disabled look.
        int disabled = colour(back);

        // The shadow WebView keeps no history and finishes no page: the engine's part is played here.
        String next = "https://m.vendor.example/about/sdk.html?noheader=1";
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        web.loadUrl(next);
        shadow.pushEntryToHistory(next);
        // onPageFinished is called by hand so the layout refreshes its buttons; with two history
        // entries, back becomes enabled.
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
        assertTrue(colour(back) != disabled);
        back.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // After going back, back shows disabled again and forward enabled.
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(disabled, colour(back));
        assertTrue(colour(go) != disabled);
        go.performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        reload.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // Close dismisses the whole dialog.
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
