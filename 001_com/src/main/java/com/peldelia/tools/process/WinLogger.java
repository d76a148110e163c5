/*
 * Adapts the Logger interface to a ProccessWin: each call is handed to the UI thread with
 * syncExec, so the calling worker blocks until the window has applied it. log stamps each message
 * with the current time as HH:mm:ss.SSS in the Asia/Shanghai zone, prints it to standard output
 * and appends it to the window, e.g. "[09:05:03.120]Start".
 */
package com.peldelia.tools.process;

import com.peldelia.tools.base.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.eclipse.swt.widgets.Display;

public class WinLogger implements Logger {

	private ProccessWin win = null;
	
	public WinLogger(ProccessWin win){
		this.win = win;
	}
	
	public void log(final String msg) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				SimpleDateFormat dateFormat = new SimpleDateFormat();
				dateFormat.setTimeZone(TimeZone
						.getTimeZone("Asia/Shanghai"));
				dateFormat.applyPattern("HH:mm:ss.SSS");
				String time = dateFormat.format(new Date(System
						.currentTimeMillis()));
				System.out.println("[" + time +"]"+ msg);
				// With no window the message is still printed to standard output.
				if(win!=null){
					win.addMsg("["+time+"]"+msg);
				}
			}
		
		});
	}
	
	public void addProcess(final int value) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(win!=null){
					win.addProgress(value);
				}
			}
		
		});
	}
	
	public void setMinProcess(final int value) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(win!=null){
					win.setMinValue(value);
				}
			}
		
		});
	}
	
	public void setMaxProcess(final int value) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(win!=null){
					win.setMaxValue(value);
				}
			}
		
		});
	}
	
	public void startProgress() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(win!=null){
					win.startProgress();
				}
			}
		
		});
	}
	
	public void endProgress() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(win!=null){
					win.endProgress();
				}
			}
		
		});
	}
	
	/**
	 * Reads the window's field directly, not on the UI thread. It holds the preloaded text, or the
	 * captured log after a close was allowed.
	 */
	public String getLogMessage(){
		if(win == null){
			return "";
		}
		return win.getLogMessage();
	}
	

}
