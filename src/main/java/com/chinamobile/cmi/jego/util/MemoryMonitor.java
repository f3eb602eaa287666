/*
 * Runs as an AsyncTask that shows a small overlay view through the WindowManager, then samples
 * memory and CPU use on a background thread at a fixed period. Each sample is a map holding the
 * heap total, free and used sizes in KB, plus a CPU percentage taken from one `top -n 1` run. The
 * map is published to the UI thread and handed to the registered Monitor, if there is one. start()
 * adds the overlay and starts the task. stop() removes the overlay and sets a volatile flag that
 * the loop checks before each sleep.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryMonitor extends AsyncTask<Void, Map<String, String>, Void>
{
	public interface Monitor
	{
		public void onRealTimeData(final Object info);
	}

	private Context context;
	private Monitor monitor;
	/**
	 * Volatile so that a write from stop() on the UI thread is seen by the polling loop on the
	 * background thread.
	 */
	private volatile boolean stop;
	private WindowManager wm;
	private LayoutInflater mLi;
	private LinearLayout mMemoryLayout;
	private TextView mMemoryInfo;
	private String processName;
	private WindowManager.LayoutParams wmParamsTextView;
	/**
	 * Poll period in milliseconds, 1000 by default, read again before every sleep.
	 */
	private long updateInternal = 1000;

	public MemoryMonitor(final Context context, String processName)
	{
		this.wm = null;
		this.wmParamsTextView = null;
		this.context = context;
		this.processName = processName;
	}

	@Override
	protected Void doInBackground(Void... unused)
	{
		try
		{
			// The flag is checked before the sleep, so a stop() that arrives during a sleep still
			// lets one more sample be gathered and published.
			while (!this.stop && !Thread.currentThread().isInterrupted())
			{
				Thread.sleep(updateInternal);
				publishProgress(gatherInfo());
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt status that sleep cleared, then the task falls through and
			// returns normally.
			Thread.currentThread().interrupt();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Map<String, String>... info)
	{
		// Each publishProgress call passes exactly one map, so only the first element is used.
		sendNotifyListener(info[0]);
	}

	private Map<String, String> gatherInfo()
	{
		// Shifting right by 10 divides bytes by 1024, so 8,388,608 bytes becomes 8192 KB.
		final long totalMemory = Runtime.getRuntime().totalMemory() >> 10;
		final long freeMemory = Runtime.getRuntime().freeMemory() >> 10;
		final Map<String, String> info = new HashMap<String, String>();
		info.put("totalMemory", "" + totalMemory);
		info.put("freeMemory", "" + freeMemory);
		// Used heap in KB, for example 8192 total minus 3072 free gives 5120.
		info.put("use", "" + (totalMemory - freeMemory));
		// May store null when top cannot be read or no line names the process.
		info.put("cpuRatio", gatherCPURatio());

		return info;
	}

	private String gatherCPURatio()
	{
		// 从 top 的输出中取出本进程的 CPU 使用率
		String cpuRatio = null;
		InputStream in = null;
		java.lang.Process process = null;

		try
		{
			// A new top process is started for every sample.
			process = Runtime.getRuntime().exec("top -n 1");

			in = process.getInputStream();

			final List<String> info = IOUtils.readLines(in);

			for (final String line : info)
			{
				// A plain substring test, so the first line that contains the process name
				// anywhere is taken.
				if (line.contains(this.processName))
				{
					// The reluctant prefix stops at the earliest digits followed by '%', so "1234
					// 0  12% S  com.app" yields "12%". A line with no such run is returned
					// unchanged.
					cpuRatio = line.replaceAll(".*?(\\d+%).*", "$1");
					break;
				}
			}
		}
		catch (final IOException e)
		{
			// 读取失败时返回 null
		}
		finally
		{
			// Runs on success and on IOException alike, closing both output streams and killing
			// the process so none is left behind.
			IOUtils.closeQuietly(in);
			if (process != null)
			{
				IOUtils.closeQuietly(process.getErrorStream());
				process.destroy();
			}
		}
		return cpuRatio;
	}

	/**
	 * Takes effect at the next sleep of a running loop.
	 */
	public void setUpdateInternal(long internal)
	{
		updateInternal = internal;
	}

	public void start()
	{
		showMemoryView();
		// An AsyncTask may be executed only once, so a stopped monitor cannot be started again; a
		// new instance is needed.
		execute((Void)null);
	}

	public void stop()
	{
		// Does not cancel the task; the background thread ends after its current sleep and one
		// last sample.
		removeMemoryView();
		this.stop = true;
	}

	private void showMemoryView()
	{

		float scale = context.getResources().getDisplayMetrics().density;
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mLi = LayoutInflater.from(context);
		mMemoryLayout = (LinearLayout)mLi.inflate(R.layout.debug_memory, null);
		mMemoryInfo = (TextView)mMemoryLayout.findViewById(R.id.debug_memory_info);
		wmParamsTextView = new WindowManager.LayoutParams();
		wmParamsTextView.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParamsTextView.format = 1;
		wmParamsTextView.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Converts dp to pixels with rounding: at density 2.0, x = (int) 6.5 = 6 and y = (int)
		// 20.5 = 20.
		wmParamsTextView.x = (int)(3 * scale + 0.5f);
		wmParamsTextView.y = (int)(10 * scale + 0.5f);
		// The overlay never takes focus, and touches outside it pass to the windows below.
		wmParamsTextView.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParamsTextView.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParamsTextView.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wm.addView(mMemoryLayout, wmParamsTextView);
	}

	private void removeMemoryView()
	{
		// Guard so that calling stop() without a prior start() does nothing.
		if (wm != null && mMemoryLayout != null)
		{
			wm.removeView(mMemoryLayout);

		}
	}

	public View getMemoryInfoView()
	{
		return mMemoryInfo;
	}

	public void setNotifyListener(final Monitor monitor)
	{
		this.monitor = monitor;
	}

	public void cleanNotifyListener()
	{
		this.monitor = null;
	}

	/**
	 * Called on the UI thread from onProgressUpdate; does nothing when no listener is set.
	 */
	public void sendNotifyListener(final Object info)
	{
		if (this.monitor != null)
		{
			this.monitor.onRealTimeData(info);
		}
	}
}
