/*
 * Routes the results of network requests to one ICommonCallBackListener, chosen by command type. A
 * lazily created shared instance holds the listener. onDealData passes non-null responses for
 * command codes 101 to 125 to one receive method per command. onDealHttpException passes failures
 * for codes 101 to 106 to the matching error methods, and onAuthException forwards auth failures
 * for any code. Calls for other codes do nothing, and destroy clears the shared reference so the
 * next getInstance builds a fresh object.
 */
package com.zalrero.sh.net;

import android.os.Handler;

import com.zalrero.sh.manager.ICommonCallBackListener;

/**
 * 
 * 网络通信中间件，简化网络请求和返回信息解析
 */
public class HttpTaskCallback {
	private static final String TAG = "HttpTaskCallback";

	/**
	 * 包序列号
	 */
	public static int guid = 0;
	/**
	 * Key_ServantName
	 */
	public static final String PacketKey_ServantName = "dloader";
	/**
	 * Key_ReqHeader
	 */
	public static final String PacketKey_ReqHeader = "reqHeader";
	/**
	 * 包编码
	 */
	public static final String PkgEncodeName = "UTF-8";

	/**
	 * Shared instance; it is created on the first getInstance call and stays until destroy sets it
	 * back to null.
	 */
	private static HttpTaskCallback instance = null;
	private final static int ResponseCode_SUCCESS = 0;
	private ICommonCallBackListener listener = null;

	/**
	 * 获取实例对象
	 * 
	 * @param 回调接口类型
	 *            ，将收到网络请求结果
	 * @return 实例对象
	 */
	protected static HttpTaskCallback getInstance(ICommonCallBackListener listener) {
		// The listener argument is used only when the instance is first created. For example, a
		// second call with listener B still returns the object holding listener A, so
		// setICommonCallBackListener is the way to change it.
		if (instance == null) {
			instance = new HttpTaskCallback(listener);
		}
		return instance;
	}

	/**
	 * 构造方法
	 * 
	 * @param listener
	 *            回调接口类型，将收到网络请求结果
	 */
	private HttpTaskCallback(ICommonCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置回调接口
	 * 
	 * @param 回调接口类型
	 *            ，将收到网络请求结果
	 */
	public void setICommonCallBackListener(ICommonCallBackListener listener) {
		// This replaces the listener on the shared object, so every caller holding this instance
		// sees the change.
		this.listener = listener;
	}

	/**
	 * 删除实例
	 */
	public void destroy() {
		// Only the static reference is cleared; existing holders keep a working object with its
		// listener, while the next getInstance creates a new one.
		instance = null;
	}

	/**
	 * DealData. 内部业务处理中心
	 * 
	 * @param url
	 *            数据包中的url
	 * @param cmdType
	 *            指令类型
	 * @param responseObj
	 *            响应内容
	 * @param handler
	 *            接口返回信息
	 * @param formParams
	 */

	public void onDealData(String url, int cmdType, Object responseObj, Handler handler,
	                       RequestParams formParams, int formCmdType, int seqId) {

		// A null response is dropped with no callback at all, so neither a success nor an error
		// method of the listener runs for it.
		if (null != responseObj) {
			switch (cmdType) {
				case 101:
					listener.onReceiveVersionData(handler, cmdType, responseObj);
					break;
				case 102:
					listener.onReceiveWeatherData(handler, cmdType, responseObj);
					break;
				case 103:
					listener.onReceiveRegistCaptchaData(handler, cmdType, responseObj);
					break;
				case 104:
					listener.onReceiveRegistData(handler, cmdType, responseObj);
					break;
				case 105:
					listener.onReceiveLoginData(handler, cmdType, responseObj);
					break;
				case 106:
					listener.onReceiveForgetData(handler, cmdType, responseObj);
					break;
				case 107:
					listener.onReceiveForgetCaptchaData(handler, cmdType, responseObj);
					break;
				case 108:
					// This is the only case that also passes the original request parameters and
					// command type on to the listener.
					listener.onReceiveQuickLoginData(handler, cmdType, formParams, formCmdType, responseObj);
					break;
				case 109:
					listener.onReceiveModifyPasswdData(handler, cmdType, responseObj);
					break;
				case 110:
					listener.onReceiveLogoutData(handler, cmdType, responseObj);
					break;
				case 111:
					listener.onReceiveRegisterDetailData(handler, cmdType, responseObj);
					break;
				case 112:
					listener.onReceiveLoanTokenData(handler, cmdType, responseObj);
					break;
				case 113:
					listener.onReceiveMerchDetailData(handler, cmdType, responseObj);
					break;
				case 114:
					listener.onReceiveQRcodeVerifyData(handler, cmdType, responseObj);
					break;
				case 115:
					listener.onReceiveOrderListData(handler, cmdType, responseObj);
					break;
				case 116:
					listener.onReceiveOrderDetailData(handler, cmdType, responseObj);
					break;
				case 117:
					listener.onReceiveFinanceListData(handler, cmdType, responseObj);
					break;
				case 118:
					listener.onReceiveFinanceApplyData(handler, cmdType, responseObj);
					break;
				case 119:
					listener.onReceiveModifyBankData(handler, cmdType, responseObj);
					break;
				case 120:
					listener.onReceiveBankData(handler, cmdType, responseObj);
					break;
				case 121:
					listener.onReceiveBankCaptchaData(handler, cmdType, responseObj);
					break;
				case 122:
					listener.onReceiveFeedBackData(handler, cmdType, responseObj);
					break;
				case 123:
					listener.onReceivePromoteListData(handler, cmdType, responseObj);
					break;
				case 124:
					listener.onReceivePromoteWithdrawData(handler, cmdType, responseObj);
					break;
				case 125:
					listener.onReceivePromoteCodeData(handler, cmdType, responseObj);
					break;
				// Codes outside 101 to 125 are ignored without any notice to the listener.
				default:
					break;
			}
		}
	}

	/**
	 * Dealwith error http task 网络接口返回异常
	 * 
	 * @param handler
	 *            主线程山消息处理hnadler
	 * @param cmdType
	 *            指令类型
	 * @param failType
	 *            异常类型
	 * @param msg
	 *            异常信息
	 * @param seqId
	 *            seq序列号
	 */
	public void onDealHttpException(Handler handler, int cmdType, int failType, String msg, int seqId) {
		// Only codes 101 to 106 have error callbacks; a failure for code 115, for example, reaches
		// the default branch and the listener never hears of it.
		switch (cmdType) {
			case 101:
				listener.onReceiveVersionDataError(handler, failType, msg);
				break;
			case 102:
				listener.onReceiveWeatherDataError(handler, failType, msg);
				break;
			case 103:
				listener.onReceiveRegistCaptchaDataError(handler, failType, msg);
				break;
			case 104:
				listener.onReceiveRegistDataError(handler, failType, msg);
				break;
			case 105:
				listener.onReceiveLoginDataError(handler, failType, msg);
				break;
			case 106:
				listener.onReceiveForgetDataError(handler, failType, msg);
				break;
			default:
				break;
		}
	}

	/**
	 * Auth异常的处理
	 * 
	 * @param handler
	 *            主线程已传递
	 * @param cmdType
	 */
	public void onAuthException(Handler handler, int cmdType, RequestParams formParams, int seqId) {
		// Unlike the two dispatch methods, this forwards every command type, along with the
		// request parameters and sequence id.
		listener.onAuthException(handler, cmdType, formParams, seqId);
	}

}
