/*
 * Account systems with fixed codes, sent to Unity as strings by onLoginForBindingSucc.
 */
package com.solmera.sdk;

public enum eAccountSystem{
	SYSTEM(1),           // 系统默认
	FACEBOOK(2),
	APPLE(3),
	GOOGLE(4);           // google账号

	private int mCode;
	eAccountSystem(int _Code){mCode = _Code;}

	public int GetCode(){ return mCode; }
}
