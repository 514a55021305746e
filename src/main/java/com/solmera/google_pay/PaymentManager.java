/*
 * Wraps the Google Play Billing client for one-time in-app products and carries a purchase from
 * launch through server delivery to consumption. Initialize builds one shared instance whose
 * client connects asynchronously, and Pay is refused until the state listener has marked the
 * connection as up. ProcessPay looks up the product, launches the flow, arms a 60-second timeout
 * and writes a local receipt file keyed by role and order. The purchases listener then reads that
 * receipt back in ServerAckPurchase, posts the purchase to the receipt's notify URL on a worker
 * thread, and on an err_no of 0 consumes the item in GoogleAckPurchase. Outcomes reach the game as
 * JSON through SdkManager callbacks; errors go through OnError, which also stops the timeout.
 */
package com.solmera.google_pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solmera.sdk.HttpUtils;
import com.solmera.sdk.Md5Utils;
import com.solmera.sdk.SdkManager;
import com.solmera.sdk.ePaymentResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives on the single instance held in mInstance. Pay, OnResume and IgnorePurchase check
 * it for null, but GetCurrency and RestorePurchase use it directly, so Initialize must run before
 * either of them.
 */
public class PaymentManager {

    static final String SPLIT_CHAR = ",";

    /// 单例句柄
    private static PaymentManager mInstance;

    /// 程序入口Activity
    private Activity mActivity;

    /// Google BillingClient, 需要保持连接状态
    private BillingClient mBillingClient;

    /// BillingClient 当前连接状态, 用于避免未连接情况下发起支付
    private boolean mIsBillingClientConnected;

    /// BillingClient 重连尝试次数
    private int mBillingClientReconnectTimes;

    /// 支付当前状态, 表明正在支付
    private boolean mIsPaying;

    /// 支付超时定时器
    private Timer mPayTimeout;

    /// 最近一次支付更新返回的订单
    private List<Purchase> mPurchases;

    /// 开启服务客户端入口
    public static void Initialize(Activity activity)
    {
        // A second call is ignored, so the first Activity passed stays bound to the instance until
        // OnDestroy clears it.
        if( mInstance == null )
            mInstance = new PaymentManager(activity);
    }

    /// 关闭或销毁客户端入口
    public static void OnDestroy()
    {
        if( mInstance != null)
        {
            // Only a ready client is disconnected. Clearing mInstance afterwards lets a later
            // Initialize build a fresh client and start a new connection.
            if( mInstance.mBillingClient.isReady() )
            {
                // 主动断开连接, 释放资源
                mInstance.mBillingClient.endConnection();
            }

            mInstance = null;
        }
    }

    /**
     * 重返前台检测
     *
     * Google Pay 支付过程在Google支付服务中完成, 返回游戏后检查是否仍处于支付状态
     *
     */
    public static void OnResume() {
        // mIsPaying is set once launchBillingFlow succeeds and is cleared by onPurchasesUpdated.
        // If the app returns to the foreground while it is still set, no result has arrived, and
        // the attempt is reported as SYSTEM_CANCEL.
        if( mInstance != null
            && mInstance.mIsPaying )
        {
            // 在用户授权过后未完成支付时，定义为支付取消
            mInstance.OnError( ePaymentResult.SYSTEM_CANCEL, "", "" );

            // Cleared after reporting, so repeated resumes send only one cancel for the same
            // attempt.
            mInstance.mIsPaying = false;
        }
    }

    /**
     * 谷歌支付服务客户端构造入口, 绑定监听器
     *          mPurchasesUpdatedListener: 响应支付流程产生的商品更新
     *          mBillingClientStateListener: 响应服务连接状态变化
     * @param activity 程序的入口Activity
     */
    private PaymentManager(Activity activity)
    {
        // Start up billing client.
        mActivity = activity;
        // The listener registered here receives every purchase result, including results of flows
        // launched later in ProcessPay. enablePendingPurchases lets PENDING purchases come back,
        // and the purchases listener only logs them.
        mBillingClient = BillingClient
                .newBuilder( activity )
            .setListener( mPurchasesUpdatedListener )
            .enablePendingPurchases()
            .build();
        // startConnection is asynchronous. mIsBillingClientConnected stays false until
        // onBillingSetupFinished reports OK, so a Pay call made right after Initialize is rejected
        // with SERVICE_DISCONNECT.
        if( !mBillingClient.isReady() )
        {
            mBillingClient.startConnection( mBillingClientStateListener );
        }
    }

