package com.solmera.sdk;

/**
 * Codes are grouped and not contiguous: 1-20 are general payment failures, 100-102 are MYCARD
 * ones, and 997-999 are custom, internal cancel and unknown. Use GetCode(), not ordinal(), when
 * passing a result on.
 */
public enum ePaymentResult
{
	SERVICE_ERROR    (1 ),               //支付服务异常
	NOT_SUPPORT      (2 ),               //不支持此支付
	EMPTY_PRODUCT    (3 ),               //获取的道具为空
	FETCH_PRODUCT_FAILED(4),             //获取道具失败
	PURCHASE_PRODUCT_FAILED(5),          //支付道具失败
	PURCHASE_USER_CANCEL(6),             //用户主动取消了支付
	LAST_ORDER_NOT_COMPLETE(7),          //连续两次支付时，第一次支付未完成
	DELIVER_FAILED			(8),		  //游戏发货失败

	SERVICE_DISCONNECT (9),  		  //失去和支付服务的连接
	SERVICE_TIMEOUT (10),       		  //连接支付服务超时
	SERVICE_UNAVAILABLE (11),		      //服务处于不可用状态
	BILLING_UNAVAILABLE (12),   		  //用户的设备当前不支持所请求的结算类型
	PRODUCT_UNAVAILABLE (13),		      //所请求的产品不可用于结算
	DEVELOPER_ERROR (14),		          //开发者配置错误
	QUERY_PURCHASE_FAILED(15),        //查询支付失败
	SERVICE_SECURITY_ERROR (16),       //支付服务相关的安全性错误
	PURCHASE_VERIFY_FAILED (17),       //支付验证失败
	SERVICE_NEED_UPDATE (18),       // 支付服务需要更新
	RECEIPT_FILE_MISSING  (19),         //收据文件丢失
	RECEIPT_FILE_ERROR  (20),         //收据文件出错
	MYCARD_DELIVER_FAILED (100),       //MYCARD充值发货失败
	MYCARD_RECEIPT_FILE_MISSING (101), //MYCARD收据文件丢失
	MYCARD_RECEIPT_FILE_ERROR (102),   //MYCARD收据文件出错
	CUSTOM_ERROR (997),       //自定义的异常
	SYSTEM_CANCEL (998),       // SDK内部交易取消
	UNKNOWN_ERROR(999);          //未知错误

	private int mCode;

	ePaymentResult(int code)
	{
		this.mCode = code;
	}

	public int GetCode()
	{
		return mCode;
	}
}
