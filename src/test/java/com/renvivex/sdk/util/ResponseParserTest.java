/*
 * Checks how ResponseParser turns an SDKResponse into typed values. A SUCCESS status with JSON
 * params yields the parsed boolean, int, int array or bean. A non-success status, a null response
 * or empty params yields defaults instead of an error. Malformed JSON is not caught by the parser,
 * so fastjson's JSONException reaches the caller.
 */
package com.renvivex.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONException;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.system.RespShellCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Sets the public status and paramsJson fields directly, so each case states only these two
     * inputs.
     */
    private static SDKResponse response(SDKResponse.Status status, String params) {
        SDKResponse response = new SDKResponse();
        response.status = status;
        response.paramsJson = params;
        return response;
    }

    @Test
    public void success() {
        assertTrue(ResponseParser.getBoolean(response(SDKResponse.Status.SUCCESS, "{\"result\":true}")));
        assertEquals(7, ResponseParser.getInt(response(SDKResponse.Status.SUCCESS, "{\"result\":7}")));
        assertArrayEquals(new int[]{1, 2}, ResponseParser.getIntArray(response(SDKResponse.Status.SUCCESS, "{\"result\":[1,2]}")));
        // parseResult maps the whole params object onto the given class, so the nested shellResult
        // object fills RespShellCommand's shell result.
        RespShellCommand shell = ResponseParser.parseResult(response(SDKResponse.Status.SUCCESS,
                "{\"shellResult\":{\"result\":2,\"message\":\"no\"}}"), RespShellCommand.class);
        assertEquals(2, shell.getShellResult().getResult());
        assertEquals("no", shell.getShellResult().getMessage());
    }

    @Test
    public void failureGivesDefaults() {
        // The params hold a valid result, yet the FAILED status makes getInt return 0 rather than
        // 7, so the status is checked before the JSON is read.
        SDKResponse failed = response(SDKResponse.Status.FAILED, "{\"result\":7}");
        assertEquals(0, ResponseParser.getInt(failed));
        // On failure parseResult still returns an object with its fields unset, so callers need no
        // null check on the bean itself.
        assertNull(ResponseParser.parseResult(failed, RespShellCommand.class).getShellResult());
        // A null response gives -1, which differs from the 0 returned for a failed one.
        assertEquals(-1, ResponseParser.getInt(null));
        assertNull(ResponseParser.getString(response(SDKResponse.Status.SUCCESS, "")));
    }

    @Test
    public void badJsonIsLeftToFastjson() {
        // The unfinished object makes fastjson throw, and getInt lets the exception through; an
        // empty string passed to parseJson instead returns null.
        assertThrows(JSONException.class, () -> ResponseParser.getInt(response(SDKResponse.Status.SUCCESS, "{result:")));
        assertNull(ResponseParser.parseJson("", RespShellCommand.class));
    }
}
