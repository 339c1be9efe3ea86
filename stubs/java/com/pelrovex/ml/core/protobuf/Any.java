// Stand-in for the shared library's protobuf Any helper: packs a message into p_any (class name + bytes) and unpacks it.
package com.pelrovex.ml.core.protobuf;

import com.google.protobuf.MessageLite;
import com.pelrovex.ml.common.proto.p_any;

public final class Any {

    private Any() {
    }

    public static p_any pack(MessageLite message) {
        return p_any.newBuilder().setType(message.getClass().getName()).setValue(message.toByteString()).build();
    }

    public static MessageLite unpack(p_any any) {
        try {
            MessageLite prototype = (MessageLite) Class.forName(any.getType()).getMethod("getDefaultInstance").invoke(null);
            return prototype.getParserForType().parseFrom(any.getValue());
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot unpack " + any.getType(), e);
        }
    }
}
