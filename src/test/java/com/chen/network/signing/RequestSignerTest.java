/*
 * Tests that RequestSigner.INSTANCE.suggestionParams adds _nonce, _timestamp and a _signature. The
 * signature is the SHA-256, in lowercase hex, of the sorted non-empty entries joined as key=value
 * with &.
 */
package com.chen.network.signing;

import static org.junit.Assert.assertEquals;

import com.brisalio.glvo.MyApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Job 21: every request map carries _signature over its sorted non-empty entries. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps a leading zero, so every byte gives exactly two hex digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signsSortedNonEmptyEntriesWithTheNativeLibrary() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Map<String, Object> map = RequestSigner.INSTANCE.suggestionParams("很好 & fine", "");
        // pics is empty, so it is left out. The keys sort as _nonce, _timestamp, suggestion, and
        // the value goes in raw, with its space and & not encoded.
        String expected = "_nonce=" + map.get("_nonce") + "&_timestamp=" + map.get("_timestamp")
                + "&suggestion=很好 & fine";
        assertEquals(sha256(expected), map.get("_signature"));
        assertEquals("", map.get("pics"));
    }
}
