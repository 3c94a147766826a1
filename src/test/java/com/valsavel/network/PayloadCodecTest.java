/*
 * Round-trips each payload through a fresh Netty buffer and expects an equal record back. It also
 * expects an item id over 256 characters to be refused on encode.
 */
package com.valsavel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import net.minecraft.network.codec.StreamCodec;

class PayloadCodecTest {
    private static <T> T roundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @Test
    void bothPayloadsComeBackEqual() {
        assertEquals(new OpenScreenPayload(300), roundTrip(OpenScreenPayload.STREAM_CODEC, new OpenScreenPayload(300)));
        RequestItemPayload request = new RequestItemPayload(7, "minecraft:red_wool", 576);
        assertEquals(request, roundTrip(RequestItemPayload.STREAM_CODEC, request));
    }

    @Test
    void anItemIdLongerThan256CharactersFailsToEncode() {
        // The 10 characters of minecraft: plus 250 letters make 260, over the 256 limit.
        RequestItemPayload request = new RequestItemPayload(7, "minecraft:" + "a".repeat(250), 1);
        assertThrows(IllegalArgumentException.class, () -> RequestItemPayload.STREAM_CODEC.encode(Unpooled.buffer(), request));
    }
}
