package com.zalrero.sh.net;

import org.apache.http.HttpResponse;

/**
 * 
 * Http请求情况监听接口。
 */
public interface HttpTaskListener {
	/**
	 * The ERROR_ values are passed as errType to onDealHttpError. The CMD_ values are cmdType
	 * values, separate from the 101 to 125 range that HttpTaskCallback dispatches.
	 */
	int ERROR_SOCKET_EXCEPTION = 1;
	int ERROR_SOCKET_TIMEOUT_EXCEPTION = 2;
	int ERROR_IO_EXCEPTION = 3;
	int ERROR_CLIENT_PROTOCOL_EXCEPTION = 4;
	int ERROR_THROWABLE = 5;
	int ERROR_URI_FORMAT_ERROR = 6;
	int ERROR_CLASSCAST_EXCEPTION = 7;
	int CMD_DOWNLOAD_ICON = 10;
	int CMD_DOWNLOAD_APK = 11;

	/**
	 * 网络请求返回的Http响应
	 * 
	 * @param cmdType
	 *            指令类型
	 * @param response
	 *            返回的Response
	 * @param task
	 *            当前HttpTask对象
	 * @throws Exception
	 */
	public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask task) throws Exception;

	/**
	 * 网络请求错误回调接口
	 * 
	 * @param cmdType
	 *            指令类型
	 * @param errType
	 *            错误类型
	 * @param msg
	 *            错误信息
	 * @param task
	 *            当前HttpTask对象
	 */
	public void onDealHttpError(int cmdType, int errType, String msg, HttpTask task);

}
