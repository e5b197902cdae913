/*
 * Checks how InstructionEntity builds a frame from a code and content and splits a received one
 * back into its fields, and the sum and CRC helpers in InstructionUtil. A built frame is 7F A6, a
 * length byte, the code, the content and a check byte.
 */
package com.selmetix.bluetoothalarm.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Job 13: frames built from a code and content, received frames parsed, sum check and CRC. */
public class InstructionTest {

    @Test
    public void buildsAndParsesFrames() {
        // The length is content plus two (6 + 2 = 8); the check byte is the low byte of code plus
        // content: 0x80 + 7 + 30 + 1 + 18 + 0 + 0xF0 = 0x1A8, giving 0xA8.
        byte[] frame = new InstructionEntity((byte) 0x80, new byte[]{7, 30, 1, 18, 0, (byte) 0xF0}).getBuffer();
        assertArrayEquals(new byte[]{0x7F, (byte) 0xA6, 8, (byte) 0x80, 7, 30, 1, 18, 0, (byte) 0xF0, (byte) 0xA8}, frame);

        InstructionEntity parsed = new InstructionEntity(frame);
        assertEquals(0x7F, parsed.getStartCommand());
        assertEquals(8, parsed.getCommandLength());
        assertEquals((byte) 0x80, parsed.getCommandCode());
        assertArrayEquals(new byte[]{7, 30, 1, 18, 0, (byte) 0xF0}, parsed.getCommandContent());
        // With no content the length is 2 and the check byte equals the code alone.
        assertArrayEquals(new byte[]{0x7F, (byte) 0xA6, 2, (byte) 0xB0, (byte) 0xB0},
                new InstructionEntity((byte) 0xB0, new byte[0]).getBuffer());
    }

    @Test
    public void theFramesSizeWinsOverItsLengthByte() {
        // The length byte says 3, which would leave one content byte, yet content is everything
        // between the code and the last byte: 8 - 5 = 3 bytes.
        byte[] longer = {0x7F, (byte) 0xA6, 3, 0x70, 1, 2, 3, 0};
        assertArrayEquals(new byte[]{1, 2, 3}, new InstructionEntity(longer).getCommandContent());
        // 0xC8 is negative as a signed byte; the six-byte frame still yields its one content byte.
        byte[] negativeLength = {0x7F, (byte) 0xA6, (byte) 0xC8, 0x70, 9, 0};
        assertArrayEquals(new byte[]{9}, new InstructionEntity(negativeLength).getCommandContent());
    }

    @Test
    public void shortOrMissingFramesParseEmpty() {
        // Null, or four bytes with no room for a check byte, give code 0 and empty content instead
        // of an exception.
        for (byte[] frame : new byte[][]{null, {0x7F, (byte) 0xA6, 2, 0x70}}) {
            InstructionEntity parsed = new InstructionEntity(frame);
            assertEquals(0, parsed.getCommandCode());
            assertEquals(0, parsed.getCommandContent().length);
        }
    }

    @Test
    public void sumCheckAndCrc() {
        // Only the first three bytes count, and the expected values are the negated sum: -(1 + 2 +
        // 3) = -6 = 0xFA, while -0x80 stays 0x80 in a byte.
        assertEquals((byte) 0xFA, InstructionUtil.getCommandSum(new byte[]{1, 2, 3, 100}, 3));
        assertEquals((byte) 0x80, InstructionUtil.getCommandSum(new byte[]{(byte) 0x80}, 1));
        // CRC-16/MODBUS of "123456789" is 0x4B37; the two bytes come back swapped.
        assertEquals(0x374B, InstructionUtil.getCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFF00, InstructionUtil.getCRC(new byte[]{(byte) 0xFF}));
    }
}
