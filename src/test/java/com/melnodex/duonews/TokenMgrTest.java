/*
 * Robolectric tests of the token manager against the loopback news server, which the class starts
 * once through TestHost.server() and keeps in a static field. Before each test, the code waits
 * until the private "duo_news" preferences hold a non-empty "key_token". A test then seeds that
 * token and its save time, calls init or getTokenFromNet, and checks the token the manager reports
 * against the stored one and against the server's count of issued tokens. The last test points
 * duonews.base_url at a throwaway HttpServer and calls TestHost.server() again in its finally
 * block once that server stops.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melnodex.duonews.bean.token.TokenResponse;
import com.melnodex.duonews.city.TokenMgr;
import com.melnodex.duonews.http.HttpUtils;
import com.melnodex.duonews.http.IDataListener;
import com.melnodex.duonews.http.UrlParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class TokenMgrTest {
    /**
     * One day in milliseconds, 86,400,000. The long factor keeps products such as 91 * DAY
     * (7,862,400,000) from overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static NewsApiServer server;
    /**
     * Fetched from TokenMgr.Companion.getInstance() each time a test instance is built.
     */
    private final TokenMgr tokenMgr = TokenMgr.Companion.getInstance();
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        server = TestHost.server();
    }

    @Before
    public void waitForStartToken() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("duo_news", Context.MODE_PRIVATE);
        // Each test starts only once a token has been saved, so assertions do not race the first
        // fetch.
        TestHost.waitUntil(() -> !prefs.getString("key_token", "").isEmpty());
    }

    @Test
    public void startFetchesMissingTokenAndCachesIt() {
        assertEquals(prefs.getString("key_token", ""), tokenMgr.getToken());
        // Zero is the default for a missing key, so any other value means a save time was written.
        assertNotEquals(0, prefs.getLong("key_token_save_time", 0));
    }

    @Test
    public void cachedTokenIsReusedForNinetyDays() {
        // The count is read before the test, so the check compares only this test's requests,
        // whatever earlier tests registered.
        int issued = server.issuedTokens();
        // The token is 89 days old. commit() writes synchronously, so init reads these values.
        prefs.edit().putString("key_token", "cached").putLong("key_token_save_time", System.currentTimeMillis() - 89 * DAY).commit();
        tokenMgr.init();
        TestHost.settle();
        assertEquals("cached", tokenMgr.getToken());
        // An unchanged count shows that no registration request reached the server.
        assertEquals(issued, server.issuedTokens());
    }

    @Test
    public void expiredTokenIsFetchedAgainOneRequestAtATime() {
        int issued = server.issuedTokens();
        // The token is 91 days old. Calling both init and getTokenFromNet below and then expecting
        // exactly one more issued token checks that the two calls share one request.
        prefs.edit().putString("key_token", "old").putLong("key_token_save_time", System.currentTimeMillis() - 91 * DAY).commit();
        tokenMgr.init();
        tokenMgr.getTokenFromNet();
        TestHost.waitUntil(() -> !prefs.getString("key_token", "").equals("old"));
        TestHost.settle();
        assertEquals(prefs.getString("key_token", ""), tokenMgr.getToken());
        assertEquals(issued + 1, server.issuedTokens());
    }

    @Test
    public void emptyOrNullReplyFailsOnTheMainThreadSoTheTokenIsFetchedAgain() throws Exception {
        // A one-element array lets the handler lambda read a body that the test changes later. The
        // body starts as the JSON literal null.
        String[] body = {"null"};
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty reply
            // is sent.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        System.setProperty("duonews.base_url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        try {
            // The null value means onFail has not run yet, and waitUntil below ends once it has.
            Boolean[] failedOnMain = {null};
            HttpUtils.INSTANCE.doGet(UrlParams.INSTANCE.getBASE_URL(), new HashMap<>(), TokenResponse.class, new IDataListener<TokenResponse>() {
                @Override
                public void onSuccess(TokenResponse data) {
                }

                @Override
                public void onFail() {
                    failedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                }

                @Override
                public void onCancel() {
                }
            });
            TestHost.waitUntil(() -> failedOnMain[0] != null);
            assertTrue(failedOnMain[0]);

            // The reply switches to an empty body, and a token fetch is made against it.
            body[0] = "";
            tokenMgr.getTokenFromNet();
            TestHost.settle();
        } finally {
            broken.stop(0);
            TestHost.server();
        }
        String before = tokenMgr.getToken();
        tokenMgr.getTokenFromNet();
        // Once the regular server is back, another fetch must change the token.
        TestHost.waitUntil(() -> !tokenMgr.getToken().equals(before));
    }
}
