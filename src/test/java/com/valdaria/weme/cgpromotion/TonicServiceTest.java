/*
 * Sends a GET through TonicService to a local promotion server that each test starts and
 * initializes the service against. The checks cover a success with the decoded reply body, a
 * server error whose code and message become the result, and separate result codes for when no
 * server is running and when the device reports no connection.
 */
package com.valdaria.weme.cgpromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.server.TonicResponseData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import promoserver.PromotionServer;

/** A Tonic request through TonicService to the promotion server replacement and back. */
@RunWith(RobolectricTestRunner.class)
public class TonicServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set to null by a test that stops it early, so tearDown does not stop it twice.
     */
    private PromotionServer server;

    @Before
    public void setUp() throws Exception {
        server = PromotionServer.start();
        // Initialized after the server starts, on every test, with the beta zone.
        TonicService.initialize(context, WmServerZone.WM_SERVER_ZONE_KR_BETA);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    private static TonicResponseData ending(String game) {
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "GET");
        // The arguments name the service, its version and the path, which ends with the game id;
        // the header carries only the HTTP method.
        return TonicService.request("banner", "banner/1.0", "ending/games/" + game, header, null);
    }

    @Test
    public void requestGetsTheReplyBody() {
        TonicResponseData reply = ending("sybenorfk");

        assertTrue(reply.getResult().toString(), reply.getResult().isSuccess());
        // The body arrives as nested maps and lists, and JSON integers come back as Long, which is
        // why the check uses 401L.
        Map body = (Map) reply.getResponse();
        assertEquals(401L, ((Map) body.get("endingBannerInfo")).get("exposeId"));
        assertEquals(2, ((List) body.get("recommendGameList")).size());
    }

    @Test
    public void serverErrorCodeBecomesTheResult() {
        TonicResponseData reply = ending("nosuchgame");

        // The server's 404 status becomes the result code, and its message text appears in the
        // result's string form.
        assertEquals(404, reply.getResult().getCode());
        assertTrue(reply.getResult().toString(), reply.getResult().toString().contains("unknown game: nosuchgame"));
    }

    @Test
    public void noServerGivesTimeOutError() throws Exception {
        // Stopping the server before the request makes the call fail with the code checked below,
        // not an HTTP status.
        server.stop();
        server = null;

        assertEquals(268435461, ending("sybenorfk").getResult().getCode());
    }

    @Test
    public void networkDownGivesNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports the active Wi-Fi network as disconnected,
        // which gives a different result code than a stopped server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertEquals(268435460, ending("sybenorfk").getResult().getCode());
    }
}
