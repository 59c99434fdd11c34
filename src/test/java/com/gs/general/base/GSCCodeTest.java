/*
 * Pins the order in which GSCCode chooses an error message and how its CDN code table reacts to
 * updates. The CDN table is a static map, so tearDown clears it after each test to keep one test's
 * entries out of the next.
 */
package com.gs.general.base;

import static org.junit.Assert.assertEquals;

import com.http.lib.exception.HttpException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSCCodeTest {

    @After
    public void tearDown() {
        GSCCode.CDN_CODE_MAP.clear();
    }

    @Test
    public void messageSourcesInOrder() {
        // The CDN JSON maps numeric code strings to message text under error_code.
        GSCCode.initCDNCodeMap("{\"error_code\":{\"-2\":\"cdn token text\",\"500002\":\"cdn pwd\"}}");
        // server message first
        assertEquals("server says", GSCCode.getErrorMessage("server says", "fallback", "-2"));
        // then the CDN table, which overrides the built-in text
        assertEquals("cdn token text", GSCCode.getErrorMessage("", "fallback", "-2"));
        // then the built-in table
        assertEquals(GSCCode.CODE_MAP.get(GSCCode.E_API_SIGN_INVALID), GSCCode.getErrorMessage(null, "fallback", "-3"));
        // then the caller's message, unless it is "invalid response"
        assertEquals("fallback", GSCCode.getErrorMessage(null, "fallback", "-11"));
        assertEquals("unknown error", GSCCode.getErrorMessage(null, "invalid response", "-11"));
        // a code that is no number skips both tables
        assertEquals("fallback", GSCCode.getErrorMessage("", "fallback", "x-3"));
    }

    @Test
    public void cdnTableKeptOnBadInputAndCutAtBadKey() {
        GSCCode.initCDNCodeMap("{\"error_code\":{\"-2\":\"first\"}}");
        // Input without error_code leaves the table loaded before it unchanged, and so does input
        // that is not JSON.
        GSCCode.initCDNCodeMap("{\"other\":{}}");
        assertEquals("first", GSCCode.getErrorMessage(null, null, "-2"));
        GSCCode.initCDNCodeMap("not json");
        assertEquals("first", GSCCode.getErrorMessage(null, null, "-2"));
        GSCCode.initCDNCodeMap("{\"error_code\":{\"x1\":\"bad\"}}");
        // A non-numeric key leaves the table empty, without even the -2 entry loaded before.
        assertEquals(0, GSCCode.CDN_CODE_MAP.size());
    }

    @Test
    public void cancelledRequestGivesEmptyMessage() {
        // A network error whose message is Canceled yields an empty message, while other network
        // messages such as timeout pass through unchanged.
        assertEquals("", GSCCode.getErrorMessage(new HttpException(HttpException.ERROR_NETWORK, "Canceled", null)));
        assertEquals("timeout", GSCCode.getErrorMessage(new HttpException(HttpException.ERROR_NETWORK, "timeout", null)));
    }
}
