/*
 * Downloads an update APK through the system DownloadManager and opens the installer when it is
 * done, reporting progress and failure to SdkManager. start puts the URL into an intent.
 * onHandleIntent then reuses a matching entry DownloadManager already has, or enqueues a new one,
 * and keeps its id in mDownloadId. After that, a content observer on the downloads provider
 * reports progress, and a receiver for ACTION_DOWNLOAD_COMPLETE calls checkStatus, which installs
 * on success or removes the entry on failure.
 */
package com.solmera.sdk;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class DownloadService extends IntentService {

	private DownloadManager mDownloadManager;

	final String INSTALL_DATA_TYPE = "application/vnd.android.package-archive";
	/**
	 * -1 means no download has been adopted yet; onHandleIntent enqueues a new request only while
	 * it is still -1.
	 */
	private long mDownloadId = -1l;

	static final String APK_DOWNLOAD_URL = "url";

	/**
	 * Created while the service object is built on the main thread, so it uses the main looper and
	 * the observer's callbacks run there.
	 */
	private Handler mHandler = new Handler(){
	};

	private ContentObserver mDownloadObserver = new ContentObserver(mHandler){
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(mDownloadId);
			Cursor cursor = mDownloadManager.query(query);

			if (cursor.moveToFirst()) {
				int currentBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// A total that is not positive means the size is not known yet, so it is skipped
				// rather than divided by. Example: 2,500,000 of 10,000,000 bytes reports 0.25.
				if (totalBytes > 0) {
					SdkManager.onUpdateAppProgress(currentBytes *1.0f / totalBytes, totalBytes);
				}
			}

			cursor.close();

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkStatus();
		}
	};

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The notification title is the app's label, read from its string resource.
		String title = this.getString(this.getApplicationInfo().labelRes);
		int smallIcon = this.getApplicationInfo().icon;
		//获取更新的APK地址
		String url = intent.getStringExtra(APK_DOWNLOAD_URL);
		//使用url的hashcode作为apk的名字,使用url当作apk的版本号,来判定apk是否要重新下载
		String apkName = url.hashCode() + ".apk";
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		//获取所有下载任务
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = mDownloadManager.query(query);
		// Checks every DownloadManager entry for one with the same URI; if several are running,
		// pending or paused, the last one seen wins.
		while (cursor.moveToNext()) {
			String oldUrl = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
			if (oldUrl.equals(url)) {
				//第一个先进行判断
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));

				// A finished download installs at once and the service returns without registering
				// listeners. If the file is gone, installAPK returns false and the loop goes on,
				// so a new request is enqueued below unless a later entry is adopted.
				if(status == DownloadManager.STATUS_SUCCESSFUL) {
					//已经下载完成,则弹出安装界面
					if (installAPK(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))){
						int currentBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						SdkManager.onUpdateAppProgress(currentBytes * 1.0f / totalBytes, totalBytes);
						cursor.close();
						return;
					}
				}else if(status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING){
					//等待或者正在下载中
					mDownloadId = id;
				}else if(status == DownloadManager.STATUS_PAUSED){
					//暂停中的记录
					mDownloadId = id;
				}else{
					//其他情况,一律删除
					mDownloadManager.remove(id);
				}
			}
		}

		cursor.close();

		if(-1l == mDownloadId){
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedOverRoaming(false);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setTitle(title);
			request.setDescription(this.getString(R.string.notify_description));
			request.setVisibleInDownloadsUi(true);
			// The file goes into the app's external Downloads folder as apkName. The same URL
			// always maps to the same name, and because hashCode can be negative the name can look
			// like -1234567.apk.
			request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, apkName);
			SdkManager.log("download path: " + getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + apkName);
			// enqueue returns the new id, which checkStatus and the observer use to filter their
			// queries.
			mDownloadId = mDownloadManager.enqueue(request);
		}

		// Registered on the application context after mDownloadId is set, so the first callback
		// already has an id to filter on. The broadcast arrives for any completed download, but
		// checkStatus only looks at mDownloadId.
		getApplicationContext().registerReceiver(mReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),true,mDownloadObserver);
	}

	private void checkStatus() {
		DownloadManager.Query query = new DownloadManager.Query();

		//通过下载的id查找
		query.setFilterById(mDownloadId);

		Cursor c = mDownloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Paused, pending and running need no action. Only success and failure do something,
			// and on failure the entry is removed so the next onHandleIntent starts a fresh
			// download.
			if (status == DownloadManager.STATUS_PAUSED) {
			}else if (status == DownloadManager.STATUS_PENDING) {
			} else if (status == DownloadManager.STATUS_RUNNING) {
			}else if (status == DownloadManager.STATUS_SUCCESSFUL) {
				installAPK(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			}else if (status == DownloadManager.STATUS_FAILED) {
				mDownloadManager.remove(mDownloadId);
				SdkManager.onChangedStateUpdateApp(SdkManager.UpdateState.FailureUpdate);
			}
		}
		c.close();
	}

	private boolean installAPK(String url) {

		Uri apkUri = Uri.parse(url);
		// Only the path part of the local URI is used to find the file on disk.
		File apkFile = new File(apkUri.getPath());

		if (!apkFile.exists()) {
			//安装包不存在
			SdkManager.log("apk file not exits : " + url);
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from a service, and the read grant
		// lets the installer open the provider URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The installer receives a content URI from SdkFileProvider, under the authority of the
		// package name plus .gundamSdk.fileprovider, rather than a raw file path.
		Uri fileUri = SdkFileProvider.getUriForFile(this, UnityPlayer.currentActivity.getPackageName() + ".gundamSdk.fileprovider", apkFile);

		intent.setDataAndType(fileUri, INSTALL_DATA_TYPE);
		startActivity(intent);
		return true;
	}

	public static void start(Context context, String url) {
		SdkManager.log("start download url: " + url);
		// The URL travels as the APK_DOWNLOAD_URL extra; each call queues another onHandleIntent
		// run on the IntentService worker thread.
		Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
		intent.putExtra(APK_DOWNLOAD_URL, url);
		context.startService(intent);
	}
}
