/*
 * Checks that the event-report bridge handler answers each call exactly once with a JSON status:
 * "0" for a complete event and "-1" for an incomplete or empty one.
 */
package com.calvalio.webcontainer.bridgehandler;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportEventBridgeHandlerTest {

    private String status(String arg) throws Exception {
        List<String> replies = new ArrayList<>();
        // The callback is the list's add, so every reply the handler gives is collected and
        // exactly one is required.
        new ReportEventBridgeHandler().handler(RuntimeEnvironment.getApplication(), arg, replies::add);
        assertEquals(1, replies.size());
        return new JSONObject(replies.get(0)).getString("status");
    }

    @Test
    public void reportsCompleteEventsAndRefusesIncompleteOnes() throws Exception {
        assertEquals("0", status("{\"page_name\":\"h5_page\",\"event_id\":\"open\",\"model_name\":\"web\","
                + "\"log_level\":\"1\",\"extra\":{\"from\":\"test\"}}"));
        // Dropping only extra turns the status to "-1", so extra is required along with the other
        // fields.
        assertEquals("-1", status("{\"page_name\":\"h5_page\",\"event_id\":\"open\",\"model_name\":\"web\",\"log_level\":\"1\"}"));
        assertEquals("-1", status(""));
    }
}
