package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.duonews.city.TokenMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class TokenMgrTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private static NewsApiServer server;
    private final TokenMgr tokenMgr = TokenMgr.Companion.getInstance();
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        server = TestHost.server();
    }

    @Before
    public void waitForStartToken() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("duo_news", Context.MODE_PRIVATE);
        TestHost.waitUntil(() -> !prefs.getString("key_token", "").isEmpty());
    }

    @Test
    public void startFetchesMissingTokenAndCachesIt() {
        assertEquals(prefs.getString("key_token", ""), tokenMgr.getToken());
        assertNotEquals(0, prefs.getLong("key_token_save_time", 0));
    }

    @Test
    public void cachedTokenIsReusedForNinetyDays() {
        int issued = server.issuedTokens();
        prefs.edit().putString("key_token", "cached").putLong("key_token_save_time", System.currentTimeMillis() - 89 * DAY).commit();
        tokenMgr.init();
        TestHost.settle();
        assertEquals("cached", tokenMgr.getToken());
        assertEquals(issued, server.issuedTokens());
    }

    @Test
    public void expiredTokenIsFetchedAgainOneRequestAtATime() {
        int issued = server.issuedTokens();
        prefs.edit().putString("key_token", "old").putLong("key_token_save_time", System.currentTimeMillis() - 91 * DAY).commit();
        tokenMgr.init();
        tokenMgr.getTokenFromNet();
        TestHost.waitUntil(() -> !prefs.getString("key_token", "").equals("old"));
        TestHost.settle();
        assertEquals(prefs.getString("key_token", ""), tokenMgr.getToken());
        assertEquals(issued + 1, server.issuedTokens());
    }
}
