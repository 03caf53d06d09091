/*
 * Builds and sends the app's network requests and routes their results back to the screens that
 * asked for them. Each request method fills a RequestParams, most of them with the app id, and
 * passes it to the MainHttpEngine singleton with this object as the listener. It returns the task
 * id that cancelRequestTask can later take. Results come back through the ICommonCallBackListener
 * methods, which post a Message to the caller's Handler with what set to the command type and obj
 * set to the parsed payload. An auth failure triggers a quick login, and the original request is
 * then replayed by its command type. Icon and APK downloads go through FileHttpEngine, whose
 * callbacks are handed on to ImageManager and ApkDownloadManager.
 */
package com.zalrero.sh.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.net.FileHttpEngine;
import com.zalrero.sh.net.HttpThreadPoolController;
import com.zalrero.sh.net.MainHttpEngine;
import com.zalrero.sh.net.RequestParams;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.SharedPrefUtils;

/**
 * 业务逻辑管理<br/>
 * 文件名：MainLogicController.java<br/>
 */
public class MainLogicController implements ICommonCallBackListener,IFileDownloadListener {

	/**
	 * Separator that sendDownloadIcon uses to split one string into a download address and a
	 * folder name; the value is the three characters apostrophe, space, apostrophe.
	 */
	private final String separater = "' '";
	/**
	 * Shared instance created lazily by getInstance; objects made with the public constructor are
	 * separate from it.
	 */
	private static MainLogicController instance = null;
	/**
	 * Set by registerListener and tested by isRegisterListener; no other shown method reads it.
	 */
	private ICommonCallBackListener managerListener = null;
	private Context mContext;
	/**
	 * Assigned only by the private constructor, so it stays null on objects built with the public
	 * constructor.
	 */
	private SharedPreferences mSharePref;
	
	/**
	 * Takes both the context and the preferences from the application singleton, so getInstance
	 * needs no Context argument and the shared instance can run before any Activity exists.
	 */
	private MainLogicController(){
		mSharePref = WashcarApplication.getInstance().getSharePref();
		mContext = WashcarApplication.getInstance();
	}
	