    /**
     * Failed setups and disconnects share mBillingClientReconnectTimes, which allows at most three
     * reconnect attempts in a row; only a successful setup resets it to 0. For example, three
     * failed setups in a row leave the count at 3, and no further attempt is started.
     */
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        /**
         * 服务连接完成时触发, code为0为服务连接成功
         *
         * @param billingResult
         */
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
            {
                // The BillingClient is ready.
                mIsBillingClientConnected = true;
                SdkManager.log( "BillingClient 连接成功" );

                // Connection Reset.
                mBillingClientReconnectTimes = 0;
            }
            else
            {
                SdkManager.log( "BillingClient 连接失败:" + billingResult.getDebugMessage() );
                // Retries from inside the callback. Each failure raises the count before
                // reconnecting, so a fourth consecutive failure only logs.
                if( mBillingClientReconnectTimes < 3 )
                {
                    // 重连接
                    mBillingClientReconnectTimes++;
                    mBillingClient.startConnection( mBillingClientStateListener );
                }
            }
        }

        /**
         * 在服务连接被断开时触发
         */
        @Override
        public void onBillingServiceDisconnected() {
            // Reset the `Connected` State.
            mIsBillingClientConnected = false;

            SdkManager.log( "BillingClient 断开连接" );
            // 重连接
            if( mBillingClientReconnectTimes < 3 )
            {
                // This counts toward the same limit as failed setups. A disconnect after a
                // successful setup starts from 0 and gets up to three attempts.
                mBillingClientReconnectTimes++;
                mBillingClient.startConnection( mBillingClientStateListener );
            }
        }
    };

    /**
     * 支付完成后触发, 返回支付状态结果.
     *
     * 支付成功时停止超时检测定时器并调用确认发货方法
     *
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            String message = result.getDebugMessage();

            SdkManager.log( "onPurchasesUpdated: code: " + code + " message:" + message );

            // Any result, success or error, ends the in-flight state, so OnResume does not report
            // a cancel on top of it.
            if( mIsPaying )
                mIsPaying = false;

            switch (code) {
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: {
                    mInstance.OnError( ePaymentResult.SERVICE_TIMEOUT, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                    mInstance.OnError( ePaymentResult.NOT_SUPPORT, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                    mInstance.OnError( ePaymentResult.SERVICE_DISCONNECT, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.OK: {
                    // An OK code with a null list is treated as nothing bought and reported as
                    // EMPTY_PRODUCT.
                    if (purchases == null)
                        mInstance.OnError( ePaymentResult.EMPTY_PRODUCT, "无可支付商品", "" );
                    else {
                        // 保存Google商品记录信息
                        mPurchases = purchases;
                        // mPurchases keeps this latest list so that IgnorePurchase can later find
                        // a purchase by its Google order id.
                        for (Purchase purchase : mPurchases) {
                            // 支付成功且未确认的商品
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && !purchase.isAcknowledged() ) {
                                    SdkManager.log("用户支付成功");

                                    // 确定支付过程完成，停止后台检测
                                    if (mPayTimeout != null) {
                                    // Stop Timer.
                                    mPayTimeout.cancel();
                                    mPayTimeout = null;
                                }

                                // Delivery passes to the server step. A purchase that is already
                                // acknowledged, or in any state other than PURCHASED or PENDING,
                                // falls to the else branch below and is reported as
                                // PURCHASE_PRODUCT_FAILED.
                                ServerAckPurchase( purchase );
                            }
                            // 对Pending商品状态的处理
                            else if( purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                            {
                                // PENDING purchases are only logged here. The timeout is not
                                // cancelled on this path, so it still reports SERVICE_TIMEOUT when
                                // its 60 seconds run out. RestorePurchase delivers such a purchase
                                // only once its state has become PURCHASED.
                                SdkManager.log("purchase state => "+purchase.getPurchaseState());
                            }
                            else
                            {
                                OnError(ePaymentResult.PURCHASE_PRODUCT_FAILED, "未知支付错误", "");
                            }
                        }
                    }
                }
                break;

                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    // Handle an error caused by a user cancelling the purchase flow.
                    // call error callback
                    mInstance.OnError( ePaymentResult.PURCHASE_USER_CANCEL, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                    mInstance.OnError( ePaymentResult.SERVICE_UNAVAILABLE, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                    mInstance.OnError( ePaymentResult.BILLING_UNAVAILABLE, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                    mInstance.OnError( ePaymentResult.PRODUCT_UNAVAILABLE, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                    mInstance.OnError( ePaymentResult.DEVELOPER_ERROR, message, "" );
                }
                break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                    // The product cannot be bought again until an earlier purchase of it is
                    // consumed by GoogleAckPurchase, so this case is reported as
                    // LAST_ORDER_NOT_COMPLETE.
                    mInstance.OnError( ePaymentResult.LAST_ORDER_NOT_COMPLETE, message, "" );
                }
                break;

                default: {
                    // 其余错误统一映射为服务错误
                    mInstance.OnError( ePaymentResult.SERVICE_ERROR, message, "" );
                }
            }
        }
    };

    /**
     * 静态方法入口查询商品的货币类型.
     *
     * @param productId GooglePlay 侧的产品ID
     */
    public static void GetCurrency(final String productId )
    {
        // Builds a one-product INAPP query. Only the first returned product's one-time offer is
        // read, and its ISO currency code is handed to SdkManager.onGetCurrency.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add( QueryProductDetailsParams.Product.newBuilder()
                        .setProductId( productId )
                        .setProductType( BillingClient.ProductType.INAPP )
                        .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList( productList )
                        .build();

        mInstance.mBillingClient.queryProductDetailsAsync( productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A failed query or an empty list is only logged, so the caller gets no currency
                // callback in that case.
                if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        productDetailsList.size() > 0 )
                {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetailsList.get(0).getOneTimePurchaseOfferDetails();

                    String priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    SdkManager.log(productId + "查询支付地区成功！" + priceCurrencyCode);
                    SdkManager.onGetCurrency(priceCurrencyCode);
                }
                else
                {
                    SdkManager.log(productId + "查询支付地区失败！"+ billingResult.getDebugMessage() + " code:" + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * 静态方法入口, 支付调用流程从此处开始, 连接完成后调用内部支付方法 ProcessPay.
     * 错误时通过 OnError 回调错误信息
     */
    public static void Pay(String itemId, String barCode, String roleId, String serverId, String notifyUrl, String orderId)
    {
        // 未初始化
        if( mInstance == null )
            return;

        // 检查是否连接完成
        if( !mInstance.mIsBillingClientConnected )
        {
            // 未接通,无法支付
            mInstance.OnError( ePaymentResult.SERVICE_DISCONNECT, "尚未连接谷歌支付服务", "" );
            // Returns before ProcessPay, so no product query, timer or receipt is started while
            // disconnected.
            return;
        }

        // The connection flag checked above is updated only by the state listener, so ProcessPay
        // checks isReady again before querying.
        mInstance.ProcessPay( itemId, barCode, roleId, serverId, notifyUrl, orderId );
    }

    /**
     * 直接消耗指定订单号的商品
     */
    public static void IgnorePurchase(String orderId)
    {
        if( mInstance != null )
        {
            // Searches only the list from the most recent OK onPurchasesUpdated. It matches
            // Google's order id, not the game order id stored in the profile id.
            for( Purchase purchase : mInstance.mPurchases )
            {
                if( Objects.equals( purchase.getOrderId(), orderId ) ) {
                    // Passes an empty callback payload and skips the server notify step, so only
                    // the Google consumption takes place.
                    mInstance.GoogleAckPurchase(purchase, "");
                }
            }
        }
    }

    /**
     * 查询当前用户未完成的商品订单信息
     * 用于订单历史恢复
     */
    public static void RestorePurchase()
    {
        // The restore summary is reported through onRestorePurchaseCallback, while each delivery
        // it starts reports through the normal payment callback.
        mInstance.ProcessPurchasesResult();
    }

    /**
     * 支付发起方法, 支付前loading状态交给上层应用处理,
     * launchBillingFlow 的返回只包含启动支付流程这一步的结果,
     * 支付完成回调在构造时注册的 mPurchasesUpdatedListener 中处理
     * @param barCode Google 侧 product id
     * @param roleId 角色id, 写入 ObfuscatedAccountId
     * @param serverId 游戏服务器id
     * @param notifyUrl 支付完成后服务回调地址
     * @param orderId 订单id, 存入本地凭证并写入 ObfuscatedProfileId
     */
    private void ProcessPay(String itemId, String barCode, final String roleId, final String serverId, final String notifyUrl, final String orderId)
    {
        // Checked again here because the Pay flag can lag behind the client's real state.
        if( !mBillingClient.isReady() )
        {
            // mBillingClient is not ready.
            OnError( ePaymentResult.BILLING_UNAVAILABLE, "", "" );
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add( QueryProductDetailsParams.Product.newBuilder()
                .setProductId( barCode )
                .setProductType( BillingClient.ProductType.INAPP )
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList( productList )
                .build();

        mBillingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // 处理完查询结果后构建 BillingFlowParams，并启动购买流
                int code = billingResult.getResponseCode();
                String message = billingResult.getDebugMessage();

                SdkManager.log("ProcessPay code:" + code + " message:" + message);

                // An OK code with an empty list falls to the else branch.
                // TransformBillingResponseCode has no OK case, so this reports SERVICE_ERROR.
                if( billingResult.getResponseCode() == ( BillingClient.BillingResponseCode.OK ) && productDetailsList.size() > 0 )
                {
                    // 查询到可购买的Google商品
                    SdkManager.log("查询价格成功！");
                    // The query asks for one product id. Each returned entry launches its own
                    // billing flow, timer and receipt.
                    for( final ProductDetails productDetails : productDetailsList )
                    {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                        // getPriceAmountMicros is in millionths of the currency unit, and the
                        // division is on longs, so the fraction is dropped. For example, 4,990,000
                        // micros becomes "4".
                        final String price = String.valueOf( oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000  );
                        final String priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(roleId)
                                .setObfuscatedProfileId(orderId)
                                .build();
                        // Launch the billing flow
                        BillingResult purchaseResult = mInstance.mBillingClient.launchBillingFlow(mInstance.mActivity, billingFlowParams);
                        int resultCode = purchaseResult.getResponseCode();
                        String resultMsg = purchaseResult.getDebugMessage();
                        SdkManager.log("launchBillingFlow code:" + resultCode  + " message:" + resultMsg);
                        // A non-OK launch result means the flow never opened. It is mapped and
                        // reported without arming the timer or saving a receipt.
                        if( purchaseResult.getResponseCode() != ( BillingClient.BillingResponseCode.OK ) )
                        {
                            TransformBillingResponseCode( resultCode, resultMsg );
                        }
                        else
                        {
                            // Purchase flow has launched. -> 将支付成功与否信息交给 mPurchasesUpdatedListener 处理.
                            // 此处以1min为界限做超时处理.
                            mIsPaying = true;

                            // Timeout Timer bound. Auto call error callback once it has been called.
                            mPayTimeout = new Timer();
                            // If no result cancels this timer within 60000 ms, OnError reports
                            // SERVICE_TIMEOUT from the timer's own thread. OnError also cancels
                            // and clears mPayTimeout.
                            mPayTimeout.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    OnError( ePaymentResult.SERVICE_TIMEOUT, "", "" );
                                }
                            }, 60000 ); // 60s
                            // The receipt holds serverId, notifyUrl, price and currency, none of
                            // which the Google purchase carries. ServerAckPurchase needs it to
                            // notify the server.
                            SavePayReceipt( roleId, serverId, priceCurrencyCode, itemId, orderId, notifyUrl, price );
                        }
                    }
                }
                else
                {
                    // Transform Google Billing Response Code to Error Enum.
                    TransformBillingResponseCode( code, message );
                }
            }
        });
    }

    /**
     * 新建支付凭证信息
     * @param roleId 角色id
     * @param serverId 服务器id
     * @param currency 货币类型
     * @param itemId 商品id
     * @param orderId 订单id
     * @param notifyUrl 后端支付回调
     * @param price 商品价格
     */
    private void SavePayReceipt(String roleId, String serverId, String currency, String itemId, String orderId, String notifyUrl, String price)
    {
        JSONObject obj = new JSONObject();
        try {
            // Epoch milliseconds at save time. It is stored, but ServerAckPurchase never reads it
            // back.
            obj.put( "timestamp", ( new Date() ).getTime() );
            obj.put( "roleId", roleId );
            obj.put( "serverId", serverId );
            obj.put( "itemId", itemId );
            obj.put( "orderId", orderId );
            obj.put( "notifyUrl", notifyUrl );
            obj.put( "currency", currency );
            obj.put( "price", price );
        } catch (JSONException e) {
            // A failed put is reported, but the save below still runs with the fields added so
            // far.
            OnError( ePaymentResult.DEVELOPER_ERROR, e.getMessage(), "" );
        }

        try {
            // The file name is roleId_orderId.dat. A second payment with the same role and order
            // id replaces the earlier receipt.
            SaveReceipt( String.format( "%s_%s.dat", roleId, orderId ), obj.toString() );
        } catch (Exception e)
        {
            OnError( ePaymentResult.DEVELOPER_ERROR, e.getMessage(), "" );
        }
    }

    /**
     * 读取支付凭证信息
     * @param roleId 角色id
     * @param orderId 订单id
     * @return 支付信息
     * @throws IOException
     * @throws JSONException
     */
    private JSONObject LoadPayReceipt( String roleId, String orderId ) throws IOException, JSONException {
        // Must build the same path SaveReceipt writes: the app-private Receipt directory plus
        // roleId_orderId.dat. A missing file throws FileNotFoundException, an IOException, which
        // ServerAckPurchase reports as RECEIPT_FILE_MISSING.
        File dir = mActivity.getDir("Receipt", Context.MODE_PRIVATE );
        String path = String.format( "%s/%s_%s.dat", dir.getPath(), roleId, orderId );
        File file = new File( path );
        FileInputStream inputStream = new FileInputStream( file );

        BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
        StringBuffer stringBuffer = new StringBuffer();
        String line = "";

        // Lines are rejoined with newlines. Whitespace between JSON tokens does not change the
        // parsed object.
        while( (line = reader.readLine() ) != null )
            stringBuffer.append( line + "\n" );

        SdkManager.log( stringBuffer.toString() );
        // Malformed content throws JSONException, which the caller reports as RECEIPT_FILE_ERROR.
        return new JSONObject( stringBuffer.toString() );
    }

    /**
    * 查询Google商品支付记录, 对已支付未确认的商品重新发起服务器确认
    */
    private void ProcessPurchasesResult()
    {
        // Queries the INAPP purchases the user currently owns, independent of mPurchases.
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // On a failed query, the restore callback gets an error JSON carrying
                    // QUERY_PURCHASE_FAILED's code, and no delivery is started.
                    if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
                    {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put( "errorCode", ePaymentResult.QUERY_PURCHASE_FAILED.GetCode() );
                            obj.put( "errorMsg", "查询支付失败" );
                            SdkManager.onRestorePurchaseCallback( obj.toString() );
                        } catch (JSONException e) {
                            SdkManager.log(e.toString());
                            SdkManager.onRestorePurchaseCallback( "" );
                        }
                        return;
                    }

                    // Counts deliveries started, not finished, because ServerAckPurchase returns
                    // before its server post completes. For example, one unacknowledged PURCHASED,
                    // one acknowledged PURCHASED and one PENDING purchase give a count of 1.
                    int restorePurchaseCount = 0;

                    for( Purchase purchase : list )
                    {
                        if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
                            if( !purchase.isAcknowledged() )
                            {
                                ServerAckPurchase( purchase );
                                restorePurchaseCount++;
                            }
                        }
                        else
                        {
                            SdkManager.log( "purchase " + purchase.getOrderId() + " state:" + purchase.getPurchaseState() );
                        }
                    }

                    try {
                        SdkManager.log("restorePurchaseCount:" + restorePurchaseCount);
                        JSONObject obj = new JSONObject();
                        obj.put("count", restorePurchaseCount);
                        SdkManager.onRestorePurchaseCallback( obj.toString() );
                    } catch (JSONException e) {
                        SdkManager.log( e.toString() );
                        SdkManager.onRestorePurchaseCallback( "" );
                    }
                }
            }
        );
    }

    /**
     * 服务器验证商品信息
     * 调用支付验证链接传入相关信息
     */
    private void ServerAckPurchase( Purchase purchase )
    {
        final String roleId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        final String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        SdkManager.log("ServerAckPurchase:" + orderId + ":" + roleId );

        try {
            JSONObject obj = LoadPayReceipt( roleId, orderId );
            // A receipt whose stored ids differ from the ids in its file name is rejected as
            // RECEIPT_FILE_ERROR, with the game order id attached.
            if( !roleId.equals( obj.getString( "roleId" ) ) || !orderId.equals( obj.getString( "orderId" ) ) )
            {
                // 凭证内容与订单不匹配
                OnError( ePaymentResult.RECEIPT_FILE_ERROR, "", orderId );
                return;
            }

            final String serverId = obj.getString( "serverId" );
            final String itemId = obj.getString( "itemId" );
            final String notifyUrl = obj.getString( "notifyUrl" );
            final String currency = obj.getString( "currency" );
            final String price = obj.getString( "price" );

            // The post runs on a new thread, so the billing callback returns without waiting for
            // the reply. Success and failure are then reported from that thread.
            new Thread( new Runnable() {
                @Override
                public void run() {
                HashMap<String, String> parameters = new HashMap<>();
                try {
                    // Epoch milliseconds. The same string is sent as a field and joined into the
                    // signed value below, so the two always agree.
                    String timestamp = ""+(new Date()).getTime() ;

                    parameters.put( "itemId", itemId );
                    parameters.put( "roleId", roleId );
                    parameters.put( "orderId", orderId );
                    parameters.put( "serverId", serverId );
                    parameters.put( "timestamp", timestamp );
                    parameters.put( "token", purchase.getPurchaseToken() );
                    parameters.put( "original_data", purchase.getOriginalJson() );
                    parameters.put( "google_signature", purchase.getSignature() );
                    // The signed value covers roleId, serverId, orderId and timestamp joined in
                    // that order. The purchase token, original JSON and Google signature are sent
                    // alongside it but are not part of it.
                    parameters.put( "signed", Md5Utils.sign(
                            roleId+serverId+orderId+timestamp,
                            "YOUR_SIGN_KEY"
                            ) );

                    SdkManager.log( notifyUrl );
                    String result = HttpUtils.post( notifyUrl, parameters );

                    SdkManager.log( result );
                    // Only an err_no of 0 leads to consumption. Any other value, or any exception,
                    // reports DELIVER_FAILED with Google's order id and leaves the purchase
                    // unacknowledged, so RestorePurchase will try it again.
                    JSONObject res = new JSONObject( result );
                    if( res.getInt("err_no") == 0 )
                    {
                        // This JSON becomes the success payload for onPaymentCallback once
                        // consumption succeeds. Its amount is the whole-unit price string saved by
                        // ProcessPay.
                        JSONObject obj = new JSONObject();
                        obj.put("itemId", itemId);
                        obj.put("roleId", roleId);
                        obj.put("amount", price);
                        obj.put("currency", currency);
                        GoogleAckPurchase( purchase, obj.toString() );
                    }
                    else
                    {
                        OnError( ePaymentResult.DELIVER_FAILED,
                                "支付确认失败!", purchase.getOrderId() );
                    }
                } catch (Exception e) {
                    // Deliver Failed.
                    OnError( ePaymentResult.DELIVER_FAILED,
                            e.toString(), purchase.getOrderId());
                    }
                }
            } ).start();
        } catch (JSONException e) {
            // Receipt File Error
            OnError( ePaymentResult.RECEIPT_FILE_ERROR, "", orderId );
        } catch (IOException e) {
            // Receipt File Missing
            OnError( ePaymentResult.RECEIPT_FILE_MISSING, "", orderId );
        }
    }

    /**
     * 消耗Google商品完成支付, 成功后回调支付结果
     * @param purchase 商品订单详细
     * @param callbackJson 支付成功回调信息
     */
    private void GoogleAckPurchase( Purchase purchase, final String callbackJson )
    {
        // Consuming completes the purchase and lets the same one-time product be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build();
        mInstance.mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int code = billingResult.getResponseCode();
                String message = billingResult.getDebugMessage();
                SdkManager.log("GoogleAckPurchase code:" + code + " message:" + message);
                // Only a successful consume sends callbackJson. A failure is mapped through
                // TransformBillingResponseCode, and the purchase stays unconsumed.
                if( code == BillingClient.BillingResponseCode.OK ) {
                    // Call ok callback.
                    SdkManager.log( "确认支付成功!" );

                    SdkManager.onPaymentCallback( callbackJson );
                }
                else
                {
                    TransformBillingResponseCode( code, message );
                }
            }
        });
    }

    /**
     * 将Google Billing Response Code转换为内部错误码.
     * @param code 由Google定义的错误码
     * @param message 提供的错误信息
     */
    private void TransformBillingResponseCode( int code, String message )
    {
        // Uses the same mapping as onPurchasesUpdated but has no OK case, so passing OK ends in
        // the default SERVICE_ERROR branch.
        switch( code )
        {
            case BillingClient.BillingResponseCode.USER_CANCELED:
            {
                // call error callback
                mInstance.OnError( ePaymentResult.PURCHASE_USER_CANCEL, message, "" );
            }
            break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                // call error callback
                mInstance.OnError( ePaymentResult.SERVICE_UNAVAILABLE, message, "" );
            }
            break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                // call error callback
                mInstance.OnError( ePaymentResult.BILLING_UNAVAILABLE, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                // call error callback
                mInstance.OnError( ePaymentResult.PRODUCT_UNAVAILABLE, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                mInstance.OnError( ePaymentResult.DEVELOPER_ERROR, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: {
                mInstance.OnError( ePaymentResult.SERVICE_TIMEOUT, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                // call error callback
                mInstance.OnError( ePaymentResult.NOT_SUPPORT, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                // call error callback
                mInstance.OnError( ePaymentResult.SERVICE_DISCONNECT, message, "" );
            }
            break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                // call error callback
                mInstance.OnError( ePaymentResult.LAST_ORDER_NOT_COMPLETE, message, "" );
            }
            break;

            default: {
                // 其余错误统一映射为服务错误
                mInstance.OnError( ePaymentResult.SERVICE_ERROR, message, "" );
            }
        }
    }

    /**
     * 保存凭证文件.
     * @param fileName 凭证名称
     * @param content 凭证信息
     * @throws IOException
     */
    private void SaveReceipt(String fileName, String content) throws IOException {
        // Uses the same app-private Receipt directory that LoadPayReceipt reads from.
        File dir = mActivity.getDir("Receipt", Context.MODE_PRIVATE );
        if( !dir.exists() )
            dir.mkdir();

        String path = String.format("%s/%s", dir.getPath(), fileName);
        SdkManager.log( path );

        File file = new File( path );

        // FileOutputStream truncates an existing file, so saving replaces earlier content rather
        // than appending to it.
        FileOutputStream outputStream = new FileOutputStream( file );

        // getBytes uses the platform default charset, and the InputStreamReader in LoadPayReceipt
        // reads with the same default.
        outputStream.write( content.getBytes() );
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 支付过程故障回调函数
     *
     * @param error 错误类型
     * @param message 错误信息
     * @param orderId 订单id, 为空时不回传
     */
    private void OnError( ePaymentResult error, String message, String orderId )
    {
        // Every reported error also ends the timeout, so the timer cannot later add a
        // SERVICE_TIMEOUT for an attempt that has already failed.
        if( mPayTimeout != null )
        {
            // Stop Timer.
            mPayTimeout.cancel();
            mPayTimeout = null;
        }
        SdkManager.log( "On Purchase Error " + error + " message:" + message );
        try {
            JSONObject obj = new JSONObject();
            obj.put( "errorCode", error.GetCode() );
            obj.put( "errorMsg", message );
            // An empty orderId leaves the key out entirely. Callers pass the game order id for
            // receipt errors and Google's order id for delivery failures.
            if( !"".equals( orderId ) )
                obj.put( "orderId", orderId );

            SdkManager.onPaymentCallback( obj.toString() );
        } catch (JSONException e) {
            SdkManager.log(e.toString());
            // If building the JSON fails, the callback still fires, with an empty payload.
            SdkManager.onPaymentCallback( "" );
        }
    }
}
