/*
 * Replaces the process-wide default handler for uncaught exceptions and keeps the previous one.
 * The handler starts disabled, so every crash goes to that previous handler until
 * enableCrashHandler(true) is called. Once enabled, the crash is logged, written as a timestamped
 * stack trace to a file on external storage named after the package, and the process is then
 * killed.
 */
package com.teltavo;

import android.os.Process;
import android.util.Log;

import com.teltavo.utils.FileHandles;
import com.teltavo.utils.FileHandles.FileHandle;

public class LASCrashHandler implements Thread.UncaughtExceptionHandler {

  /** The class name. */
  private static final String TAG = LASCrashHandler.class.getName();
  private boolean enabled;

  private static FileHandle crashLogFile;

  private final Thread.UncaughtExceptionHandler defaultHandler;
   
  public LASCrashHandler() {
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // Installing the handler in the constructor means creating an instance is enough to make it
    // take effect for every thread that has no handler of its own.
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public void enableCrashHandler(boolean enable) {
    this.enabled = enable;
  }

  private boolean isDisabled() {
    return !enabled;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    if (isDisabled()) {
      if (defaultHandler != null) {
        LASLog.w(TAG, "Use default UncaughtExceptionHandler because the LASCrashHandler is disabled.");
        defaultHandler.uncaughtException(thread, ex);
      } else {
        LASLog.w(TAG, "No UncaughtExceptionHandler exsits. ");
      }
    } else {
      handleCrash(thread, ex);
    }
  }

  private void handleCrash(Thread thread, Throwable ex) {
    LASLog.e(TAG, ex);
    String crashReport = "crash created at " + System.currentTimeMillis() + "\n" + Log.getStackTraceString(ex);
    // The file name comes from LASConfig's application context, so LASConfig must already be
    // initialized when a crash is handled.
    getCrashLogFile().writeString(crashReport, true);

    try {
      // The one-second pause gives the log and the file write time to finish before the process is
      // killed.
      Thread.sleep(1000);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }

    Process.killProcess(Process.myPid());
    System.exit(10);
  }

  private static FileHandle getCrashLogFile() {
		return (crashLogFile == null) ? 
        FileHandles.sdcard("LAS_crashLog_" + LASConfig.getApplicationContext().getPackageName()) : 
        crashLogFile;
  }

}
