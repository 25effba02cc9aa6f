/*
 * Immutable message holding one text value, built either directly or through Builder. The
 * Builder's setText calls chain, and build copies the current text into the message; that text
 * stays null when setText was never called.
 */
package app.proto.envelope;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.firebase_messaging.zzz;

/** The message that an {@link Envelope} carries. */
public final class Payload {

  /** A Builder for {@link Payload} messages. */
  public static final class Builder {
    public String text = null;

    @NonNull
    public Builder setText(@NonNull String value) {
      this.text = value;
      return this;
    }

    @NonNull
    public Payload build() {
      return new Payload(text);
    }
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  public final String text;

  public Payload(String text) {
    this.text = text;
  }

  @zzz(zza = 1)
  public String getText() {
    return text;
  }
}
