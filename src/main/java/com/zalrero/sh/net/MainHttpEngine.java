/*
 * Sends the app's server requests and routes their results back. Each request method builds an
 * HttpTask from a server URL, a numeric command code and parameters, attaches the caller's Handler
 * (and, for most, the stored session cookie), queues it on HttpThreadPoolController and returns
 * the task's serial id. Each task gets this object as its listener. On completion,
 * onReceiveResponseData parses the body into ResponseData, saves the first Set-Cookie pair in
 * SharedPreferences and forwards the result to HttpTaskCallback. Failures go to
 * onDealHttpException instead. The cookie saved from one response becomes the Cookie header of
 * later requests.
 */
package com.zalrero.sh.net;

import android.content.SharedPreferences;
import android.os.Handler;

import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.manager.ICommonCallBackListener;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONTokener;

public class MainHttpEngine implements HttpTaskListener {
    private static final String TAG = "MainHttpEngine";
    /**
     * Created lazily by getInstance and cleared by destory, so the next getInstance call builds a
     * fresh engine, pool and callback.
     */
    private static MainHttpEngine instance = null;
    /**
     * Receives every parsed result and error; set to null by destory.
     */
    private HttpTaskCallback tCallback = null;
    private HttpThreadPoolController tPooler = null;
	/** 获取系统配置 */
	private SharedPreferences mSharePref = null;

    private MainHttpEngine(ICommonCallBackListener listener) {
        tCallback = HttpTaskCallback.getInstance(listener);
        tPooler = HttpThreadPoolController.getInstance();
        mSharePref = WashcarApplication.getInstance().getSharePref();
    }

    /**
     * The listener is only used when the instance is first created; later calls return the
     * existing engine and ignore the argument, so setICommonCallBackListener is the way to switch
     * listeners.
     */
    public static MainHttpEngine getInstance(ICommonCallBackListener listener) {
        if (instance == null) {
            instance = new MainHttpEngine(listener);
        }
        return instance;
    }

    public void setICommonCallBackListener(ICommonCallBackListener listener) {
        tCallback.setICommonCallBackListener(listener);
    }

