/*
 * Checks the feedback form opened with a message type. A valid submission reaches the stub server
 * with that type and the signed-in user's id, and then the screen closes. Each invalid field stops
 * the send with its own toast. open signs in user 1 and saves a mobile so the form can pre-fill
 * it, and send fills all three fields and presses submit.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.helper.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedbackTest extends ShopTestCase {

    private static FeedbackActivity open(String type) {
        signIn("1");
        AppUtils.savePreference(context(), "SHARE_USER_MOBILE", "9876543210");
        // The type extra sets the label the form shows and the type value it sends.
        return start(FeedbackActivity.class, new Intent(context(), FeedbackActivity.class).putExtra("BUNDLE_MESSAGE_TYPE", type));
    }

    private static void send(FeedbackActivity activity, String name, String mobile, String message) {
        ((TextView) activity.findViewById(R.id.etName)).setText(name);
        ((TextView) activity.findViewById(R.id.etMobile)).setText(mobile);
        ((TextView) activity.findViewById(R.id.etMessage)).setText(message);
        activity.findViewById(R.id.btSubmit).performClick();
    }

    @Test
    public void suggestionIsSentWithItsTypeAndTheScreenCloses() {
        FeedbackActivity activity = open("Suggestion");
        assertTrue(texts(activity).contains("Suggestion"));
        assertEquals("9876543210", ((TextView) activity.findViewById(R.id.etMobile)).getText().toString());
        ((TextView) activity.findViewById(R.id.etName)).setText("Asha ");
        ((TextView) activity.findViewById(R.id.etMessage)).setText("Please stock mangoes");
        activity.findViewById(R.id.btSubmit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Thank you! We have received your message", ShadowToast.getTextOfLatestToast());
        // Map.of equality compares every key and value, so a missing or extra field in the sent
        // feedback fails the test.
        assertEquals(Map.of("consumer_id", "1", "name", "Asha", "mobile", "9876543210", "feedback", "Please stock mangoes",
                "type", "Suggestion"), server.feedback().get(0));
    }

    @Test
    public void badInputShowsItsToastAndSendsNothing() {
        FeedbackActivity activity = open("Feedback");
        // A name of a single space counts as empty, and a 5-digit mobile is refused; each call has
        // exactly one bad field.
        send(activity, " ", "9876543210", "Good");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        send(activity, "Asha", "98765", "Good");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        send(activity, "Asha", "9876543210", "");
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        // Lets waitFor run once so any queued work finishes before the test checks that nothing
        // was sent.
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }
}
