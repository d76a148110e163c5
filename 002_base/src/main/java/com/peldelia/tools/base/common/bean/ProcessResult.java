/*
 * Holds whether a process succeeded. The flag starts as false and only becomes true through
 * setSuccess.
 */
package com.peldelia.tools.base.common.bean;

/**
 * 处理结果。处理成功前为false，被取消的处理不设置它。
 */
public class ProcessResult {
	private boolean success = false;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
