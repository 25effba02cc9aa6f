package app.libversion;

import androidx.annotation.Nullable;

public final class VersionUtils {

  /**
   * Returns null instead of failing when g.c_2 cannot be loaded.
   */
  @Nullable
  public static String getVersion() {
    try {
      return g.c_2.e.toString();
    } catch (NoClassDefFoundError ex) {
      // the class is not present at runtime
      return null;
    }
  }
}
