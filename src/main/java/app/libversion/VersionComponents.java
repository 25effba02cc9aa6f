package app.libversion;

import android.content.Context;

import d.c.d.k.m;
import d.c.d.k.t;

public class VersionComponents {
  public static m<?> createStatic(String libraryName, String version) {
    return m.g(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  /**
   * The extractor runs inside the factory, so the version is read from the Context that the
   * container supplies. Context is declared as a dependency below.
   */
  public static m<?> createContextual(String libraryName, VersionExtractor<Context> extractor) {
    m.b builder =
            m.h(LibraryVersion.class);
    builder.b(t.i(Context.class));
    builder.f(container -> LibraryVersion.create(libraryName, extractor.extract(container.a(Context.class))));
    return builder.d();
  }

  /** Provides version string for use with {@link LibraryVersion#create(String, String)}. */
  public interface VersionExtractor<T> {
    String extract(T input);
  }
}
