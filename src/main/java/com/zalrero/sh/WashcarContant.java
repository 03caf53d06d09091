package com.zalrero.sh;

/**
 * 全局常量<br/>
 * 文件名：WashcarContant.java<br/>
 */
public class WashcarContant {

	/** 后端地址，系统属性 washcar.server 可改 */
	public static final String SERVER_IP = System.getProperty("washcar.server", "http://127.0.0.1:8080");

	/** 应用标识 */
	public static final String APP_ID = "merchant";

	/** 渠道 */
	public static final String CHANNEL = "official";

	/** 当前版本号，与服务器的 appVersion 比较 */
	public static final int APP_VERSION = 1;

	/** 推广二维码内容前缀 */
	public static final String PROMOTE_URL = SERVER_IP + "/promote?id=";

	/** 上传照片的地址前缀 */
	public static final String QINIU_URL = SERVER_IP + "/files/";

	/** 商品图片的地址前缀 */
	public static final String PRODUCT_PIC = SERVER_IP + "/product/";

	/** 数据库所在目录（以 / 结尾），由 WashcarApplication 启动时设为应用自己的数据库目录 */
	public static String DATABASE_PATH;
}
