/*
 * Holds one app version record: an integer version number, a forced-update flag, the update notes
 * and the download address, read and written through plain bean accessors with no checks.
 */
package com.zalrero.sh.database;

/**
 * 版本信息
 */
public class VersionData {

	/** 版本号 */
	private int appVersion;
	/** 是否强制更新 */
	private boolean updateForced;
	/** 更新说明 */
	private String updateDetail;
	/** 下载地址 */
	private String appDownUrl;

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isUpdateForced() {
		return updateForced;
	}

	public void setUpdateForced(boolean updateForced) {
		this.updateForced = updateForced;
	}

	public String getUpdateDetail() {
		return updateDetail;
	}

	public void setUpdateDetail(String updateDetail) {
		this.updateDetail = updateDetail;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}
}
