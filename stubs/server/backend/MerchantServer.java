// 替代品：商户后端（真实服务器无法获得）的小型可运行替代，供应用在本机调用；见 README。
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 商户后台的替身：只监听127.0.0.1，状态在运行期间保存在内存中，启动时从数据文件载入。
 * <p>
 * 数据文件（UTF-8的JSON，格式见stubs/data/sample.json）：
 * merchants[]：mobicode、password（MD5十六进制）、state（309已注册未提交资料，310资料审核中，0已认证）、
 * promoteid（没有时表示无推广权限）、detail（MerchData的各字段）、card（cardnumber、openbank、openname，
 * 没有时表示未绑卡）、orders[]（orderid、productionname、productionpic、moneypay、created毫秒、
 * served是否已服务、withdraw "0"未提现/"1"提现中）、promotes[]（tradecode、title、account、created、withdrawn）；
 * version：appVersion、updateForced、updateDetail、apk（数据文件所在目录中的安装包文件名）；
 * files：已上传文件的初始内容（key -> 数据文件所在目录中的文件名）。
 * 商品图片（/product/名称）和安装包也从数据文件所在目录读取。
 * <p>
 * 每个接口都回复 {"errorcode": N, "data": {...}}。本替身自定的错误码：301 手机号未注册，302 手机号已注册，
 * 303 验证码不对，701 必填项为空，1201 提现的单据无效或未绑卡，1301 未绑卡，1401 订单已服务过，
 * 1402 订单不存在或不属于该商户，1501 无推广权限。
 */
public final class MerchantServer {

	/** 列表每页条数 */
	private static final int PAGE_SIZE = 10;
	/** 商户状态：已注册，资料未提交 */
	private static final int STATE_REGISTERED = 309;
	/** 商户状态：资料已提交，审核中 */
	private static final int STATE_REVIEW = 310;
	/** 商户状态：已认证 */
	private static final int STATE_VERIFIED = 0;
	/** 商户资料中的文字字段（MerchData） */
	private static final String[] DETAIL_FIELDS = { "spname", "provinceid", "cityid", "areaid", "address",
			"phone", "starttime", "endime", "range", "carbrand", "facadepic", "indoorpic", "licenseno",
			"licensepic", "qualifiedpic" };
	/** 提交资料时的必填项（注册表单总会填写的文字项、地区、营业时间和各类照片） */
	private static final String[] REQUIRED_FIELDS = { "spname", "provinceid", "cityid", "areaid", "address",
			"phone", "starttime", "endime", "licenseno", "facadepic", "indoorpic", "licensepic", "qualifiedpic" };
	/** 需要登录状态的接口 */
	private static final Set<String> SESSION_PATHS = new HashSet<String>(Arrays.asList("/api/modifypasswd",
			"/api/logout", "/api/compdetailinfo", "/api/7niutoken", "/api/vip/check", "/api/order/merchant/list",
			"/api/order/merchant/detail", "/api/merchant/tixian", "/api/merchant/bankinfo",
			"/api/merchant/bankmobile", "/api/merchant/bank", "/api/addfeedback", "/api/promote/list",
			"/api/promote/withdraw", "/api/promote/code"));

	private final HttpServer server;
	/** 数据文件所在目录（商品图片、安装包） */
	private final File dataDir;
	/** 手机号 -> 商户 */
	private final Map<String, JSONObject> merchants = new LinkedHashMap<String, JSONObject>();
	/** 版本信息，没有时为null */
	private final JSONObject version;
	/** JSESSIONID -> 手机号 */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** 手机号 -> 已发出未使用的验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 已发放的上传凭证 */
	private final Set<String> tokens = new HashSet<String>();
	/** 已上传的文件：key -> 内容 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 意见反馈 */
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final SecureRandom random = new SecureRandom();

