/*
 * Exercises the promotion UI on a Robolectric activity: popup dialogs, the banner overlay, the
 * station list dialog and the ending popup. Tests find views by tag, check layout rules and
 * visibility, read the intent each click starts and poll the click and expose counts that
 * PromotionServer records. setUp starts the server, expires the held ending popup and runs initCGP
 * for player1 with the device idp, so every show call finds a loaded promotion. Show results
 * arrive through a callback that appends to a list, and tests poll that list and ShadowDialog with
 * Waits.until because the work ends off the test thread.
 */
package com.valdaria.weme.cgpromotion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmError;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPromotion;
import com.valdaria.weme.cgpromotion.WmCGPromotionEndingPopup;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionDisplayOrientation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import promoserver.PromotionServer;
import testsupport.Apps;
import testsupport.Waits;

/**
 * Promotion UI through the promotion server replacement: popup, banner, station list and ending
 * popup, with their buttons and the click actions by run type.
 */
@RunWith(RobolectricTestRunner.class)
public class WmCGPromotionUITest {
    private static final WmCGPromotionDisplayOrientation PORT = WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT;
    private static final WmCGPromotionDisplayOrientation LAND = WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_LANDSCAPE;
    /**
     * Tag prefix shared by every view of a popup dialog, e.g. POPUP + "close_button".
     */
    private static final String POPUP = "weme_cgpromotion_ui_popup_";
    /**
     * Tag prefix of the ending popup's views.
     */
    private static final String ENDING = "weme_cgpromotion_ui_ending_popup_";
    /**
     * Tag of the banner's main view, and prefix of its children's tags such as ".close" and
     * ".topline".
     */
    private static final String BANNER = "com.valdaria.weme.cgpromotion.ui.banner";

    private PromotionServer server;
    private Activity activity;
    /**
     * Synchronized because callbacks append to it while the test thread polls its size.
     */
    private final List<WmError> shown = Collections.synchronizedList(new ArrayList<WmError>());
    /**
     * Every show result is appended to shown, success or error alike.
     */
    private final WmCGPromotionUI.WmCGPromotionUICallback callback = shown::add;

