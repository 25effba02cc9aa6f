package app.libversion;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class VersionUtils {

  /**
   * Returns null instead of failing when KotlinVersion cannot be loaded.
   */
  @Nullable
  public static String getVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      // the class is not present at runtime
      return null;
    }
  }
}
