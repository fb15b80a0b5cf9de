/*
 * Checks against the local stub server how a 404 answer is handled. HttpGetter.getStream still
 * returns the response body with its connection. JSONGetter.getJSON throws an IOException for the
 * same status.
 */
package com.symetix.neoapplib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.symetix.main.navitech.Expo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Requests the server answers with an error. */
@RunWith(RobolectricTestRunner.class)
public class HttpGetterTest {
    @Test
    public void anErrorAnswerComesWithItsCodeAndBodyAndFailsAJsonRequest() throws Exception {
        new Expo();
        String host = "http://127.0.0.1:" + StubServer.port() + "/";
        // In the pair, key is the body stream and value is the connection; -1, -1 and false are
        // passed through unchanged.
        Pair<InputStream, HttpURLConnection> p = HttpGetter.getStream(host + "geo/none", HttpReqType.GET, null, -1, -1, false);
        assertEquals(404, p.value.getResponseCode());
        // readAllBytes is the InputStream method from Java 9. It reads the error body to its end.
        assertTrue(new String(p.key.readAllBytes(), StandardCharsets.UTF_8).contains("no such request"));

        // With a body and without one.
        for (String path : new String[]{"geo/none", "auth/none"})
            try {
                JSONGetter.getJSON(host + path, HttpReqType.GET, null, -1, -1, false);
                fail(path);
            } catch (IOException e) {
                // Both paths must fail with a message that begins with the status, whether or not
                // the answer has a body.
                assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid code: 404"));
            }
    }
}
