/*
 * Drives the promotion SDK's static entry points on WmCGP against a local PromotionServer, then
 * checks the loaded promotion lists and the requests and actions the server recorded. Every test
 * calls init first, and its later calls read or act on the promotion that init loaded. The helpers
 * turn the SDK's callbacks into blocking calls: an array slot captures what the callback delivers,
 * and Waits.until polls that slot for up to 15 seconds. setUp gives each test a fresh server and
 * an expired ending popup, so request counts start from zero.
 */
package com.valdaria.weme.cgpromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmError;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionBannerPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promoserver.PromotionServer;
import testsupport.Apps;
import testsupport.Waits;

/** The promotion SDK's calls against the promotion server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WmCGPTest {
    /**
     * Game id sent on every init; the nosuchgame case shows the server answers 404 for an id it
     * does not know.
     */
    private static final String GAME = "sybenorfk";
    private static final WmServerZone ZONE = WmServerZone.WM_SERVER_ZONE_KR_BETA;
    private final Context context = RuntimeEnvironment.getApplication();
    private PromotionServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so counts such as requestCount(...) == 1 only see this test's
        // requests.
        server = PromotionServer.start();
        // Ending popup is held between loads, as the first test shows; expiring it makes each
        // test's init fetch it again.
        WmCGPromotionEndingPopup.expireEndingPopupCGPromotion();
    }

    @After
    public void tearDown() throws Exception {
        // initFailsWhenServerRefusesOrIsGone stops the server itself and nulls the field, so the
        // check skips a second stop.
        if (server != null) server.stop();
    }

    private WmError init(WmServerZone zone, String game, String market, String idp, String player) throws Exception {
        // One-slot array because the lambda can only capture an effectively final local; the
        // callback writes the slot and the poll reads it.
        final WmError[] result = new WmError[1];
        WmCGP.initCGP(context, zone, game, market, idp, player, r -> result[0] = r);
        Waits.until(() -> result[0] != null, 15000);
        return result[0];
    }

    /**
     * Fixes zone, game and the google market, so tests vary only the idp and the player.
     */
    private WmError init(String idp, String player) throws Exception {
        return init(ZONE, GAME, "google", idp, player);
    }

    private WmCGPromotion refresh() throws Exception {
        // Slot 0 takes the error and slot 1 the promotion; a failed refresh fails the test here
        // with the error's text as message.
        final Object[] result = new Object[2];
        WmCGP.refreshPromotion((r, p) -> { result[0] = r; result[1] = p; });
        Waits.until(() -> result[0] != null, 15000);
        assertTrue(result[0].toString(), ((WmError) result[0]).isSuccess());
        return (WmCGPromotion) result[1];
    }

    /**
     * Maps expose or completed entries to their ids; any other element type fails on the cast to
     * WmCGPromotionCompleted.
     */
    private static List<Long> ids(List<?> list) {
        List<Long> ids = new ArrayList<Long>();
        for (Object o : list) {
            ids.add(o instanceof WmCGPromotionExpose ? ((WmCGPromotionExpose) o).getCGPromotionId()
                    : ((WmCGPromotionCompleted) o).getCGPromotionId());
        }
        return ids;
    }

    /**
     * Counts exact action strings the server recorded, e.g. "2001.device login" after player 2001
     * logs in with the device idp.
     */
    private int count(String action) {
        return Collections.frequency(server.actions(), action);
    }

    @Test
    public void initLoadsPromotionAndEndingPopup() throws Exception {
        assertTrue(init("device", "1001").isSuccess());

        WmCGPromotion promotion = WmCGP.getCGPromotion();
        // Popup ids come back in the server's order, 101 then 102.
        assertEquals(Arrays.asList(101L, 102L), ids(promotion.getPopupExposeList()));
        assertEquals(WmCGPromotionBannerPosition.WM_CGPROMOTION_BANNER_POSITION_BOTTOM,
                promotion.getBannerExposeList().get(0).getBannerPosition());
        assertEquals(Arrays.asList(301L, 302L), ids(promotion.getStationExposeList()));
        assertEquals(Arrays.asList(401L), ids(promotion.getEndingPopupExposeList()));
        assertEquals(Arrays.asList(91L, 92L), ids(promotion.getCompletedList()));
        assertTrue(promotion.getActionList().isEmpty());

        // initCGP fetched the ending popup once; asking for it again is served from that load
        Waits.until(() -> server.requestCount("banner://") == 1, 15000);
        final Object[] ending = new Object[2];
        WmCGPromotionEndingPopup.getEndingPopupCGPromotion((r, e) -> { ending[0] = r; ending[1] = e; });
        Waits.until(() -> ending[0] != null, 15000);
        WmCGPromotionEndingPopup popup = (WmCGPromotionEndingPopup) ending[1];
        assertEquals(Long.valueOf(401), popup.getCGPromotionId());
        assertEquals(2, popup.getRecommendGameList().size());
        assertEquals(1, server.requestCount("banner://"));
    }

    @Test
    public void naverPlayerKeyComesFromServer() throws Exception {
        assertTrue(init("naver", "77").isSuccess());

        String key = CGPromotionService.getPlayerKey();
        assertTrue(key, key.startsWith("naver-"));
        // requestCount matches by prefix (the empty prefix below counts every request), so this
        // counts lookups of this one key.
        assertEquals(1, server.requestCount("promotion://whitewine/2.0/info/games/sybenorfk/playerkeys/" + key + "?"));
    }

    @Test
    public void initFailsWhenServerRefusesOrIsGone() throws Exception {
        assertEquals(404, init(ZONE, "nosuchgame", "google", "device", "1001").getCode());

        // Stopping and nulling the server means the next init cannot reach it, and tearDown skips
        // the stop.
        server.stop();
        server = null;
        // no player key for a naver player
        assertEquals(268435458, init("naver", "77").getCode());
    }

    @Test
    public void missingArgumentsAreRefused() throws Exception {
        // One call per argument left null; each is refused with the same code.
        assertEquals(268435458, init(null, GAME, "google", "device", "1").getCode());
        assertEquals(268435458, init(ZONE, null, "google", "device", "1").getCode());
        assertEquals(268435458, init(ZONE, GAME, null, "device", "1").getCode());
        assertEquals(268435458, init(ZONE, GAME, "google", null, "1").getCode());
        assertEquals(268435458, init(ZONE, GAME, "google", "device", null).getCode());
        // The empty prefix matches every request, so zero shows all five refusals happened before
        // any network call.
        assertEquals(0, server.requestCount(""));
    }

    @Test
    public void refreshPromotionLoadsAgain() throws Exception {
        init("device", "1001");
        WmCGPromotion first = WmCGP.getCGPromotion();

        // refresh blocks until the callback and fails the test if its error is not a success.
        WmCGPromotion second = refresh();

        // A refresh yields a new promotion object, and getCGPromotion then returns that new one.
        assertNotSame(first, second);
        assertSame(second, WmCGP.getCGPromotion());
        // Two info requests: one from init and one from the refresh.
        assertEquals(2, server.requestCount("promotion://whitewine/2.0/info/"));
    }

    @Test
    public void logExposesCountsOnServer() throws Exception {
        init("device", "1001");
        final WmError[] result = new WmError[1];

        // Only the popup list is logged, so 101 and 102 count once each and banner 201 stays at
        // zero.
        WmCGP.logExposes(WmCGP.getCGPromotion().getPopupExposeList(), r -> result[0] = r);

        Waits.until(() -> result[0] != null, 15000);
        assertTrue(result[0].isSuccess());
        assertEquals(1, server.exposeCount(101));
        assertEquals(1, server.exposeCount(102));
        assertEquals(0, server.exposeCount(201));
    }

    @Test
    public void closedCompletedPromotionIsGoneAfterRefresh() throws Exception {
        init("device", "1001");
        // Index 1 of the completed list [91, 92] is promotion 92.
        WmCGPromotionCompleted completed = WmCGP.getCGPromotion().getCompletedList().get(1);
        // A slot per close call, so the second wait cannot end on the first call's result.
        final WmError[] result = new WmError[2];

        completed.closeCGPromotion(r -> result[0] = r);
        Waits.until(() -> result[0] != null, 15000);
        assertTrue(result[0].isSuccess());
        // After 92 is closed, a refresh lists only 91.
        assertEquals(Arrays.asList(91L), ids(refresh().getCompletedList()));

        // closing it again is refused by the server
        completed.closeCGPromotion(r -> result[1] = r);
        Waits.until(() -> result[1] != null, 15000);
        assertEquals(404, result[1].getCode());
    }

    @Test
    public void firstLoginIsSentOncePerPlayer() throws Exception {
        init("device", "2001");
        // A player's first init sends both login and firstlogin.
        Waits.until(() -> count("2001.device login") == 1 && count("2001.device firstlogin") == 1, 15000);

        // A second init for 2001 sends another login; a new player 2002 still gets its own
        // firstlogin.
        init("device", "2001");
        Waits.until(() -> count("2001.device login") == 2, 15000);
        init("device", "2002");
        Waits.until(() -> count("2002.device firstlogin") == 1, 15000);

        // The pause lets any late duplicate arrive before the final count is checked.
        Waits.settle(300);
        assertEquals(1, count("2001.device firstlogin"));
    }

    @Test
    public void promotionsOfInstalledAppsAreLeftOut() throws Exception {
        // Apps are installed before init, so the filtering happens when the promotion is loaded.
        Apps.installAppFor(context, "sybenordungeon");
        Apps.installAppFor(context, "sybenorfarm");

        init("device", "1001");

        // 101 is a first-login popup for the dungeon game, 301 a station for the farm game
        assertEquals(Arrays.asList(102L), ids(WmCGP.getCGPromotion().getPopupExposeList()));
        assertEquals(Arrays.asList(302L), ids(WmCGP.getCGPromotion().getStationExposeList()));
    }
}