    /**
     * Body handling comes first, then the cookie is saved, then an empty body short-circuits to
     * the exception path. Only after that is errorcode checked and the bean handed to onDealData
     * with the task's handler, form data and serial id.
     */
    @Override
    public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask httpTask) throws Exception {
        try {
            String temp_resp = null;
            ResponseData bean = null;
            if (tCallback != null) {
                HttpEntity temp = response.getEntity();
                if (temp != null) {
	                // Buffering reads the whole entity into memory so it can be consumed in full
	                // by EntityUtils regardless of the underlying stream.
	                temp = new BufferedHttpEntity(temp);
	                temp_resp = EntityUtils.toString(temp, "UTF-8"); // 设置编码
	                bean = JsonUtils.fromJson(parseResponse(temp_resp).toString(), ResponseData.class);
                }
				// 获取cookie
				Header[] headers = response.getHeaders("Set-Cookie");
				// Only the first matching header is kept; any further Set-Cookie headers in the
				// same response are ignored.
				Header ct = null;
				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
							ct = headers[i];
							break;
						}
					}
				}
				if (ct != null) {
					// Only the part before the first "; " is stored. For "sid=abc; Path=/" that is
					// "sid=abc", which later requests send back as their Cookie header. The cookie
					// is saved even when the body turns out empty or fails the 400 check.
					String[] cookieArr = ct.getValue().split("; ");
					mSharePref.edit().putString("SP_SESSION_ID_FLAG", cookieArr[0]).commit();
				}

				// 回应内容为空：只报一次异常后返回，没有可检查的 bean
				if (temp_resp.equals("")) {
                    Log.w(TAG, "服务器返回的流中没有数据 \n cmdType:" + cmdType);
                    // 处理异常
                    handleException(cmdType, httpTask);
                    // Returning here skips the errorcode check and onDealData, so the handler gets
                    // only the exception callback for an empty body.
                    return;
                }
				// 权限验证没通过
				if (bean.getErrorcode() == 400) {
					// There is no return after the auth callback, so a 400 result triggers
					// onAuthException and then still reaches onDealData for the same task.
					authException(cmdType, httpTask);
				}
                // formParams and formCmdType are passed through unchanged; only reqQuickLoginData
                // sets them, so for other tasks they are whatever HttpTask holds by default.
                tCallback.onDealData(httpTask.url, cmdType, bean, httpTask.handler,httpTask.getFormParams(),httpTask.getFormCmdType(), httpTask.getmSerialId());
            }
        } catch (Exception e) {
            // Any exception from reading, parsing or converting the body ends here and is reported
            // like an empty response, with status 0.
            e.printStackTrace();
            // 处理异常
            handleException(cmdType, httpTask);
        }
    }

    /**
     * Returns a JSONObject or JSONArray when the trimmed text starts with "{" or "[", otherwise
     * the trimmed string itself. For "  ok " the result is "ok". Malformed JSON throws
     * JSONException to the caller, whose catch routes it to handleException.
     */
    protected Object parseResponse(String result) throws JSONException {
        Object value = null;

        result = result.trim();
        // 去除byte-order-mask
        if (result.startsWith("\uFEFF")) {
            // The mark is removed after trimming, so it is only found when it is the first
            // non-whitespace character.
            result = result.substring(1);
        }

        if (result.startsWith("{") || result.startsWith("[")) {
            value = new JSONTokener(result).nextValue();
        }

        if (value == null) {
            value = result;
        }
        return value;
    }

    // 处理异常
    private void handleException(int cmdType, HttpTask httpTask) {
        // Status 0 and an empty message separate local read or parse failures from real HTTP
        // errors, which onDealHttpError reports with their status code and message.
        tCallback.onDealHttpException(httpTask.handler, cmdType, 0, "",
                                      httpTask.getmSerialId());
    }

	// 权限校验异常
	private void authException(int cmdType, HttpTask httpTask) {
		// Passes the task's request params, not its form params, so the receiver can see what was
		// sent with the rejected request.
		tCallback.onAuthException(httpTask.handler, cmdType, httpTask.getParams(),
				httpTask.getmSerialId());
	}

    @Override
    public void onDealHttpError(int cmdType, int statusCode, String errMsg, HttpTask httpTask) {
        if (tCallback != null) {
            tCallback.onDealHttpException(httpTask.handler, cmdType, statusCode, errMsg,
                                          httpTask.getmSerialId());
        }
    }

    /**
     * The pool is shut down before the callback is destroyed, and the singleton is cleared in
     * between, so the next getInstance call builds a new engine.
     */
    public void destory() {
        if (tPooler != null) {
            tPooler.destory();
            tPooler = null;
        }

        instance = null;

        if (tCallback != null) {
            tCallback.destroy();
        }
        tCallback = null;
    }

	/**
	 * 快捷登录接口
	 */
	public int reqQuickLoginData(Handler handler, UserData bean, RequestParams params, RequestParams formParams, int formCmdType) {
		// Same endpoint as reqLoginData but with command 108; params is sent, while
		// formParams and formCmdType are only stored on the task and returned through onDealData.
		String url = WashcarContant.SERVER_IP + "/api/merchantlogin";
		HttpTask ht = new HttpTask(url,
				108,
				0, params, this);
		ht.setHandler(handler);
		ht.setFormParams(formParams);
		ht.setFormCmdType(formCmdType);
		// When no session has been saved yet, the header value falls back to "0".
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}

	/**
	 * 获取版本信息
	 */
	public int getVersionData(Handler handler, RequestParams formParams) {
		// No Cookie header is added, unlike most other requests, and the method is
		// HttpTask.METHOD_GET rather than the literal 0 passed elsewhere.
		String url = WashcarContant.SERVER_IP + "/api/version";
		HttpTask ht = new HttpTask(url,
				101,
				HttpTask.METHOD_GET, formParams, this);
		ht.setHandler(handler);
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}

	/**
	 * 获取天气信息
	 */
	public int getWeatherData(Handler handler) {
		// The request goes to the bare server address with only the channel parameter and no
		// Cookie header.
		String url = WashcarContant.SERVER_IP;
		RequestParams params = new RequestParams();
		params.put("pchannel", WashcarContant.CHANNEL);
		HttpTask ht = new HttpTask(url,
				102,
				HttpTask.METHOD_GET, params, this);
		ht.setHandler(handler);
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}

	/**
	 * 获取图形验证码
	 */
	public int getCaptchaData(Handler handler, RequestParams formParams) {
		// Like the requests below, this sends the stored cookie. Any Set-Cookie in its reply
		// overwrites the stored value for later calls.
		String url = WashcarContant.SERVER_IP + "/api/checkcode";
		HttpTask ht = new HttpTask(url,
				103,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}

	/**
	 * 注册接口
	 */
	public int reqRegistData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/merchantregister";
		HttpTask ht = new HttpTask(url,
				104,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 注册详情接口
	 */
	public int reqRegistDetailData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/compdetailinfo";
		HttpTask ht = new HttpTask(url,
				111,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 登录接口
	 */
	public int reqLoginData(Handler handler, RequestParams formParams) {
		// Uses the same URL as reqQuickLoginData, but command 105 lets the callback tell normal
		// login from quick login (108).
		String url = WashcarContant.SERVER_IP + "/api/merchantlogin";
		HttpTask ht = new HttpTask(url,
				105,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}

	/**
	 * 获取忘记密码验证码
	 */
	public int getForgetCaptchaData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/forgetpassword1";
		HttpTask ht = new HttpTask(url,
				107,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 确定忘记密码接口
	 */
	public int reqForgetData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/forgetpassword2";
		HttpTask ht = new HttpTask(url,
				106,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 提交修改密码接口
	 */
	public int reqModifyPasswdData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/modifypasswd";
		HttpTask ht = new HttpTask(url,
				109,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 注销接口
	 */
	public int reqLogoutData(Handler handler, RequestParams formParams) {
		// After logout, the stored cookie is only replaced if the reply carries a new Set-Cookie
		// header.
		String url = WashcarContant.SERVER_IP + "/api/logout";
		HttpTask ht = new HttpTask(url,
				110,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取七牛Token
	 */
	public int reqTokenData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/7niutoken";
		HttpTask ht = new HttpTask(url,
				112,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取商户信息
	 */
	public int getMerchDetailData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/7niutoken";
		HttpTask ht = new HttpTask(url,
				113,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 二维码验证接口
	 */
	public int reqQRcodeVerifyData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/vip/check";
		HttpTask ht = new HttpTask(url,
				114,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取订单列表接口
	 */
	public int getOrderListData(Handler handler, RequestParams formParams) {
		// The order list (115) and order detail (116) share a path prefix; callbacks distinguish
		// them only by command code.
		String url = WashcarContant.SERVER_IP + "/api/order/merchant/list";
		HttpTask ht = new HttpTask(url,
				115,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取订单详情接口
	 */
	public int getOrderDetailData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/order/merchant/detail";
		HttpTask ht = new HttpTask(url,
				116,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取财务账单列表接口
	 */
	public int getFinanceListData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/finance/list";
		HttpTask ht = new HttpTask(url,
				117,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 申请提现接口
	 */
	public int reqFinanceApplyData(Handler handler, RequestParams formParams) {
		// Command 118 is the merchant withdrawal; the promotion withdrawal further down is a
		// separate endpoint with command 124.
		String url = WashcarContant.SERVER_IP + "/api/merchant/tixian";
		HttpTask ht = new HttpTask(url,
				118,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 修改银行信息接口
	 */
	public int reqModifyBankData(Handler handler, RequestParams formParams) {
		// Bank info has three related calls: modify (119), read (120) and fetch the verification
		// code (121), each with its own path.
		String url = WashcarContant.SERVER_IP + "/api/merchant/bank";
		HttpTask ht = new HttpTask(url,
				119,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取商户银行信息接口
	 */
	public int getBankData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/merchant/bankinfo";
		HttpTask ht = new HttpTask(url,
				120,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取修改银行信息的验证码
	 */
	public int getBankCaptchaData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/merchant/bankmobile";
		HttpTask ht = new HttpTask(url,
				121,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 提交意见反馈
	 */
	public int reqFeedBackData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/addfeedback";
		HttpTask ht = new HttpTask(url,
				122,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取推广明细
	 */
	public int getPromoteListData(Handler handler, RequestParams formParams) {
		// Promotion data likewise uses three paths under /api/promote with commands 123 to 125.
		String url = WashcarContant.SERVER_IP + "/api/promote/list";
		HttpTask ht = new HttpTask(url,
				123,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 提现申请
	 */
	public int reqApplyPromoteWithdrawData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/promote/withdraw";
		HttpTask ht = new HttpTask(url,
				124,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		return ht.getmSerialId();
	}
	/**
	 * 获取商户推广码详情
	 */
	public int getPromoteCodeData(Handler handler, RequestParams formParams) {
		String url = WashcarContant.SERVER_IP + "/api/promote/code";
		HttpTask ht = new HttpTask(url,
				125,
				0, formParams, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);

		// The returned serial id is the same value passed to the callbacks, so callers can match a
		// reply to the request that produced it.
		return ht.getmSerialId();
	}
}
