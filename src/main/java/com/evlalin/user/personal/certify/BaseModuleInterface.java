package com.evlalin.user.personal.certify;

/**
 * 动作检测基类接口
 */
public interface BaseModuleInterface {
	/** 
	 * 初始化相应的模块
	 */
	public boolean Init();

	/**
	 * 释放相应的模块
	 */
	public boolean Release();

	/**
	 * 判断模块是否已经完成初始化
	 */
	public boolean IsInit();

	/**
	 * 获取模块的最后一个错误信息
	 */
	public String getLastError();
}
