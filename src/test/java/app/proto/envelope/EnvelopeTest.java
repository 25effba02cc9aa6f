/*
 * Checks Envelope's protobuf encoding: a nested Payload is written as field 1, and an envelope
 * with no payload encodes to zero bytes.
 */
package app.proto.envelope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvelopeTest {

    @Test
    public void payloadIsWrittenAsField1() {
        Payload payload = Payload.newBuilder().setText("hi").build();
        byte[] bytes = Envelope.newBuilder().setPayload(payload).build().toByteArray();
        // field 1 (length 4) holding the payload: its field 1 (length 2) = "hi"
        assertArrayEquals(new byte[] {0x0a, 4, 0x0a, 2, 'h', 'i'}, bytes);
    }

    @Test
    public void envelopeWithoutPayloadIsEmpty() {
        // An unset message field writes nothing, so the encoding is empty.
        assertEquals(0, Envelope.newBuilder().build().toByteArray().length);
    }
}
