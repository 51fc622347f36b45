/*
 * Accepts names like app-1.apk for package app, but not application.apk, because the hyphen after
 * the name is required.
 */
package app.split;

import java.io.File;
import java.io.FilenameFilter;

public final class PackageApkFilter implements FilenameFilter {

  public final String packageName;

  public PackageApkFilter(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public final boolean accept(File dir, String name) {
    return name.startsWith(packageName + "-") && name.endsWith(".apk");
  }
}