	/**
	 * Sets only mContext; reqRegistDetailData and onAuthException read saved user data through
	 * this context.
	 */
	public MainLogicController(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * The first call creates the instance and every later call returns that same object; the check
	 * and the assignment are not synchronized.
	 */
	public static MainLogicController getInstance(){
		if(instance==null){
			instance = new MainLogicController();
		}
		
		return instance;
	}

	/**
	 * Replaces any listener set before; passing null makes isRegisterListener return false again.
	 */
	public void registerListener(ICommonCallBackListener listener) {
		managerListener = listener;
	}

	public boolean isRegisterListener() {
		return managerListener != null;
	}

	/**
	 * 取消任务
	 * @param taskId 任务ID
	 * @return 是否成功
	 */
	public int cancelRequestTask(int taskId) {
		// Same as the two-argument form with bCausePause false; the int result is passed through
		// from the thread pool unchanged.
		return HttpThreadPoolController.getInstance().cancelTask(taskId, false);
	}

	/**
	 * 取消任务
	 * @param taskId 任务ID
	 * @param bCausePause  是否因为暂停
	 * @return 是否成功
	 */
	public int cancelRequestTask(int taskId, boolean bCausePause) {
		return HttpThreadPoolController.getInstance().cancelTask(taskId, bCausePause);
	}
	
	/**
	 * The input carries the download address and the target folder joined by the separator; index
	 * 0 is used as the address and index 1 goes out as the folder parameter, so the parsed array
	 * must have at least two entries.
	 */
	public int sendDownloadIcon(String url) {
		RequestParams params = new RequestParams();
		String[] tempData = CommUtils.parseUrlToArray(url, separater);
		params.put("folder", tempData[1]);
		return FileHttpEngine.getInstance(this).sendDownloadIcon(tempData[0], params);
	}
	
	public int sendDownloadIcon(String url, Handler iconHandler) {
		// Sends the address exactly as given, with no separator split and no folder parameter.
		return FileHttpEngine.getInstance(this).sendDownloadIcon(url, null);
	}
	
	public int sendDownloadApk(String url) {
		return FileHttpEngine.getInstance(this).sendDownloadApk(url, -1);
	}

	/**
	 * Static shortcut; the scroll-idle flag is forwarded so ImageManager can tell whether the list
	 * is idle.
	 */
	public static Bitmap getImageBitmap(String cmdKey, ImageView icon, boolean isListScorllStateIdle) {
		return ImageManager.getInstance().getImgBitmap(cmdKey, icon, isListScorllStateIdle);
	}
	
	public static Bitmap getImageBitmap(String cmdKey, String merchName){
		return ImageManager.getInstance().getImgBitmap(cmdKey, merchName);
	}

	/**
	 * 图标下载完成
	 * @param url 下载地址
	 * @param responseBody HTTP回应数据
	 * @param params 回应参数列表
	 */
	@Override
	public void onDownloadIconFinish(String url, byte[] responseBody, RequestParams params) {
		// FileHttpEngine calls this with the raw bytes and the params built in sendDownloadIcon,
		// so the folder value travels back with the data.
		ImageManager.getInstance().onDownloadIconFinish(url, responseBody, params);
	}
	
	public static void createImageHandler(){
		// Static, so callers can ask ImageManager for a fresh refresh handler without getting a
		// controller first.
		ImageManager.getInstance().newRefreshImageHandler();
	}
	
	@Override
	public void onDownloadIconException(String taskId, int errorCode, String alert) {
	}

	@Override
	public void onDownloadApkFinish(String url, byte[] responseBody) {
		// The finish is reported first, and then the full data is queued with the third flag true;
		// onSaveApkCacheData queues partial chunks with that flag false.
		ApkDownloadManager.getInstance().downloadFinish(url, responseBody);
		ApkDownloadManager.getInstance().addSaveApkDataQueue(url, responseBody, true, false);
	}

	@Override
	public void onDownloadApkException(String url, byte[] responseBody, int statusCode, String errorResponse) {
	}

	@Override
	public void onDownloadStateChange(String url,
			int statusDownloading) {
		// The new state is recorded before startDownloadApk runs for the same address, so the
		// manager sees the updated state when it starts.
		ApkDownloadManager.getInstance().downloadStateChange(url, statusDownloading);
		ApkDownloadManager.getInstance().startDownloadApk(url);
	}

	@Override
	public void onSaveApkCacheData(String url, byte[] temp) {
		ApkDownloadManager.getInstance().addSaveApkDataQueue(url, temp, false, false);
	}

	@Override
	public void onProgressUpdate(String url, int totalSize, int downloadedSize) {
		// Byte counts are passed through unchanged; any percentage is worked out inside
		// ApkDownloadManager.
		ApkDownloadManager.getInstance().updateProgress(url, totalSize, downloadedSize);
	}

	/**
	 * 版本信息
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadVersionData(Handler handler){
		RequestParams params = new RequestParams();
		// The app id is the only parameter; most request methods below add it as well.
		params.put("appid", WashcarContant.APP_ID);
		return MainHttpEngine.getInstance(this).getVersionData(handler, params);
	}
	
	/**
	 * 天气信息
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadWeatherData(Handler handler){
		// The only request here that passes the engine no RequestParams at all.
		return MainHttpEngine.getInstance(this).getWeatherData(handler);
	}
	/**
	 * 注册-获取验证码
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqRegistCaptchaData(Handler handler, String mobicode){
		RequestParams params = new RequestParams();
		// The phone number goes out as mobicode; no password or captcha is sent at this step.
		params.put("mobicode", mobicode);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getCaptchaData(handler, params);
		
	}
	/**
	 * 注册-提交信息
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqRegistData(Handler handler, UserData userData, String captchaCode){
		RequestParams params = new RequestParams();
		params.put("mobicode", userData.getMobicode());
		// The password is md5-encoded before it is sent; modify-password and forget-password
		// encode the same way.
		params.put("password", CommUtils.md5Encode(userData.getPassword()));
		// Key names such as valdiatecode and endime are sent exactly as written here, and a replay
		// sends them again from the same params, so a rename changes what the server receives.
		params.put("valdiatecode", captchaCode);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqRegistData(handler, params);
		
	}
	/**
	 * 登陆
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqLoginData(Handler handler, UserData userData){
		RequestParams params = new RequestParams();
		params.put("mobicode", userData.getMobicode());
		// Unlike registration, the password goes out as held in userData; md5Encode is not applied
		// here.
		params.put("password", userData.getPassword());
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqLoginData(handler, params);
		
	}
	/**
	 * 忘记密码
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqForgetData(Handler handler, UserData userData, String captchaCode){
		RequestParams params = new RequestParams();
		params.put("mobicode", userData.getMobicode());
		params.put("password", CommUtils.md5Encode(userData.getPassword()));
		params.put("valdiatecode", captchaCode);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqForgetData(handler, params);
		
	}
	/**
	 * 忘记密码-获取验证码
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqForgetCaptchaData(Handler handler, String mobicode){
		RequestParams params = new RequestParams();
		params.put("mobicode", mobicode);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getForgetCaptchaData(handler, params);
		
	}
	
	/**
	 * 自动登陆
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqQuickLoginData(Handler handler, UserData userData,final RequestParams formParams,final int formCmdType){
		// The params are built the same way as in reqLoginData, but formParams and formCmdType are
		// passed through the engine so they come back in onReceiveQuickLoginData for the replay.
		RequestParams params = new RequestParams();
		params.put("mobicode", userData.getMobicode());
		params.put("password", userData.getPassword());
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqQuickLoginData(handler,userData, params,formParams,formCmdType);
		
	}
	
	/**
	 * 修改密码
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqModifyPasswdData(Handler handler, String mobicode,String oldpasswd, String newpasswd){
		RequestParams params = new RequestParams();
		params.put("mobicode", mobicode);
		// Both the old and the new password are md5-encoded, so the server compares hashes on both
		// sides.
		params.put("oldpassword", CommUtils.md5Encode(oldpasswd));
		params.put("password", CommUtils.md5Encode(newpasswd));
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqModifyPasswdData(handler, params);
		
	}
	
	/**
	 * 注销
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqLogoutData(Handler handler, String userid){
		RequestParams params = new RequestParams();
		params.put("id", userid);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqLogoutData(handler, params);
		
	}
	
	/**
	 * 注册-实名认证
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqRegistDetailData(Handler handler, MerchData merch){
		RequestParams params = new RequestParams();
		// The phone number comes from the user object saved under SP_USER_INFO_FLAG rather than
		// from merch, so a user must already be stored before this call.
		UserData userData = SharedPrefUtils.getObject(mContext, "SP_USER_INFO_FLAG", UserData.class);
		params.put("mobicode", userData.getMobicode());
		params.put("spname", merch.getSpname());
		params.put("provinceid", merch.getProvinceid());
		params.put("cityid", merch.getCityid());
		params.put("areaid", merch.getAreaid());
		params.put("address", merch.getAddress());
		// Latitude and longitude are turned into text with String.valueOf; every other field is
		// passed as the getter returns it.
		params.put("lat", String.valueOf(merch.getLat()));
		params.put("lng", String.valueOf(merch.getLng()));
		params.put("phone", merch.getPhone());
		params.put("starttime", merch.getStarttime());
		params.put("endime", merch.getEndime());
		params.put("range", merch.getRange());
		params.put("carbrand", merch.getCarbrand());
		params.put("facadepic", merch.getFacadepic());
		params.put("indoorpic", merch.getIndoorpic());
		params.put("licenseno", merch.getLicenseno());
		params.put("licensepic", merch.getLicensepic());
		params.put("qualifiedpic", merch.getQualifiedpic());
		
		return MainHttpEngine.getInstance(this).reqRegistDetailData(handler, params);
		
	}
	
	/**
	 * 注册-获取Token
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqLoadTokenData(Handler handler, String type){
		RequestParams params = new RequestParams();
		// Only the type is sent; unlike most requests here, no app id is added.
		params.put("type", type);
		
		return MainHttpEngine.getInstance(this).reqTokenData(handler, params);
		
	}
	
	/**
	 * 门店信息
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadMerchDetailData(Handler handler, String merchid){
		RequestParams params = new RequestParams();
		// The merchant id is sent under the key spid.
		params.put("spid", merchid);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getMerchDetailData(handler, params);
		
	}
	
	/**
	 * 二维码验证
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqQRcodeVerifyData(Handler handler, String orderid){
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqQRcodeVerifyData(handler, params);
		
	}
	/**
	 * 历史订单
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadOrderListData(Handler handler,String historytype, int pageno){
		RequestParams params = new RequestParams();
		params.put("historytype", historytype);
		// The page number is sent as text, so page 2 goes out as "2".
		params.put("pageno", String.valueOf(pageno));
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getOrderListData(handler, params);
		
	}
	/**
	 * 订单详情
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadOrderDetailData(Handler handler,String orderid){
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getOrderDetailData(handler, params);
		
	}
	/**
	 * 财务历史
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadFinanceListData(Handler handler, String spid){
		RequestParams params = new RequestParams();
		params.put("spid", spid);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getFinanceListData(handler, params);
		
	}
	
	/**
	 * 财务历史提现申请
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqFinanceApplyData(Handler handler, String orderlist){
		RequestParams params = new RequestParams();
		// orderlist is sent as a single string, in whatever form the caller joined it.
		params.put("orderlist", orderlist);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqFinanceApplyData(handler, params);
		
	}
	
	/**
	 * 修改绑定银行卡
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqModifyBankData(Handler handler,
			String number,String bankName,String accountName,String captcha){
		RequestParams params = new RequestParams();
		// This request uses the key validatecode, while registration and forget-password use
		// valdiatecode.
		params.put("validatecode", captcha);
		params.put("cardnumber", number);
		params.put("bank", bankName);
		// The account holder name goes out under openname and the bank name under bank.
		params.put("openname", accountName);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqModifyBankData(handler, params);
		
	}
	
	/**
	 * 支持的银行
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int loadBankData(Handler handler){
		RequestParams params = new RequestParams();
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getBankData(handler, params);
		
	}
	
	/**
	 * 银行卡验证
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqBankCaptchaData(Handler handler,String mobicode){
		RequestParams params = new RequestParams();
		params.put("mobicode", mobicode);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getBankCaptchaData(handler, params);
		
	}
	
	/**
	 * 反馈意见
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqFeedBackData(Handler handler,String content, String title){
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("title", title);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqFeedBackData(handler, params);
		
	}
	
	/**
	 * 提成列表
	 * @param handler 回传的handle对象
	 * @param type 列表类型
	 * @return 回传TaskId
	 */
	public int loadPromoteListData(Handler handler, int type,int pageno){
		RequestParams params = new RequestParams();
		// Both the list type and the page number are turned into text; type 1 and page 3 go out as
		// "1" and "3".
		params.put("type", String.valueOf(type));
		params.put("pageno", String.valueOf(pageno));
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).getPromoteListData(handler, params);
		
	}
	
