/*
 * Callback contract for server replies. Each request type has a success method taking the command
 * type and the parsed reply as an Object, and an error method taking an error code and the raw
 * error text. Every method also receives a Handler. Two methods differ: onAuthException carries
 * the original form params and a sequence id, and onReceiveQuickLoginData also carries the command
 * type of the request that led to it.
 */
package com.zalrero.sh.manager;

import android.os.Handler;

import com.zalrero.sh.net.RequestParams;

/**
 * 网络请求结果回调接口（由HttpTaskCallback按指令类型分发）
 */
public interface ICommonCallBackListener {

	/** 权限校验失败 */
	void onAuthException(Handler handler, int cmdType, RequestParams formParams, int seqId);

	/** 自动登录结果 */
	void onReceiveQuickLoginData(Handler handler, int cmdType, RequestParams formParams, int fromCmdType, Object jsonObj);

	/**
	 * Success and error methods come in pairs; an error method gets no command type, so only which
	 * method is called tells which request failed.
	 */
	void onReceiveVersionData(Handler handler, int cmdType, Object jsonObj);
	/**
	 * errorResp is text rather than a parsed object, so an implementation has to interpret it
	 * itself.
	 */
	void onReceiveVersionDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveWeatherData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveWeatherDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * Registration uses two pairs: one for the captcha request and one for the registration
	 * request itself.
	 */
	void onReceiveRegistCaptchaData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveRegistCaptchaDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveRegistData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveRegistDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveLoginData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveLoginDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveForgetData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveForgetDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * The forget flow likewise has a captcha pair separate from its main pair.
	 */
	void onReceiveForgetCaptchaData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveForgetCaptchaDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveLogoutData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveLogoutDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveModifyPasswdData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveModifyPasswdDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveRegisterDetailData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveRegisterDetailDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveLoanTokenData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveLoanTokenDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveMerchDetailData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveMerchDetailDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveQRcodeVerifyData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveQRcodeVerifyDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * Order list and order detail are separate requests, each with its own pair.
	 */
	void onReceiveOrderListData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveOrderListDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveOrderDetailData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveOrderDetailDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * Finance list and finance apply are separate requests with separate pairs.
	 */
	void onReceiveFinanceListData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveFinanceListDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveFinanceApplyData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveFinanceApplyDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveModifyBankData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveModifyBankDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveBankData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveBankDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * The bank captcha has its own pair, apart from the bank query and bank modify pairs.
	 */
	void onReceiveBankCaptchaData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveBankCaptchaDataError(Handler handler, int errorCode, String errorResp);

	void onReceiveFeedBackData(Handler handler, int cmdType, Object jsonObj);
	void onReceiveFeedBackDataError(Handler handler, int errorCode, String errorResp);

	/**
	 * Promotion has three pairs: list, withdraw and code.
	 */
	void onReceivePromoteListData(Handler handler, int cmdType, Object jsonObj);
	void onReceivePromoteListDataError(Handler handler, int errorCode, String errorResp);

	void onReceivePromoteWithdrawData(Handler handler, int cmdType, Object jsonObj);
	void onReceivePromoteWithdrawDataError(Handler handler, int errorCode, String errorResp);

	void onReceivePromoteCodeData(Handler handler, int cmdType, Object jsonObj);
	void onReceivePromoteCodeDataError(Handler handler, int errorCode, String errorResp);
}