	private MerchantServer(int port, File dataFile) throws IOException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		JSONObject root = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		JSONArray list = root.getJSONArray("merchants");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject m = list.getJSONObject(i);
			for (String key : new String[] { "orders", "promotes" }) {
				if (m.getJSONArray(key) == null) {
					m.put(key, new JSONArray());
				}
			}
			if (m.getJSONObject("detail") == null) {
				m.put("detail", new JSONObject());
			}
			merchants.put(m.getString("mobicode"), m);
		}
		version = root.getJSONObject("version");
		// 预先“上传”的文件：key -> 数据目录中的文件名
		JSONObject preset = root.getJSONObject("files");
		for (String key : preset == null ? new HashSet<String>() : preset.keySet()) {
			files.put(key, Files.readAllBytes(new File(dataDir, preset.getString(key)).toPath()));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** 在127.0.0.1的指定端口（0为任选空闲端口）启动，状态从数据文件载入 */
	public static MerchantServer start(int port, File dataFile) throws IOException {
		MerchantServer s = new MerchantServer(port, dataFile);
		s.server.start();
		return s;
	}

	/** 停止服务 */
	public void stop() {
		server.stop(0);
	}

	/** 实际监听的端口 */
	public int port() {
		return server.getAddress().getPort();
	}

	/** 最近发给该手机号、尚未使用的验证码（供同一JVM中的测试读取），没有时为null */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** 参数：端口 数据文件 */
	public static void main(String[] args) throws IOException {
		MerchantServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("商户后台已启动：" + s.baseUrl() + "/");
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** 分派所有请求 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				api(ex, path);
			} else if (path.equals("/upload")) {
				upload(ex);
			} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				send(ex, 200, "application/octet-stream", files.get(path.substring(7)));
			} else if (path.startsWith("/product/")) {
				sendDataFile(ex, path.substring(9));
			} else if (path.startsWith("/apk/") && version != null
					&& path.substring(5).equals(version.getString("apk"))) {
				sendDataFile(ex, path.substring(5));
			} else {
				reply(ex, 404, 404, new JSONObject());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, 500, new JSONObject());
		} finally {
			ex.close();
		}
	}

	/** 业务接口 */
	private void api(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = params(ex);
		String sid = sessionId(ex);
		JSONObject m = sid == null || !sessions.containsKey(sid) ? null : merchants.get(sessions.get(sid));
		JSONObject data = new JSONObject();
		if (SESSION_PATHS.contains(path) && m == null) {
			reply(ex, 200, 400, data);
			return;
		}
		String mobile = p.get("mobicode");
		JSONObject user = mobile == null ? null : merchants.get(mobile);
		int code;
		switch (path) {
		case "/api/version":
			JSONArray versions = new JSONArray();
			if (version != null) {
				JSONObject v = new JSONObject();
				v.put("appVersion", version.getIntValue("appVersion"));
				v.put("updateForced", version.getBooleanValue("updateForced"));
				v.put("updateDetail", version.getString("updateDetail"));
				v.put("appDownUrl", baseUrl() + "/apk/" + version.getString("apk"));
				versions.add(v);
			}
			data.put("data", versions);
			code = 0;
			break;
		case "/api/checkcode":
			code = blank(mobile) ? 701 : user != null ? 302 : sendCode(mobile);
			break;
		case "/api/merchantregister":
			if (user != null) {
				code = 302;
			} else if (blank(mobile) || blank(p.get("password"))) {
				code = 701;
			} else if (!useCode(mobile, p.get("valdiatecode"))) {
				code = 303;
			} else {
				JSONObject n = new JSONObject();
				n.put("mobicode", mobile);
				n.put("password", p.get("password").toLowerCase());
				n.put("state", STATE_REGISTERED);
				n.put("detail", new JSONObject());
				n.put("orders", new JSONArray());
				n.put("promotes", new JSONArray());
				merchants.put(mobile, n);
				code = 0;
			}
			break;
		case "/api/merchantlogin":
			code = login(ex, user, p.get("password"), data);
			break;
		case "/api/forgetpassword1":
			code = user == null ? 301 : sendCode(mobile);
			break;
		case "/api/forgetpassword2":
			if (user == null) {
				code = 301;
			} else if (blank(p.get("password"))) {
				code = 701;
			} else if (!useCode(mobile, p.get("valdiatecode"))) {
				code = 303;
			} else {
				user.put("password", p.get("password").toLowerCase());
				code = 0;
			}
			break;
		case "/api/modifypasswd":
			if (!m.getString("password").equalsIgnoreCase(p.get("oldpassword"))) {
				code = 300;
			} else if (blank(p.get("password"))) {
				code = 701;
			} else {
				m.put("password", p.get("password").toLowerCase());
				code = 0;
			}
			break;
		case "/api/logout":
			sessions.remove(sid);
			code = 0;
			break;
		case "/api/compdetailinfo":
			code = saveDetail(m, p);
			break;
		case "/api/7niutoken":
			String token = randomHex();
			tokens.add(token);
			data.put("token", token);
			code = 0;
			break;
		case "/api/vip/check":
			JSONObject toServe = find(m.getJSONArray("orders"), "orderid", p.get("orderid"));
			if (toServe == null) {
				code = 1402;
			} else if (toServe.getBooleanValue("served")) {
				code = 1401;
			} else {
				toServe.put("served", true);
				code = 0;
			}
			break;
		case "/api/order/merchant/list":
			JSONArray rows = new JSONArray();
			for (Object o : m.getJSONArray("orders")) {
				JSONObject order = (JSONObject) o;
				if (order.getBooleanValue("served") && Objects.equals(order.getString("withdraw"), p.get("historytype"))) {
					rows.add(orderRow(order));
				}
			}
			data.put("productlist", page(rows, p.get("pageno")));
			code = 0;
			break;
		case "/api/order/merchant/detail":
			JSONObject order = find(m.getJSONArray("orders"), "orderid", p.get("orderid"));
			if (order == null) {
				code = 1402;
			} else {
				data.putAll(orderRow(order));
				code = 0;
			}
			break;
		case "/api/merchant/tixian":
			code = withdraw(m, p.get("orderlist"), "orders", "orderid");
			break;
		case "/api/merchant/bankinfo":
			if (m.getJSONObject("card") == null) {
				code = 1301;
			} else {
				data.putAll(m.getJSONObject("card"));
				code = 0;
			}
			break;
		case "/api/merchant/bankmobile":
			// 验证码总是发到商户自己的手机号
			code = sendCode(m.getString("mobicode"));
			break;
		case "/api/merchant/bank":
			if (blank(p.get("cardnumber")) || blank(p.get("bank")) || blank(p.get("openname"))) {
				code = 701;
			} else if (!useCode(m.getString("mobicode"), p.get("validatecode"))) {
				code = 303;
			} else {
				JSONObject card = new JSONObject();
				card.put("cardnumber", p.get("cardnumber"));
				card.put("openbank", p.get("bank"));
				card.put("openname", p.get("openname"));
				m.put("card", card);
				code = 0;
			}
			break;
		case "/api/addfeedback":
			if (blank(p.get("content"))) {
				code = 701;
			} else {
				JSONObject fb = new JSONObject();
				fb.put("mobicode", m.getString("mobicode"));
				fb.put("title", p.get("title"));
				fb.put("content", p.get("content"));
				fb.put("created", System.currentTimeMillis());
				feedbacks.add(fb);
				System.out.println("[反馈] " + fb.toJSONString());
				code = 0;
			}
			break;
		case "/api/promote/list":
			// type "1" 已提现，其他为未提现
			boolean withdrawn = "1".equals(p.get("type"));
			JSONArray promotes = new JSONArray();
			for (Object o : m.getJSONArray("promotes")) {
				JSONObject pr = (JSONObject) o;
				if (pr.getBooleanValue("withdrawn") == withdrawn) {
					promotes.add(pick(pr, "tradecode", "title", "account", "created"));
				}
			}
			data.put("promotelist", page(promotes, p.get("pageno")));
			code = 0;
			break;
		case "/api/promote/withdraw":
			code = withdraw(m, p.get("promotelist"), "promotes", "tradecode");
			break;
		case "/api/promote/code":
			if (blank(m.getString("promoteid"))) {
				code = 1501;
			} else {
				data.put("promoteid", m.getString("promoteid"));
				code = 0;
			}
			break;
		default:
			reply(ex, 404, 404, data);
			return;
		}
		reply(ex, 200, code, data);
	}

	/** 登录：成功（含309、310）时开始新的会话 */
	private int login(HttpExchange ex, JSONObject user, String password, JSONObject data) {
		if (user == null || !user.getString("password").equalsIgnoreCase(password)) {
			return 300;
		}
		String sid = randomHex();
		sessions.put(sid, user.getString("mobicode"));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		int state = user.getIntValue("state");
		if (state != STATE_REGISTERED) {
			data.putAll(user.getJSONObject("detail"));
			data.put("verify", state == STATE_VERIFIED);
		}
		data.put("mobicode", user.getString("mobicode"));
		if (state == STATE_VERIFIED) {
			// 注册界面把这份数据当作用户（手机号与MD5密码）保存，之后用它自动登录
			data.put("password", user.getString("password"));
		}
		return state;
	}

	/** 保存商户资料，之后进入审核状态 */
	private int saveDetail(JSONObject m, Map<String, String> p) {
		for (String key : REQUIRED_FIELDS) {
			if (blank(p.get(key)) || p.get(key).replaceAll("[\\[\\]\\s]", "").isEmpty()) {
				return 701;
			}
		}
		JSONObject detail = new JSONObject();
		for (String key : DETAIL_FIELDS) {
			// 空值不保存，回复中也就没有该字段
			if (!blank(p.get(key))) {
				detail.put(key, p.get(key));
			}
		}
		detail.put("lat", toDouble(p.get("lat")));
		detail.put("lng", toDouble(p.get("lng")));
		m.put("detail", detail);
		m.put("state", STATE_REVIEW);
		return 0;
	}

	/** 提现：列表中每一项都须是该商户未提现的单据且已绑卡，否则一项都不改，回复1201 */
	private int withdraw(JSONObject m, String json, String listKey, String idKey) {
		boolean isOrder = "orders".equals(listKey);
		List<JSONObject> picked = new ArrayList<JSONObject>();
		try {
			JSONArray ids = JSON.parseArray(json);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				JSONObject item = find(m.getJSONArray(listKey), idKey, ids.getString(i));
				boolean open = item != null && (isOrder
						? item.getBooleanValue("served") && "0".equals(item.getString("withdraw"))
						: !item.getBooleanValue("withdrawn"));
				if (!open || picked.contains(item)) {
					return 1201;
				}
				picked.add(item);
			}
		} catch (JSONException e) {
			return 1201;
		}
		if (picked.isEmpty() || m.getJSONObject("card") == null) {
			return 1201;
		}
		for (JSONObject item : picked) {
			if (isOrder) {
				item.put("withdraw", "1");
			} else {
				item.put("withdrawn", true);
			}
		}
		return 0;
	}

	/** 订单在列表中的一行：订单字段加上同一订单的账单字段（FinanceData） */
	private static JSONObject orderRow(JSONObject order) {
		JSONObject row = pick(order, "orderid", "productionname", "productionpic", "moneypay", "created");
		row.put("tradecode", order.getString("orderid"));
		row.put("title", order.getString("productionname"));
		row.put("account", order.getString("moneypay"));
		return row;
	}

	/** 按创建时间由新到旧排序后取第pageno页（从1开始） */
	private static JSONArray page(JSONArray rows, String pageno) {
		rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("created"),
				((JSONObject) a).getLongValue("created")));
		int no;
		try {
			no = Math.max(1, Integer.parseInt(pageno));
		} catch (NumberFormatException e) {
			no = 1;
		}
		int from = Math.min(rows.size(), (no - 1) * PAGE_SIZE);
		return new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String key : keys) {
			out.put(key, src.get(key));
		}
		return out;
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 短信替身：生成6位验证码，打印到标准输出并记下 */
	private int sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[短信] " + mobile + " 验证码 " + code);
		return 0;
	}

	/** 验证码相符时用掉它 */
	private boolean useCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	/** 上传：POST /upload?key=&token=，内容为文件的原始字节 */
	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		JSONObject out = new JSONObject(true);
		int status;
		if (!tokens.contains(q.get("token"))) {
			out.put("error", "上传凭证无效");
			status = 401;
		} else if (blank(q.get("key"))) {
			out.put("error", "缺少key");
			status = 400;
		} else {
			files.put(q.get("key"), body);
			out.put("key", q.get("key"));
			out.put("hash", md5(body));
			status = 200;
		}
		send(ex, status, "application/json; charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** 发送数据文件所在目录中的文件 */
	private void sendDataFile(HttpExchange ex, String name) throws IOException {
		File f = new File(dataDir, name);
		if (!dataDir.equals(f.getParentFile()) || !f.isFile()) {
			reply(ex, 404, 404, new JSONObject());
			return;
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** 查询串和表单（UTF-8）中的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Cookie头中的JSESSIONID（应用没有会话时发送"0"） */
	private static String sessionId(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String c = part.trim();
				if (c.startsWith("JSESSIONID=")) {
					return c.substring(11);
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange ex, int status, int errorcode, JSONObject data) throws IOException {
		JSONObject out = new JSONObject(true);
		out.put("errorcode", errorcode);
		out.put("data", data);
		send(ex, status, "application/json; charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String randomHex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	private static String md5(byte[] bytes) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