    @Before
    public void setUp() throws Exception {
        server = PromotionServer.start();
        WmCGPromotionEndingPopup.expireEndingPopupCGPromotion();
        // setup() takes the activity through create, start and resume, so dialogs and overlays can
        // attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<WmError> init = new ArrayList<>();
        WmCGP.initCGP(activity, WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA, "sybenorfk", "google", WmCGP.IDP_DEVICE, "player1", init::add);
        Waits.until(() -> !init.isEmpty(), 10000);
        // A failed init fails every test here, with the error's text as message.
        assertTrue(init.get(0).toString(), init.get(0).isSuccess());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void popupsShowOneDialogEachAndDontShowTodayHidesThem() throws Exception {
        WmCGPromotionUI.showPopupCGPromotion(activity, PORT, callback);
        // Two popup promotions: one callback for the call, and one dialog each.
        Waits.until(() -> shown.size() == 1 && ShadowDialog.getShownDialogs().size() == 2, 10000);
        assertTrue(shown.get(0).isSuccess());
        // Showing the popups logs an expose for each of the two promotions.
        Waits.until(() -> server.exposeCount(101) == 1 && server.exposeCount(102) == 1, 5000);

        // The first promotion of the list is shown last, on top; one page each, so no paging.
        Dialog top = ShadowDialog.getShownDialogs().get(1);
        assertEquals(101L, promotionIdOf(top));
        assertEquals(102L, promotionIdOf(ShadowDialog.getShownDialogs().get(0)));
        // With a single page, the page counter, the arrows and the more button are all hidden.
        assertEquals(View.GONE, find(top, POPUP + "page_container").getVisibility());
        assertEquals(View.GONE, find(top, POPUP + "left_button").getVisibility());
        assertEquals(View.GONE, find(top, POPUP + "right_button").getVisibility());
        assertEquals(View.GONE, find(top, POPUP + "more_button").getVisibility());
        // Label of the don't-show-today checkbox.
        assertEquals("오늘 하루 보지 않기", ((TextView) find(top, POPUP + "today_textview")).getText().toString());

        ((CheckBox) find(top, POPUP + "today_checkbox")).setChecked(true);
        find(top, POPUP + "close_button").performClick();
        assertFalse(top.isShowing());
        // The other dialog is closed unchecked, so 102 can show again.
        find(ShadowDialog.getShownDialogs().get(0), POPUP + "close_button").performClick();
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Checked today: only the other promotion comes back. DateUtils reads Robolectric's clock,
        // which starts in 1970: bring it to the real time the dialog stored.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shown.clear();
        WmCGPromotionUI.showPopupCGPromotion(activity, PORT, callback);
        // Three dialogs in all: the two earlier ones, plus the one new dialog at index 2.
        Waits.until(() -> shown.size() == 1 && ShadowDialog.getShownDialogs().size() == 3, 10000);
        Dialog again = ShadowDialog.getShownDialogs().get(2);
        assertEquals(102L, promotionIdOf(again));
        ((CheckBox) find(again, POPUP + "today_checkbox")).setChecked(true);
        // Back press closes the dialog too and keeps the checked box, since the next call shows
        // nothing.
        again.onBackPressed();
        assertFalse(again.isShowing());

        // Both checked: nothing is shown.
        shown.clear();
        // List overload with a copy of the popup list and landscape orientation.
        WmCGPromotionUI.showPopupCGPromotion(activity, new ArrayList<>(WmCGP.getCGPromotion().getPopupExposeList()), LAND, callback);
        Waits.until(() -> shown.size() == 1, 5000);
        // With both promotions hidden, the callback gets this code and no dialog is added.
        assertEquals(536870914, shown.get(0).getCode());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void popupRejectsOtherTypeMissingImageAndMoreThanTen() throws Exception {
        WmCGPromotion promotion = WmCGP.getCGPromotion();
        WmCGPromotionExpose popup = promotion.getPopupExposeList().get(0);
        // Removing "horizontal" from this map gives an entry without that image.
        Map<String, Object> noImage = popup.getMap();
        noImage.remove("horizontal");
        // Three bad lists: a banner among popups, an entry without its image, and eleven entries,
        // one over ten.
        List<List<WmCGPromotionExpose>> lists = Arrays.asList(
                Arrays.asList(popup, promotion.getBannerExposeList().get(0)),
                Arrays.asList(popup, expose(noImage)),
                new ArrayList<>(Collections.nCopies(11, popup)));
        for (List<WmCGPromotionExpose> list : lists) {
            shown.clear();
            WmCGPromotionUI.showPopupCGPromotion(activity, list, LAND, callback);
            Waits.until(() -> shown.size() == 1, 5000);
            // Each list is refused through the callback with the same code.
            assertEquals(268435458, shown.get(0).getCode());
        }
        Waits.settle(300);
        // None of the refused lists opened a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void popupPagesAndClicksByRunType() throws Exception {
        WmCGPromotion promotion = WmCGP.getCGPromotion();
        // One 20 by 12 bitmap serves every page, so the dialog needs no image downloads.
        Bitmap image = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        List<CGPromotionData> pages = new ArrayList<>();
        for (WmCGPromotionExpose expose : promotion.getPopupExposeList()) {
            pages.add(new CGPromotionData(expose, image)); // 101 market, 102 web view
        }
        pages.add(new CGPromotionData(promotion.getBannerExposeList().get(0), image)); // 201 browser
        // Built directly with three pages: popups 101 and 102, then banner 201.
        PopupDialog dialog = new PopupDialog(activity, LAND, pages);
        dialog.show();
        View flipper = find(dialog, POPUP + "image_viewflipper");

        // Page 1 of 3: left arrow hidden, right arrow shown, more button hidden.
        assertPage(dialog, "1", View.GONE, View.VISIBLE, View.GONE);
        // Down and up at the same x is a tap; down at 200 and up at 100 moves 100 pixels left, a
        // swipe to the next page.
        touch(flipper, 100, 100); // a tap: market, app not installed
        // The dungeon app is not installed yet, so the market page opens.
        assertEquals("market://details?id=com.sybenor.dungeon", nextViewUrl());
        Waits.until(() -> server.clickCount(101) == 1, 5000);

        touch(flipper, 200, 100); // swipe left: next page
        assertPage(dialog, "2", View.VISIBLE, View.VISIBLE, View.GONE);
        // Promotion 102 runs as a web view, so a WebViewDialog opens on its promotion page.
        touch(flipper, 100, 100); // web view
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebViewDialog);
        assertEquals("http://127.0.0.1:18081/promo/102", loadedUrl(web));
        web.dismiss();

        // On the last page the right arrow hides and the more button shows.
        find(dialog, POPUP + "right_button").performClick();
        assertPage(dialog, "3", View.VISIBLE, View.GONE, View.VISIBLE);
        // Banner 201 runs in the browser, so the more button starts a view intent for its page.
        find(dialog, POPUP + "more_button").performClick(); // browser
        assertEquals("http://127.0.0.1:18081/promo/201", nextViewUrl());

        // Two clicks left return to page 1.
        find(dialog, POPUP + "left_button").performClick();
        find(dialog, POPUP + "left_button").performClick();
        assertPage(dialog, "1", View.GONE, View.VISIBLE, View.GONE);
        Apps.installAppFor(activity, "sybenordungeon");
        // Once the dungeon app is installed, the same tap opens it by its scheme instead of the
        // market.
        touch(flipper, 100, 100); // market, app installed: the app opens
        assertEquals("sybenordungeon://", nextViewUrl());

        // Closed before the refresh result comes: the result leaves its pages and it never flips.
        dialog.onResume();
        dialog.dismiss();
        Waits.until(() -> WmCGP.getCGPromotion() != null, 10000);
        Waits.settle(500);
        // Idling the main looper for six seconds runs any delayed work; three children and child 0
        // shown mean the pages were neither replaced nor flipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, ((ViewFlipper) flipper).getChildCount());
        assertEquals(0, ((ViewFlipper) flipper).getDisplayedChild());
    }

    @Test
    public void bannerAtBottomAndTopClickRunsActionCloseRemoves() throws Exception {
        // Portrait show of the default banner, which sits at the bottom.
        WmCGPromotionUI.showBannerCGPromotion(activity, PORT, callback);
        Waits.until(() -> shown.size() == 1, 10000);
        assertTrue(shown.get(0).isSuccess());
        View overlay = lastContentChild();
        View main = overlay.findViewWithTag(BANNER);
        // The close button is laid out ABOVE the main view by its id, so the main view needs a
        // real id.
        assertNotEquals(View.NO_ID, main.getId());
        // At the bottom position the top line shows and the bottom line hides.
        assertEquals(RelativeLayout.TRUE, rules(main)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(main.getId(), rules(overlay.findViewWithTag(BANNER + ".close"))[RelativeLayout.ABOVE]);
        assertEquals(View.VISIBLE, overlay.findViewWithTag(BANNER + ".topline").getVisibility());
        assertEquals(View.GONE, overlay.findViewWithTag(BANNER + ".bottomline").getVisibility());
        CGPromotionImageView image = (CGPromotionImageView) overlay.findViewWithTag(BANNER + ".image");
        // Width 160 is the portrait banner image the server sends.
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // banner_port.png

        // A click runs the browser action and removes the whole overlay from the content view.
        image.performClick(); // browser
        assertEquals("http://127.0.0.1:18081/promo/201", nextViewUrl());
        assertNull(overlay.getParent());
        // The click and the expose of banner 201 each reach the server once.
        Waits.until(() -> server.clickCount(201) == 1 && server.exposeCount(201) == 1, 5000);

        // The same banner moved to the top, shown through the list overload in landscape.
        Map<String, Object> top = WmCGP.getCGPromotion().getBannerExposeList().get(0).getMap();
        top.put("exposePos", "top");
        shown.clear();
        WmCGPromotionUI.showBannerCGPromotion(activity, Collections.singletonList(expose(top)), LAND, callback);
        Waits.until(() -> shown.size() == 1, 10000);
        overlay = lastContentChild();
        main = overlay.findViewWithTag(BANNER);
        // At the top the rules mirror: close is BELOW the main view, and the bottom line shows
        // instead of the top line.
        assertEquals(RelativeLayout.TRUE, rules(main)[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(main.getId(), rules(overlay.findViewWithTag(BANNER + ".close"))[RelativeLayout.BELOW]);
        assertEquals(View.GONE, overlay.findViewWithTag(BANNER + ".topline").getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewWithTag(BANNER + ".bottomline").getVisibility());
        // Close removes the overlay and starts no activity.
        overlay.findViewWithTag(BANNER + ".close").performClick();
        assertNull(overlay.getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stationListShowsItemsWithIconsAndGiftOpensMarket() throws Exception {
        // Shows the station list from the loaded promotion.
        WmCGPromotionUI.showStationPromotion(activity, callback);
        Waits.until(() -> shown.size() == 1, 10000);
        assertTrue(shown.get(0).toString(), shown.get(0).isSuccess());
        final StationListDialog dialog = (StationListDialog) ShadowDialog.getLatestDialog();
        final ListView list = dialog.stationListView;
        // Three children are the header row and two stations; icons load later, so the wait also
        // requires both bitmaps.
        Waits.until(() -> list.getChildCount() == 3 && icon(list, 1) != null && icon(list, 2) != null, 10000);
        assertEquals(View.GONE, dialog.emptyTextView.getVisibility());
        // Title of the station list header.
        assertEquals("위미선물방", text(dialog.header, "weme_cgpromotion_ui_station_title"));
        View row = list.getChildAt(1);
        assertEquals("Sybenor Farm", text(row, "weme_cgpromotion_ui_station_game_name"));
        assertEquals("Grow the islands' finest crops.", text(row, "weme_cgpromotion_ui_station_expose_message"));
        assertEquals("100 gems", text(row, "weme_cgpromotion_ui_station_reward_message"));
        // The reward description is shown with a leading space.
        assertEquals(" [설치 후 로그인]", text(row, "weme_cgpromotion_ui_station_reward_description"));
        assertEquals("Sybenor Puzzle", text(list.getChildAt(2), "weme_cgpromotion_ui_station_game_name"));
        // Width 48 is the station icon image the server sends.
        assertEquals(48, icon(list, 2).getWidth()); // station_icon.png
        // Both stations use one icon URL, so the disk cache under banner holds a single file.
        assertEquals(1, new File(activity.getCacheDir(), "banner").list().length); // one icon URL, cached on disk

        // The gift button opens the farm game's market page, since that app is not installed.
        row.findViewWithTag("weme_cgpromotion_ui_station_gift_button").performClick();
        assertEquals("market://details?id=com.sybenor.farm", nextViewUrl());
        // The server records the click on 301 and an expose of 302.
        Waits.until(() -> server.clickCount(301) == 1 && server.exposeCount(302) == 1, 5000);
        dialog.header.findViewWithTag("weme_cgpromotion_ui_station_close").performClick();
        assertFalse(dialog.isShowing());

        // Built directly with no entries, to check the empty state.
        StationListDialog empty = new StationListDialog(activity, new ArrayList<WmCGPromotionExpose>());
        empty.show();
        Waits.settle(100);
        assertEquals(View.VISIBLE, empty.emptyTextView.getVisibility());
        // The empty message shows in place of rows.
        assertEquals("새로운 이벤트가 준비 중입니다.\n조금만 기다려 주세요!", empty.emptyTextView.getText().toString());
        // With no entries the list holds only its header.
        assertEquals(1, empty.stationListView.getCount()); // the header only
    }

    @Test
    public void endingPopupButtonsAndOnlyOneAtATime() throws Exception {
        // One install covers both recommended game 3 and the ending promotion's app.
        Apps.installAppFor(activity, "sybenorracer"); // recommended game 3 and the ending promotion's app
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Each callback method appends one event string; the whole order is checked at the end.
        WmCGPromotionUI.WmEndingPopupCGPromotionUICallback ending = new WmCGPromotionUI.WmEndingPopupCGPromotionUICallback() {
            public void onShow(WmError error) { events.add("show " + error.getCode()); }
            public void onClickClose() { events.add("close"); }
            public void onClickBanner() { events.add("banner"); }
            public void onClickOtherGames() { events.add("othergames"); }
            public void onClickExit() { events.add("exit"); }
        };
        WmCGPromotionUI.showEndingPopupCGPromotion(activity, PORT, ending);
        // Code 0 on show means the ending popup is up.
        Waits.until(() -> events.contains("show 0"), 10000);
        View popup = lastContentChild();
        // The popup is added as the activity's last content child and tagged as the container.
        assertEquals(ENDING + "container", popup.getTag());
        ImageView banner = (ImageView) popup.findViewWithTag(ENDING + "banner_imageview");
        // Width 120 is the portrait ending image the server sends.
        assertEquals(120, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth()); // ending_port.png
        // Label of the exit button.
        assertEquals("게임종료", ((TextView) popup.findViewWithTag(ENDING + "exit_button")).getText().toString());

        // Other games opens a web dialog on the other-games page for this game, with the installed
        // query the server checks.
        popup.findViewWithTag(ENDING + "othergames_button").performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1:18081/othergames/games/sybenorfk?installed=3", loadedUrl(web));
        web.dismiss();
        // The ending promotion's app is installed, so the banner opens the app by its scheme.
        banner.performClick(); // market, app installed
        assertEquals("sybenorracer://", nextViewUrl());

        // A second show while the first popup is still attached is refused with this code.
        WmCGPromotionUI.showEndingPopupCGPromotion(activity, PORT, ending);
        Waits.until(() -> events.contains("show 536870913"), 10000);
        // Close removes the popup, so a later show can succeed.
        popup.findViewWithTag(ENDING + "close_button").performClick();
        assertNull(popup.getParent());

        WmCGPromotionUI.showEndingPopupCGPromotion(activity, LAND, ending);
        // Six events: show, othergames, banner, refused show, close, and the new show.
        Waits.until(() -> events.size() == 6, 10000);
        // Exit finishes the activity.
        lastContentChild().findViewWithTag(ENDING + "exit_button").performClick();
        assertTrue(activity.isFinishing());
        // The list shows the othergames and banner clicks also reach the callback, in click order.
        assertEquals(Arrays.asList("show 0", "othergames", "banner", "show 536870913", "close", "show 0", "exit"), events);
    }

    /**
     * Builds an expose from an edited map through its non-public Map constructor, by reflection.
     */
    private static WmCGPromotionExpose expose(Map<String, Object> data) throws Exception {
        Constructor<WmCGPromotionExpose> constructor = WmCGPromotionExpose.class.getDeclaredConstructor(Map.class);
        constructor.setAccessible(true);
        return constructor.newInstance(data);
    }

    /**
     * Searches the dialog window's decor view, so any view in the dialog can be found by tag.
     */
    private static View find(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Each flipper page carries its CGPromotionData as tag, which gives the promotion on screen.
     */
    private static long promotionIdOf(Dialog dialog) {
        ViewFlipper flipper = (ViewFlipper) find(dialog, POPUP + "image_viewflipper");
        return ((CGPromotionData) flipper.getCurrentView().getTag()).getCGPromotionExpose().getCGPromotionId();
    }

    /**
     * Total is always "/3", since only the three-page dialog is checked with this helper.
     */
    private static void assertPage(Dialog dialog, String page, int left, int right, int more) {
        assertEquals(page, ((TextView) find(dialog, POPUP + "current_page_textview")).getText().toString());
        assertEquals("/3", ((TextView) find(dialog, POPUP + "total_page_textview")).getText().toString());
        assertEquals(left, find(dialog, POPUP + "left_button").getVisibility());
        assertEquals(right, find(dialog, POPUP + "right_button").getVisibility());
        assertEquals(more, find(dialog, POPUP + "more_button").getVisibility());
    }

    /**
     * Down at time 0 and up at time 10, both at y 10; only the x values differ between a tap and a
     * swipe.
     */
    private static void touch(View view, float downX, float upX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    /**
     * Rule array indexed by RelativeLayout verbs; each value is TRUE or the id of an anchor view.
     */
    private static int[] rules(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
    }

    private static String text(View parent, String tag) {
        return ((TextView) parent.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Null until a BitmapDrawable is set, so polls can wait for the icon download.
     */
    private static Bitmap icon(ListView list, int position) {
        ImageView icon = (ImageView) list.getChildAt(position).findViewWithTag("weme_cgpromotion_ui_station_icon");
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
    }

    /**
     * The web view dialog's WebView is found by its platform tag; the shadow gives the last URL
     * loaded.
     */
    private static String loadedUrl(Dialog dialog) {
        return shadowOf((WebView) find(dialog, "weme_platform_view_dialog_webview")).getLastLoadedUrl();
    }

    /**
     * Overlays are added to android.R.id.content, so the newest one is the last child.
     */
    private View lastContentChild() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Takes the next started intent from the activity's shadow and requires a view action.
     */
    private String nextViewUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
