/*
 * Immutable value holding a library name and a version string, both required non-null, with
 * value-based equality, hashing and a readable string form.
 */
package app.libversion;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class AutoLibraryVersion extends LibraryVersion {

  public final String libraryName;
  public final String version;

  public AutoLibraryVersion(String libraryName, String version) {
    // Checks run in field order, so when both arguments are null the message names libraryName.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Nonnull
  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Nonnull
  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryVersion, not only this class, compares equal when both getter strings match.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs in each field's hash in turn, so objects that are equal
    // under equals share a hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }
}
