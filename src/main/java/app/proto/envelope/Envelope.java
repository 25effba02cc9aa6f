package app.proto.envelope;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.firebase_messaging.zze;
import com.google.android.gms.internal.firebase_messaging.zzz;

/** Holds a {@link Payload} and serializes it to bytes. */
public final class Envelope {

  static {
    // Builds one Envelope when the class loads. The builder's payload starts as null, so calling
    // build() without setPayload gives an Envelope whose payload is null.
    new Builder().build();
  }

  /** A Builder for {@link Envelope} messages. */
  public static final class Builder {
    public Payload payload = null;

    public Builder() {}

    /**
     * Sets the value to be returned by {@link Envelope#getPayload()} in the built. The built message
     * will retain a reference to the passed value.
     */
    @NonNull
    public Builder setPayload(@NonNull Payload value) {
      this.payload = value;
      return this;
    }

    /**
     * Returns a new {@link Envelope} instance using the configurations from this {@link Builder}.
     */
    @NonNull
    public Envelope build() {
      return new Envelope(payload);
    }
  }

  /**
   * Returns a new {@link Builder} instance.
   */
  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Returns a byte array of serialized bytes representation of this {@link Envelope} message.
   */
  @NonNull
  public byte[] toByteArray() {
    return zze.zza(this);
  }

  public final Payload payload;

  public Envelope(Payload payload) {
    this.payload = payload;
  }

  /**
   * The inner payload.
   */
  @NonNull
  @zzz(zza = 1)
  public Payload getPayload() {
    return payload;
  }
}
