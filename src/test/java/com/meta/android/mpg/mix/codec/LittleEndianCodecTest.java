/*
 * Round-trips values through LittleEndianCodec and checks byte order, the range check on writes
 * and the bounds checks on reads and writes. A writer returns false without writing when the value
 * or the buffer does not fit.
 */
package com.meta.android.mpg.mix.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte codec that the downloader's temp file rests on, run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class LittleEndianCodecTest {

    @Test
    public void writesLowByteFirstAndReadsBackUnsigned() {
        byte[] out = new byte[4];
        assertTrue(LittleEndianCodec.writeUInt32(0xFFFFFFFEL, out, 0));
        // 0xFFFFFFFE is stored low byte first: FE, then three FF.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, out);
        assertEquals(0xFFFFFFFEL, LittleEndianCodec.readUInt32(out, 0));
        // The same four bytes read as signed give -2, the two's-complement value.
        assertEquals(-2, LittleEndianCodec.readInt32(out, 0));
    }

    @Test
    public void refusesValuesOutOfRangeAndShortBuffers() {
        byte[] out = new byte[8];
        assertFalse(LittleEndianCodec.writeUInt32(-1L, out, 0));
        // 0x10000 is 65536, one past the largest 16-bit value.
        assertFalse(LittleEndianCodec.writeUInt16(0x10000, out, 0));
        // Eight bytes from offset 1 would need a ninth byte.
        assertFalse(LittleEndianCodec.writeInt64(1L, out, 1));
        assertArrayEquals(new byte[8], out);
        // A read that does not fit returns 0.
        assertEquals(0, LittleEndianCodec.readInt64(out, 1));
    }

    @Test
    public void int64KeepsEveryBit() {
        byte[] out = new byte[8];
        // The top bit is set, so the value is negative; an equal read-back proves the sign bit and
        // all lower bits survive.
        assertTrue(LittleEndianCodec.writeInt64(0x8123456789ABCDEFL, out, 0));
        assertEquals(0x8123456789ABCDEFL, LittleEndianCodec.readInt64(out, 0));
    }
}
