/*
 * Checks ProtocolConstant's lookup from a (type, id) pair to the message class. Known pairs give
 * their class, (1, 102) gives the base Message class, and an unlisted pair such as (4, 102) throws
 * IllegalArgumentException.
 */
package com.renvivex.obvara.protocol;

import static org.junit.Assert.assertEquals;

import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.obvara.protocol.remotedesktop.MarkModeMessage;

import org.junit.Test;

public class ProtocolConstantTest {

    @Test
    public void knownPairsMapToTheirClass() {
        assertEquals(ConnectResponse.class, ProtocolConstant.INSTANCE.getClass(1, 101));
        assertEquals(MarkModeMessage.class, ProtocolConstant.INSTANCE.getClass(4, 6));
        assertEquals(Message.class, ProtocolConstant.INSTANCE.getClass(1, 102));
        assertEquals(com.renvivex.obvara.protocol.connect.BaseGranted.class, ProtocolConstant.INSTANCE.getClass(1, 114));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPairThrows() {
        ProtocolConstant.INSTANCE.getClass(4, 102);
    }
}
