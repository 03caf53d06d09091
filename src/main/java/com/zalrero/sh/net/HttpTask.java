/*
 * Runnable for one HTTP request. run builds a GET or a UTF-8 form POST from the params, applies
 * timeouts and the added headers, and executes it with a fresh client. It passes the live response
 * to the listener, then closes the response and the client. Each failure is mapped to an error
 * type by exception class and goes to onDealHttpError. A cancel flag checked before the request
 * and before each callback, together with abort on the in-flight request, skips callbacks once
 * cancel has been seen.
 */
package com.zalrero.sh.net;

import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次Http请求任务，在线程池中执行，结果交给HttpTaskListener
 */
public class HttpTask implements Runnable {

	/** GET请求，参数放在地址后；其他方式（如 0）为POST表单请求 */
	public static final int METHOD_GET = 1;

	/**
	 * Connect timeout is 15 s; the 30 s socket timeout is the longest wait between data packets,
	 * not a limit on the whole transfer.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	/** 请求地址 */
	public String url;
	/** 结果回传的handler */
	public Handler handler;

	private int cmdType;
	private int method;
	private RequestParams params;
	private HttpTaskListener listener;
	private List<BasicHeader> headers = new ArrayList<BasicHeader>();
	/** 原请求的参数（自动登录后重发用） */
	private RequestParams formParams;
	/** 原请求的指令类型 */
	private int formCmdType;
	private int mSerialId;
	/**
	 * volatile, so a cancel from another thread is seen by run.
	 */
	private volatile boolean cancelled = false;
	private volatile HttpRequestBase request;

	public HttpTask(String url, int cmdType, int method, RequestParams params, HttpTaskListener listener) {
		this.url = url;
		this.cmdType = cmdType;
		this.method = method;
		this.params = params;
		this.listener = listener;
		// The lock on HttpTaskCallback.class makes the increment atomic, so tasks built here on
		// different threads get distinct ids.
		synchronized (HttpTaskCallback.class) {
			mSerialId = ++HttpTaskCallback.guid;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 加入请求头 */
	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public RequestParams getParams() {
		return params;
	}

	public void setFormParams(RequestParams formParams) {
		this.formParams = formParams;
	}

	public RequestParams getFormParams() {
		return formParams;
	}

	public void setFormCmdType(int formCmdType) {
		this.formCmdType = formCmdType;
	}

	public int getFormCmdType() {
		return formCmdType;
	}

	public int getmSerialId() {
		return mSerialId;
	}

	/** 取消任务：中断请求，之后不再回调 */
	public void cancel() {
		cancelled = true;
		// If no request exists yet, the flag alone stops run at its first check or before its
		// callbacks.
		HttpRequestBase r = request;
		if (r != null) {
			r.abort();
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		int errType;
		String errMsg;
		// A new client for each task; the finally block closes it on every path, including the
		// return after success.
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			request = buildRequest();
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT).build();
			request.setConfig(config);
			for (BasicHeader header : headers) {
				request.addHeader(header);
			}
			CloseableHttpResponse response = client.execute(request);
			try {
				if (!cancelled) {
					// 任何状态码的回应都交给监听者处理（服务器的业务码在回应内容中）
					listener.onReceiveResponseData(cmdType, response, this);
				}
			} finally {
				// The response is closed once the listener returns, so the listener must read the
				// entity inside its callback.
				response.close();
			}
			// Success skips the error callback below; an exception thrown by the listener is
			// caught as well and reported through onDealHttpError.
			return;
		} catch (URISyntaxException e) {
			errType = HttpTaskListener.ERROR_URI_FORMAT_ERROR;
			errMsg = e.getMessage();
		} catch (IllegalArgumentException e) {
			errType = HttpTaskListener.ERROR_URI_FORMAT_ERROR;
			errMsg = e.getMessage();
		} catch (SocketTimeoutException e) {
			errType = HttpTaskListener.ERROR_SOCKET_TIMEOUT_EXCEPTION;
			errMsg = e.getMessage();
		} catch (ConnectTimeoutException e) {
			errType = HttpTaskListener.ERROR_SOCKET_TIMEOUT_EXCEPTION;
			errMsg = e.getMessage();
		} catch (SocketException e) {
			errType = HttpTaskListener.ERROR_SOCKET_EXCEPTION;
			errMsg = e.getMessage();
		} catch (ClientProtocolException e) {
			errType = HttpTaskListener.ERROR_CLIENT_PROTOCOL_EXCEPTION;
			errMsg = e.getMessage();
		} catch (IOException e) {
			errType = HttpTaskListener.ERROR_IO_EXCEPTION;
			errMsg = e.getMessage();
		} catch (ClassCastException e) {
			errType = HttpTaskListener.ERROR_CLASSCAST_EXCEPTION;
			errMsg = e.getMessage();
		} catch (Throwable e) {
			// Anything else, Errors included, maps to ERROR_THROWABLE.
			errType = HttpTaskListener.ERROR_THROWABLE;
			errMsg = e.getMessage();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// 关闭失败不影响结果
			}
		}
		if (!cancelled) {
			// A null exception message is passed on as an empty string.
			listener.onDealHttpError(cmdType, errType, errMsg == null ? "" : errMsg, this);
		}
	}

	/** 按请求方式生成请求：GET参数拼在地址后，POST为UTF-8编码的表单 */
	private HttpRequestBase buildRequest() throws URISyntaxException {
		// No params gives an empty list: GET sends the URL as built and POST sends an empty form.
		List<NameValuePair> list = params == null ? new ArrayList<NameValuePair>() : params.getParamsList();
		if (method == METHOD_GET) {
			URIBuilder builder = new URIBuilder(url);
			builder.setCharset(StandardCharsets.UTF_8);
			if (!list.isEmpty()) {
				// The parameters are added to the query string, percent-encoded as UTF-8, after
				// any query the URL already has.
				builder.addParameters(list);
			}
			return new HttpGet(builder.build());
		}
		// Every method value other than METHOD_GET ends up here as a POST.
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(list, StandardCharsets.UTF_8));
		return post;
	}
}
