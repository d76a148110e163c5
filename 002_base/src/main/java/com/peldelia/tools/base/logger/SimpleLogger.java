/*
 * Prints timestamped messages to standard output and reports progress in ten-percent steps. The
 * counters persist between calls: setMaxProcess starts a run, addProcess accumulates, and
 * endProgress resets them and prints the final 100%.
 */
package com.peldelia.tools.base.logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SimpleLogger implements Logger {
	int SHOW_PERCENT_VALUE = 20000000;
	int maxValue = 0;
	int currentValue = 0;
	int nextPercent = 10;

	public void addProcess(int value) {
		// When the maximum is under 20,000,000, no percentage is printed and the value is not even
		// accumulated.
		if (maxValue < SHOW_PERCENT_VALUE) {
			return;
		}

		currentValue = currentValue + value;
		double percent = 1.0 * currentValue / maxValue;
		// Prints at most one line per call. With a maximum of 20,000,000, reaching 2,000,000 gives
		// 0.1, prints "10%" and moves the threshold to 20. A jump straight to 35% prints "35%" but
		// only raises the threshold to 20.
		if (percent * 100 < nextPercent) {
			return;
		}

		DecimalFormat percentFormat = new DecimalFormat();
		percentFormat.applyPattern("#%");

		this.log(percentFormat.format(percent));
		nextPercent += 10;
	}

	public void endProgress() {
		maxValue = 0;
		currentValue = 0;
		nextPercent = 10;

		this.log("100%");
	}

	public String getLogMessage() {
		return null;
	}

	public void log(String msg) {
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// Timestamps use the Asia/Shanghai zone whatever the machine's zone is, giving lines such
		// as "[09:15:02.125]started".
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		dateFormat.applyPattern("HH:mm:ss.SSS");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		System.out.println("[" + time + "]" + msg);
	}

	public void setMaxProcess(int value) {
		maxValue = value;
		currentValue = 0;
		nextPercent = 10;
	}

	public void setMinProcess(int value) {
		// Sets a starting offset; call it after setMaxProcess, which zeroes currentValue.
		currentValue = value;
	}

	public void startProgress() {
	}
}
