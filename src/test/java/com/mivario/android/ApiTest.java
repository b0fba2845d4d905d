/*
 * Runs APIHandler against the server. A wallet request sent with the token header returns parsed
 * wallet data, and a 404 from a full URL comes back as a status code plus a formatted error
 * message.
 */
package com.mivario.android;

import android.content.Context;

import com.mivario.android.handler.APIHandler;
import com.mivario.android.utils.GsonHelper;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApiTest extends AppTest {
    private APIHandler.Result result;

    @Test
    public void walletComesBackOverHttpsWithTheClientKeys() throws Exception {
        StandInServer.Account account = new StandInServer.Account();
        account.token = "token-1";
        account.balance = 42;
        // The test holds the server's lock while it changes the token map, as the other tests do.
        synchronized (server) {
            server.tokens.put(account.token, account);
        }
        APIHandler.setHeaderForAPIBase("Authorization", account.token);
        host = new Host("tv-api");
        APIHandler.Listener listener = new APIHandler.Listener() {
            @Override
            public void onAPIResult(Context context, APIHandler.Result r) {
                result = r;
            }
        };
        APIHandler.api("GET /2/Account/Wallet").executeAsync(listener);
        // The listener writes result and this wait polls it. waitFor ticks the clock so the
        // callback can arrive.
        host.waitFor("the wallet", () -> result != null);
        assertNull(result.errorMessage);
        assertEquals(200, result.httpStatusCode);
        assertEquals(42, GsonHelper.accessInt(result.data, "AccountWallet.Balance"));

        // an error without a body keeps its status
        result = null;
        // result was cleared just above, so the wait below ends only on this request's answer.
        APIHandler.api("GET http://web.prizegame.example:3001/nope").executeAsync(listener);
        host.waitFor("the refusal", () -> result != null);
        assertEquals(404, result.httpStatusCode);
        // The expected text includes the status code, so a different failing status gives a
        // different message.
        assertEquals("服务器错误(status code:404)", result.errorMessage);
    }
}
