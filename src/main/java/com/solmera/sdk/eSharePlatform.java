/*
 * Maps share platforms to integer codes and back.
 */
package com.solmera.sdk;

public enum eSharePlatform {

	None (0),
	Facebook(2),
	;

	private int _code;

	eSharePlatform(int code) {
		this._code = code;
	}

	public int GetCode() {
		return this._code;
	}

	public static eSharePlatform Get(int value) {
		eSharePlatform[] values = eSharePlatform.values();
		for (eSharePlatform p : values) {
			if (p.GetCode() == value) {
				return p;
			}
		}
		// Unmatched codes, such as 1, map to None rather than null.
		return eSharePlatform.None;
	}
}
