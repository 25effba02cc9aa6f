// Stands in for the messaging library's internal field-tag annotation (shortened name zzz): marks a
// message's getter with its protobuf field number.
package com.google.android.gms.internal.firebase_messaging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface zzz {
    int zza();
}
