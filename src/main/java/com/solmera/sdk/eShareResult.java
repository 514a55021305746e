/*
 * Share outcomes with integer codes: 0 means success and 999 a general error.
 */
package com.solmera.sdk;

public enum eShareResult {

	SUCCESS (0),       //分享成功
	CANCEL(1),
	NOT_INSTALL_APP(2),
	NOT_SUPPORT_SHARE(3),
	ERROR(999)
	;

	private int _code;

	eShareResult(int code) {
		this._code = code;
	}

	public int GetCode() {
		return this._code;
	}
}
