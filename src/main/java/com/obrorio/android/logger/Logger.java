/*
 * Writes to the Android log under a tag; a child logger adds its owner's simple class name, as in
 * Obrorio.Configuration.
 */
package com.obrorio.android.logger;

import android.util.Log;

/**
 * The SDK's log: errors always, debug lines only while verbose (Obrorio.setVerbosity).
 */
public class Logger
{
	private static final Logger root = new Logger("Obrorio");
	/**
	 * This is shared by every logger, so setVerbose switches the root and all children at once; it
	 * starts false.
	 */
	private static volatile boolean verbose;
	private final String tag;

	private Logger(String tag)
	{
		this.tag = tag;
	}

	public static Logger getRootLogger()
	{
		return root;
	}

	public static void setVerbose(boolean verbose)
	{
		Logger.verbose = verbose;
	}

	public Logger createChildLogger(Object owner)
	{
		return new Logger(this.tag + "." + owner.getClass().getSimpleName());
	}

	public void e(Throwable error)
	{
		Log.e(this.tag, String.valueOf(error), error);
	}

	public void d(String message)
	{
		if(verbose)
		{
			Log.d(this.tag, message);
		}
	}
}
