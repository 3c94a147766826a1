/*
 * Defines a network payload that carries one integer golem id. Its registered type key lets the
 * receiving side pick the stream codec that decodes it.
 */
package com.valsavel.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenScreenPayload(int golemId) implements CustomPacketPayload {

    /**
     * Receivers pick this codec by the "valsavel:open_screen" key, so both sides must register it.
     */
    public static final Type<OpenScreenPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("valsavel", "open_screen")
    );

    /**
     * Writes and reads only golemId, as a VarInt, so small ids take a single byte; decoding
     * rebuilds the record through its canonical constructor.
     */
    public static final StreamCodec<ByteBuf, OpenScreenPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            OpenScreenPayload::golemId,
            OpenScreenPayload::new
        );

    /**
     * Returns the shared TYPE constant, so every instance reports the same key.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
