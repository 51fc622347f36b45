// Stand-in for the crash reporter the app reaches by reflection (not served): it logs what it would report.
package com.noveogroup.android.log;

public final class TelemetryLogger {

  private static final Logger logger = LoggerManager.getLogger(TelemetryLogger.class);

  public static void initializeCrashlytics() {
    logger.i("Crash reporting initialized");
  }

  public static void reportUnexpected(Exception error) {
    logger.e(error, "Unexpected error reported");
  }
}
