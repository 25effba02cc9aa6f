/*
 * Builds a combined version string. The LibraryVersion set that the component container injects is
 * formatted once, at construction, and each getInfo call appends whatever the shared registry
 * holds at that moment. createComponent registers the provider with the container as the
 * VersionInfo implementation.
 */
package app.libversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionProvider implements VersionInfo {

  public final String libraries;
  public final LibraryVersionRegistry registry;

  public LibraryVersionProvider(Set<LibraryVersion> libraries, LibraryVersionRegistry registry) {
    this.libraries = formatLibraries(libraries);
    this.registry = registry;
  }

  public static Component<VersionInfo> createComponent() {
    Component.Builder<VersionInfo> builder =
            Component.builder(VersionInfo.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    // The container supplies every LibraryVersion contributed to the set, such as those made by
    // VersionComponents.
    builder.factory(container -> new LibraryVersionProvider(container.setOf(LibraryVersion.class), LibraryVersionRegistry.getInstance()));
    return builder.build();
  }

  /**
   * Joins entries as name/version, separated by single spaces with none at the end: {a 1.0, b 2.0}
   * gives "a/1.0 b/2.0" in set iteration order, and an empty set gives an empty string.
   */
  public static String formatLibraries(Set<LibraryVersion> libraries) {
    final StringBuilder builder = new StringBuilder();

    for (Iterator<LibraryVersion> it = libraries.iterator(); it.hasNext(); ) {
      final LibraryVersion library = it.next();
      builder.append(library.getLibraryName());
      builder.append('/');
      builder.append(library.getVersion());
      if (it.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  @Override
  public String getInfo() {
    if (registry.getLibraries().isEmpty()) {
      return libraries;
    } else {
      return libraries + ' ' + formatLibraries(registry.getLibraries());
    }
  }
}
