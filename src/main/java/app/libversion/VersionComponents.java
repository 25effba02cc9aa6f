/*
 * Factories for container components that each contribute one LibraryVersion to the set that
 * LibraryVersionProvider collects, either fixed up front or computed from the Android Context.
 */
package app.libversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class VersionComponents {
  public static Component<?> createStatic(String libraryName, String version) {
    return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  public static Component<?> createContextual(String libraryName, VersionExtractor<Context> extractor) {
    Component.Builder builder =
            Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    // The version is extracted only when the container builds this component, and a null result
    // makes the AutoLibraryVersion constructor throw NullPointerException.
    builder.factory(container -> LibraryVersion.create(libraryName, extractor.extract(container.get(Context.class))));
    return builder.build();
  }

  /** Provides version string for use with {@link LibraryVersion#create(String, String)}. */
  public interface VersionExtractor<T> {
    String extract(T input);
  }
}
