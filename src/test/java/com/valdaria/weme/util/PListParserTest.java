/*
 * Loads WmCGPServerInfo for each WmServerZone value from the server list and checks that every
 * zone resolves to the same local Tonic websocket URL and other-games URL.
 */
package com.valdaria.weme.util;

import static org.junit.Assert.assertEquals;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.cgpromotion.WmCGPServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server list plist gives every zone its Tonic and other-games URLs. */
@RunWith(RobolectricTestRunner.class)
public class PListParserTest {
    @Test
    public void serverListIsReadForEveryZone() {
        for (WmServerZone zone : WmServerZone.values()) {
            WmCGPServerInfo info = WmCGPServerInfo.getCGPServerInfoWithServerZone(RuntimeEnvironment.getApplication(), zone);
            // The zone's name is the failure message, so a zone missing from the list shows by
            // name.
            assertEquals(zone.getName(), "ws://127.0.0.1:18080/", info.getTonicUrl());
            assertEquals(zone.getName(), "http://127.0.0.1:18081/othergames/", info.getWemeEndingPopupOtherGamesView());
        }
    }
}
