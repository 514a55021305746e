/*
 * Copies an image file into the device's shared Pictures collection through MediaStore, then tells
 * Unity how it went by sending "Success" or "Failure" to the SaveComplete method of the Screenshot
 * object. saveImageToAlbum builds a destination name, hands the byte copy to writeToAlbum and
 * starts a media scan; any exception on that path becomes Failure. The permission helpers check
 * and request WRITE_EXTERNAL_STORAGE with REQUEST_EXTERNAL_STORAGE_CODE, and
 * GameActivity.onRequestPermissionsResult receives the answer.
 */
package com.solmera.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumUtility {

    /**
     * Appended to the timestamp name; writeToAlbum labels every copy image/jpeg whatever the
     * source format.
     */
    private static final String PIC_EXT = ".jpg";

    /**
     * 获取读写权限的requestCode
     */
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 1001;

    /**
     * 保存图片到相册
     *
     * @param srcPath
     */
    private static void saveImageToAlbum(String srcPath) {

        // An empty path fails before storage is touched. The check sits outside the try, so a null
        // path throws instead of reporting Failure.
        if (srcPath.isEmpty()) {
            SdkManager.log("图片源路径为空");
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Failure");
            return;
        }

        try {
            String desFolder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();

            // The name is the current time in milliseconds, so two saves in the same millisecond
            // get the same name.
            String desFileName = System.currentTimeMillis() + PIC_EXT;
            // 创建目标文件夹对象
            File dstFile = new File(desFolder);
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }
            //声明目标文件的绝对路径
            String desPath = desFolder + "/" + desFileName;

            SdkManager.log("Src path: " + srcPath);
            SdkManager.log("Des path: " + desPath);

            // Only the file name of desPath reaches MediaStore; the collection decides where the
            // bytes are stored.
            writeToAlbum(srcPath, desPath);

            // 显示到图库
            File f = new File(desPath);
            MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{f.toString()}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    SdkManager.log("相册刷新成功:" + path);
                }
            });
            // Success is sent as soon as the scan starts; the scan finishes asynchronously and
            // only logs.
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Success");
        } catch (Exception ex) {
            SdkManager.log(ex.toString());
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Failure");
        }
    }

    /**
     * 写图片到用户相册
     *
     * @param pathSrc 源文件路径
     * @param pathDes 目标文件路径
     */
    private static void writeToAlbum(String pathSrc, String pathDes) throws IOException {

        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        // Both streams are closed by try-with-resources even when the copy throws, and the
        // IOException goes on to the catch in saveImageToAlbum.
        try (InputStream is = resolver.openInputStream(Uri.fromFile(new File(pathSrc)))) {
            SdkManager.log("create inputStream success");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(pathDes).getName());
            values.put(MediaStore.Images.Media.DESCRIPTION, "GundamScreenshot");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            SdkManager.log("create insert uri success");
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                SdkManager.log("create outputStream success");

                byte[] buffers = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 1024 bytes is written with its real length.
                while ((len = is.read(buffers)) > 0) {
                    os.write(buffers, 0, len);
                }
            }
        }
        SdkManager.log("copy success.");
    }

    /**
     * 检测是否获取读写相册权限
     *
     * @param context
     * @return
     */
    private static boolean checkWriteToExternalStorage(Activity context) {
        // Only reports whether the permission is already granted; it never prompts the user.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求获取读写相册权限
     *
     * @param context
     */
    private static void requestWriteToExternalStorage(Activity context) {
        //然后通过一个函数申请权限
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
    }
}