	/**
	 * 提成提现
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int reqPromoteWithdrawData(Handler handler,String orderlist){
		RequestParams params = new RequestParams();
		// The orderlist argument is sent under the key promotelist, not orderlist.
		params.put("promotelist", orderlist);
		params.put("appid", 
				WashcarContant.APP_ID);
		
		return MainHttpEngine.getInstance(this).reqApplyPromoteWithdrawData(handler, params);
		
	}
	
	/**
	 * 获取代理推广码
	 * @param handler 回传的handle对象
	 * @return 回传TaskId
	 */
	public int getPromoteCodeData(Handler handler){
		RequestParams params = new RequestParams();
		params.put("appid", 
				WashcarContant.APP_ID);
		
		// Only the app id is sent; the server must take the agent from the session, since no user
		// field is added here.
		return MainHttpEngine.getInstance(this).getPromoteCodeData(handler,params);
		
	}
	
	@Override
	public void onAuthException(final Handler handler,final int cmdType,final RequestParams formParams,int seqId){
		// Reads the saved user again and starts a quick login; the failed request's cmdType is
		// passed as formCmdType, so it comes back as fromCmdType and picks the replay case.
		UserData userData = SharedPrefUtils.getObject(mContext, "SP_USER_INFO_FLAG", UserData.class);
		reqQuickLoginData(handler, userData, formParams, cmdType);
	}
	
