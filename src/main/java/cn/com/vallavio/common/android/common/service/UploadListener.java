/*
 * Turns Handler messages carrying UploadService status codes into calls on four abstract callbacks
 * that a screen overrides. The four failure codes each go to onFail with that same code. Success
 * goes to onSuccess. The progress and start codes pass msg.arg1 on to onProgress and onTotal. Any
 * other what value is dropped.
 */
package cn.com.vallavio.common.android.common.service;

import android.os.Handler;
import android.os.Message;

/**
 * No constructor is declared, so the default Handler constructor binds the listener to the looper
 * of the thread that creates it, and every callback runs on that thread.
 */
public abstract class UploadListener extends Handler {

	/**
	 * 界面收到Handler消息的回调，用以通知上传成功，上传失败,上传中等情况
	 */
	public void handleMessage(Message msg) {
		if(msg.what == UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION){
			onFail(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_NOT_LOGIN){
			onFail(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_PARAMETER_LACK){
			onFail(UploadService.TYPE_SENDFAIL_PARAMETER_LACK);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION){
			onFail(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
		}else if(msg.what == UploadService.TYPE_SENDSUCCESS){
			onSuccess();
		}else if(msg.what == UploadService.TYPE_SENDING){
			onProgress(msg.arg1);
		}else if(msg.what == UploadService.TYPE_SEND_START){
			onTotal(msg.arg1);
		}
	}
	
	/**
	 * 回调该方法是通知上传失败，失败原因可以由参数type确认
	 * @param type :可能为服务器异常，网络异常，参数遗漏，未登录，上传用户遇到未登录的异常后，可以提醒用户知道并自行选择是否去登录；
	 * 					其他的原因可能是服务器繁忙，或者网络故障，也可以提醒用户
	 */
	public abstract void onFail(int type);
	
	/**
	 * 上传成功，回调该方法，可以作一些收尾工作，例如回调界面后需要关闭上传界面，或者提示上传成功等
	 */
	public abstract void onSuccess();
	
	/**
	 * 上传的进度
	 * @param progress:当前已上传的百分比，界面可能根据这个回调设置相应的进度和百分比进行更新
	 */
	public abstract void onProgress(int progress);
	
	/**
	 * 一开始上传时回调，用于初始化进度
	 */
	public abstract void onTotal(int total);

}
