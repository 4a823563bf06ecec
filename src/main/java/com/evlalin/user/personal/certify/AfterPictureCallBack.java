package com.evlalin.user.personal.certify;

/**
 * 拍摄动作之后的回调接口
 */
public interface AfterPictureCallBack {
	/**
	 * 拍摄完动作之后要做的事情由实现方自定义
	 */ 
	void afterTakePicture();
}