	@Override
	public void onReceiveQuickLoginData(final Handler handler,final int cmdType,final  RequestParams formParams,final int fromCmdType,Object jsonObj){
		// The payload is cast straight to ResponseData, so any other type throws here; a null
		// payload skips both branches and nothing is replayed.
		ResponseData loginData = (ResponseData)jsonObj;
		// After a successful quick login the original formParams are sent again through the
		// engine. For example, an order-list request with pageno "2" that failed auth comes back
		// with fromCmdType 115 and calls getOrderListData again with pageno still "2". The task id
		// of the replay is not kept.
		if(loginData!=null && loginData.getErrorcode() == 0){
			// 自动登陆成功后重发原请求
			switch (fromCmdType) {
			// Each case calls the engine method directly rather than the req or load method above,
			// so the saved params are reused as they are and not rebuilt.
			case 103:// 注册 获取验证码
				MainHttpEngine.getInstance(this).getCaptchaData(handler, formParams);
				break;
			case 104:// 注册 提交信息
				MainHttpEngine.getInstance(this).reqRegistData(handler, formParams);
				break;
			case 106://忘记密码
				MainHttpEngine.getInstance(this).reqForgetData(handler, formParams);
				break;
			case 107:// 忘记密码 获取验证码
				MainHttpEngine.getInstance(this).getForgetCaptchaData(handler, formParams);
				break;
			case 109:// 修改密码
				MainHttpEngine.getInstance(this).reqModifyPasswdData(handler, formParams);
				break;
			case 110:// 注销
				MainHttpEngine.getInstance(this).reqLogoutData(handler, formParams);
				break;
			case 111://注册-实名认证
				MainHttpEngine.getInstance(this).reqRegistDetailData(handler, formParams);
				break;
			case 112://注册-获取Token
				MainHttpEngine.getInstance(this).reqTokenData(handler, formParams);
				break;
			case 113://门店信息
				MainHttpEngine.getInstance(this).getMerchDetailData(handler, formParams);
				break;
			case 114://二维码验证
				MainHttpEngine.getInstance(this).reqQRcodeVerifyData(handler, formParams);
				break;
			case 115://历史订单
				MainHttpEngine.getInstance(this).getOrderListData(handler, formParams);
				break;
			case 116://订单详情
				MainHttpEngine.getInstance(this).getOrderDetailData(handler, formParams);
				break;

			case 117://财务历史
				MainHttpEngine.getInstance(this).getFinanceListData(handler, formParams);
				break;
			case 118://财务历史提现申请
				MainHttpEngine.getInstance(this).reqFinanceApplyData(handler, formParams);
				break;
			
			case 119:// 修改绑定银行卡
				MainHttpEngine.getInstance(this).reqModifyBankData(handler, formParams);
				break;
				
			case 120:// 支持的银行
				MainHttpEngine.getInstance(this).getBankData(handler, formParams);
				break;
			
			case 121:// 银行卡验证
				MainHttpEngine.getInstance(this).getBankCaptchaData(handler, formParams);
				break;
				
			case 122:// 反馈意见
				MainHttpEngine.getInstance(this).reqFeedBackData(handler, formParams);
				break;
				
			case 123:// 提成列表
				MainHttpEngine.getInstance(this).getPromoteListData(handler, formParams);
				break;
			case 124:// 提成提现
				MainHttpEngine.getInstance(this).reqApplyPromoteWithdrawData(handler, formParams);
				break;
			case 125:// 代理推广码
				MainHttpEngine.getInstance(this).getPromoteCodeData(handler, formParams);
				break;
			}
		}else if(loginData!=null && loginData.getErrorcode() == 310){
			switch (fromCmdType) {
			case 109:// 修改密码
				MainHttpEngine.getInstance(this).reqModifyPasswdData(handler, formParams);
				break;
			
			}
		}
	}

