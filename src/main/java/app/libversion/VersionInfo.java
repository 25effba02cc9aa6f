package app.libversion;

/** Exposes SDK version string. */
public interface VersionInfo {
  /** Collects version of all libraries together */
  String getInfo();
}
