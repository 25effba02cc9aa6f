/*
 * Process-wide holder of a set of LibraryVersion entries, created lazily through double-checked
 * locking.
 */
package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {

  public static volatile LibraryVersionRegistry instance;

  public final Set<LibraryVersion> libraries = new HashSet<>();

  public static LibraryVersionRegistry getInstance() {
    // Copying the volatile field into a local means the common path does one volatile read, and
    // the second check under the lock keeps the instance single.
    LibraryVersionRegistry registry = instance;
    if (registry == null) {
      synchronized (LibraryVersionRegistry.class) {
        registry = instance;
        if (registry == null) {
          registry = new LibraryVersionRegistry();
          instance = registry;
        }
      }
    }
    return registry;
  }

  public Set<LibraryVersion> getLibraries() {
    synchronized (libraries) {
      return Collections.unmodifiableSet(libraries);
    }
  }
}