	@Override
	public void onReceiveVersionData(Handler handler, int cmdType, Object jsonObj) {
		// Each success callback works the same way: with a null handler the result is dropped, and
		// otherwise the payload is posted with what set to cmdType, so one handler can tell
		// responses apart. Message.obtain takes a message from Android's pool instead of
		// allocating a new one.
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	/**
	 * The error callbacks post nothing, so a screen waiting on the handler gets no message when a
	 * request fails.
	 */
	@Override
	public void onReceiveVersionDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveWeatherData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveWeatherDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveRegistCaptchaData(final Handler handler,final int cmdType,Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveRegistCaptchaDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveRegistData(final Handler handler,final int cmdType,Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveRegistDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveLoginData(final Handler handler,final int cmdType,Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveLoginDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveForgetData(final Handler handler,final int cmdType,Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveForgetDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveForgetCaptchaData(final Handler handler,final int cmdType,Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveForgetCaptchaDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	/**
	 * Logout results reach the handler in the same way; the shown code keeps no session state of
	 * its own that would need clearing here.
	 */
	@Override
	public void onReceiveLogoutData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveLogoutDataError(Handler handler, int errorCode, String errorResp) {
		
	}


	/**
	 * The reply to the password change arrives here whether it came from the first request or from
	 * a replay after quick login.
	 */
	@Override
	public void onReceiveModifyPasswdData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveModifyPasswdDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	

	/**
	 * The handler for this callback is the one given to reqRegistDetailData; after an auth replay
	 * it is the one passed to onAuthException, which is the same object.
	 */
	@Override
	public void onReceiveRegisterDetailData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveRegisterDetailDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	/**
	 * The token reply is forwarded unchanged; the shown code does not keep or store the token.
	 */
	@Override
	public void onReceiveLoanTokenData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveLoanTokenDataError(Handler handler, int errorCode, String errorResp) {
		
	}
	
	@Override
	public void onReceiveMerchDetailData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveMerchDetailDataError(Handler handler, int errorCode, String errorResp) {
		
	}

	/**
	 * The reply is posted to the handler the caller passed to reqQRcodeVerifyData, so the screen
	 * that started the check receives the result.
	 */
	@Override
	public void onReceiveQRcodeVerifyData(Handler handler, int cmdType, Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveQRcodeVerifyDataError(Handler handler, int errorCode, String errorResp) {
		
	}

	/**
	 * Each requested page arrives as its own message, so a screen loading pages 1 and 2 gets two
	 * messages with the same what value and must tell them apart from the payload.
	 */
	@Override
	public void onReceiveOrderListData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveOrderListDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}

	@Override
	public void onReceiveOrderDetailData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveOrderDetailDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}

	@Override
	public void onReceiveFinanceListData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveFinanceListDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	
	/**
	 * A withdrawal reply is forwarded in the same way as a listing reply; the finance list is not
	 * refreshed here, so a caller that wants updated data must ask for it again.
	 */
	@Override
	public void onReceiveFinanceApplyData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveFinanceApplyDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	
	/**
	 * Arrives after reqModifyBankData, whose captcha came from reqBankCaptchaData; this controller
	 * does not track that order.
	 */
	@Override
	public void onReceiveModifyBankData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveModifyBankDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	@Override
	public void onReceiveBankData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveBankDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	
	@Override
	public void onReceiveBankCaptchaData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveBankCaptchaDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	@Override
	public void onReceiveFeedBackData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveFeedBackDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	
	/**
	 * Promote list pages come back one message per request, just like the order list.
	 */
	@Override
	public void onReceivePromoteListData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceivePromoteListDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	@Override
	public void onReceivePromoteWithdrawData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceivePromoteWithdrawDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	/**
	 * The reply to getPromoteCodeData; as with every other result here, with no handler the
	 * payload is discarded.
	 */
	@Override
	public void onReceivePromoteCodeData(Handler handler, int cmdType,
			Object jsonObj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = cmdType;
			m.obj = jsonObj;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceivePromoteCodeDataError(Handler handler, int errorCode,
			String errorResp) {
		
	}
	
	

}
