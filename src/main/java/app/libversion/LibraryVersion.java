package app.libversion;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class LibraryVersion {
  /**
   * Return libraryName.
   */
  @Nonnull
  public abstract String getLibraryName();

  /**
   * Returns version string.
   */
  @Nonnull
  public abstract String getVersion();

  /**
   * Creates new LibraryVersion instance.
   *
   * @param libraryName library name
   * @param version library version
   * @return library version
   */
  public static LibraryVersion create(String libraryName, String version) {
    // Both values must be non-null, or the constructor throws NullPointerException. Two instances
    // are equal when their name and version match.
    return new AutoLibraryVersion(libraryName, version);
  }
}
