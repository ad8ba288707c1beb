/*
 * Process-wide singleton installed as the default uncaught-exception handler: it logs the stack
 * trace through AppLogs, then passes the same exception to the handler installed before it.
 */
package com.obdario.control.tools;

import android.content.Context;

/**
 * 全局异常捕获：把未捕获的异常写入日志，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler m_defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Saved before replacing it so it can still run afterwards.
		m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while logging is swallowed so the saved handler is still reached.
		try {
			AppLogs.WriteLog(AppLogs.LogsType.Normal, "CrashHandler", android.util.Log.getStackTraceString(ex));
		} catch (Throwable t) {
		}
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
