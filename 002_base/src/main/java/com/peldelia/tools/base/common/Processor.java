package com.peldelia.tools.base.common;

import com.peldelia.tools.base.common.bean.ProcessResult;

/**
 * One processing step. Callers pass untyped arguments and read counts from the returned result.
 */
public interface Processor {
	
	/**
	 * 是否自动关闭流
	 */
	boolean isAutoClose();
	
	/**
	 * 进行主要逻辑的处理
	 * 
	 * @param args 传递进来的参数
	 * @return 处理结果，处理结果中通常应该包含正确/错误数量等信息
	 */
	@SuppressWarnings("unchecked")
	ProcessResult doProcess(Object[] args);
	/**
	 * 当doprocess执行完成即exit时，做自定义处理
	 */
	void exit();
}
