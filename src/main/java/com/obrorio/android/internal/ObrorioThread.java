package com.obrorio.android.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one background thread: runs its work in the order it was posted.
 */
public class ObrorioThread
{
	private static final ObrorioThread instance = new ObrorioThread();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(work ->
	{
		Thread thread = new Thread(work, "ObrorioThread");
		thread.setDaemon(true);
		return thread;
	});

	public static ObrorioThread getInstance()
	{
		return instance;
	}

	public void post(Runnable work)
	{
		this.executor.execute(work);
	}
}
