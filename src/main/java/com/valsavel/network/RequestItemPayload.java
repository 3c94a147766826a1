/*
 * Defines a network payload that asks a golem, given by id, for a quantity of an item named by a
 * string id. The codec writes the three fields in declaration order.
 */
package com.valsavel.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestItemPayload(
    int golemId,
    String itemId,
    int quantity
) implements CustomPacketPayload {

    /**
     * Its key differs from the open-screen key, so receivers can tell the two payloads apart.
     */
    public static final Type<RequestItemPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("valsavel", "request_item")
    );

    /**
     * Codec pairs must follow the constructor's parameter order. The item id is capped at 256
     * characters, and a longer string fails to encode or decode.
     */
    public static final StreamCodec<ByteBuf, RequestItemPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            RequestItemPayload::golemId,
            ByteBufCodecs.stringUtf8(256),
            RequestItemPayload::itemId,
            ByteBufCodecs.VAR_INT,
            RequestItemPayload::quantity,
            RequestItemPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
