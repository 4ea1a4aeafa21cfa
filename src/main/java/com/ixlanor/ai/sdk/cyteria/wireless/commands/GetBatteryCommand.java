/*
 * Builds a new 5-byte request on each call: a big-endian length of 5 (the ByteBuffer default
 * order) and then the command byte, giving 00 00 00 05 21.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.commands;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GetBatteryCommand {
    public byte[] toByteArray() {
        ByteBuffer command = ByteBuffer.allocate(5); // length (4 bytes) + cmd (1 byte)
        command.putInt(5); // length
        command.put((byte) 0x21); // cmd
        ((Buffer) command).rewind();
        return command.array();
    }
}
