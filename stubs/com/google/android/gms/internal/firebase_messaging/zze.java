// Stands in for the messaging library's internal message encoder (shortened name zze): writes a
// message as protobuf bytes from its @zzz-tagged getters, in field-number order.
package com.google.android.gms.internal.firebase_messaging;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class zze {

    public static byte[] zza(Object message) {
        List<Method> getters = new ArrayList<>();
        for (Method getter : message.getClass().getMethods()) {
            if (getter.isAnnotationPresent(zzz.class)) getters.add(getter);
        }
        getters.sort(Comparator.comparingInt(getter -> getter.getAnnotation(zzz.class).zza()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Method getter : getters) {
            Object value;
            try {
                value = getter.invoke(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) continue;
            int tag = getter.getAnnotation(zzz.class).zza() << 3;
            if (value instanceof Integer || value instanceof Long) {
                varint(out, tag);
                varint(out, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                varint(out, tag);
                varint(out, (Boolean) value ? 1 : 0);
            } else {
                byte[] bytes = value instanceof String
                        ? ((String) value).getBytes(StandardCharsets.UTF_8) : zza(value);
                varint(out, tag | 2);
                varint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
