/*
 * Gives each class a logger named after it by reading the caller's stack frame, and keeps one
 * lazily created instance. That instance stores a random install id in shared preferences, and as
 * an uncaught-exception handler it logs and then delegates. getFiid returns something only after
 * initializeReconfigurations has run.
 */
package com.noveogroup.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Hands out loggers named after the calling class, keeps the install id shown on the About screen,
 * and, once installed as the default uncaught-exception handler, logs a crash before handing it on
 * to the handler it replaced.
 */
public final class TelemetryLoggerManager implements Thread.UncaughtExceptionHandler {

  private static final Logger logger = LoggerManager.getLogger(TelemetryLoggerManager.class);
  private static TelemetryLoggerManager instance;

  public Thread.UncaughtExceptionHandler oldUncaughtExceptionHandler;
  private String fiid;

  /**
   * Frame 0 is this method, frame 1 its caller (usually a static initialiser).
   */
  public static Logger getLogger() {
    // A Throwable is built on every call to read the stack; called through a helper method, the
    // logger would take the helper's class name.
    return LoggerManager.getLogger(new Throwable().getStackTrace()[1].getClassName());
  }

  public static synchronized TelemetryLoggerManager getInstance() {
    // Created on first use under the class lock, so all threads share one instance.
    if (instance == null) {
      instance = new TelemetryLoggerManager();
    }
    return instance;
  }

  /**
   * Loads the install id, creating and saving a random one on the first start.
   */
  public void initializeReconfigurations(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("telemetry", Context.MODE_PRIVATE);
    String id = preferences.getString("fiid", null);
    if (id == null) {
      // A 36-character UUID string without its four hyphens leaves 32 hex digits.
      id = UUID.randomUUID().toString().replace("-", "");
      // apply writes in the background, while fiid is set in memory right away.
      preferences.edit().putString("fiid", id).apply();
    }
    fiid = id;
  }

  /**
   * Nothing is reconfigured at run time: the logging configuration is read once at start-up.
   */
  public void refresh(boolean force) {
  }

  /**
   * Null until initializeReconfigurations has run.
   */
  public String getFiid() {
    return fiid;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable error) {
    logger.e(error, "Uncaught exception in thread " + thread.getName());
    // Without a previous handler, only the log entry is made.
    if (oldUncaughtExceptionHandler != null) {
      oldUncaughtExceptionHandler.uncaughtException(thread, error);
    }
  }
}
