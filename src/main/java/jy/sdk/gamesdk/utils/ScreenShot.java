/*
 * Renders a view into a PNG file in a fixed folder on external storage, then makes it visible in
 * the gallery. viewShot copies the view's drawing cache into a bitmap of the view's size, writes
 * the bitmap to the folder, inserts the file through MediaStore and broadcasts a scan request. If
 * the MediaStore insert gives no path, the inner MediaScanner connects to the system scanner,
 * scans the file and disconnects once its callbacks match the file count. The Activity passed in
 * supplies the resolver and broadcasts, and each outcome is shown to the user as a short toast.
 */
package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

public class ScreenShot {

    /**
     * Last folder level; the constructor joins it with the storage root and "jy_info", giving
     * <external root>/jy_info/jy_accounts_img.
     */
    private String subDir = "jy_accounts_img";
    private String IMAGE_DIR;
    private Activity activity;

    public ScreenShot (Activity activity){
        this.activity = activity;
        IMAGE_DIR = Environment.getExternalStorageDirectory()+File.separator+"jy_info" + File.separator + subDir;
    }

    @Deprecated
    private static String getPhotoMimeType(String fileName) {
        // Picks the MIME type by suffix only, with no dot check, and falls back to JPEG: "A.PNG"
        // lowercases to "a.png" and gives image/png, while "a.bmp" gives image/jpeg.
        String ret = "image/jpeg";
        String tmpFileName = fileName.toLowerCase();
        if (tmpFileName.endsWith("jpg") || tmpFileName.endsWith("jpeg")) {
            ret = "image/jpeg";
        } else if (tmpFileName.endsWith("png")) {
            ret = "image/png";
        } else  if(tmpFileName.endsWith("gif")) {
            ret = "image/gif";
        }
        return ret;
    }

    @Deprecated
    private static ContentValues initCommonContentValues(String pathName)
    {
        // Fills the name, timestamp, path and size columns that image rows share; File.length() is
        // 0 for a file that does not exist, so SIZE is then 0.
        ContentValues values = new ContentValues();
        File file = new File(pathName);
        long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());

        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, current);
        values.put(MediaStore.Images.Media.DATE_ADDED, current);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());

        return values;
    }

    @Deprecated
    private static void insertImageToMediaStore(Context context, String imageFilePath) {
        // Adds the capture time and placeholder orientation and size to the common columns, then
        // inserts the row into the internal image table through the application context's
        // resolver.
        long dateTaken = System.currentTimeMillis();

        ContentValues values = initCommonContentValues(imageFilePath);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.WIDTH, 0);
        values.put(MediaStore.Images.Media.HEIGHT, 0);
        values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(imageFilePath));

        ContentResolver cr = (context.getApplicationContext()).getContentResolver();
        cr.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
    }

    /**
     * 保存控件生成图片到本地图册
     * @param cutView 要裁切的view
     * @param fileName
     */
    public void viewShot(View cutView, String fileName){
        // Left and top are only logged; the copy below always starts at the cache's own origin.
        int mCutLeft = cutView.getLeft();
        int mCutTop = cutView.getTop();
        int viewWidth = cutView.getWidth();
        int viewHeight = cutView.getHeight();
        FLogger.w("jy_sdk", "mCutLeft:" + mCutLeft + " mCutTop" + mCutTop + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight);

        Bitmap bitmap;
        // buildDrawingCache has to run before getDrawingCache so that the cache holds the current
        // drawing; a null cache takes the error branch at the end.
        cutView.setDrawingCacheEnabled(true);
        cutView.buildDrawingCache();
        Bitmap cacheBitmap = cutView.getDrawingCache();
        if(cacheBitmap!=null){
            try {
                // Copies the rectangle from (0,0) to (width,height) of the cache one to one into a
                // new ARGB_8888 bitmap: for a 300×200 view both rects are 300×200, so nothing is
                // scaled.
                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);// 新建一个相同大小的Bitmap对象
                // 截取矩形区域
                Canvas canvas = new Canvas(bitmap);
                final Paint paint = new Paint();
                canvas.drawBitmap(cacheBitmap, new Rect(0, 0, viewWidth, viewHeight),
                        new Rect(0, 0, viewWidth, viewHeight), paint);

                File f = new File(IMAGE_DIR);
                FLogger.d("jy_sdk", "account image dir :"+f);
                // If the folder cannot be made, createNewFile throws and the catch below reports
                // the failure.
                if (!f.exists()) {
                    f.mkdirs();
                }
                File f1;
                // 保存截图文件
                f1 = new File(f, fileName);
                // Any file of the same name is removed first, so reusing a name replaces the
                // earlier capture.
                if(f1.exists()){
                    f1.delete();
                }
                f1.createNewFile();
                FLogger.d("jy_sdk", "fileName :"+f1.getAbsolutePath());
                FileOutputStream out = new FileOutputStream(f1);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 转换完成
                out.flush();
                out.close();
                FLogger.i("jy_sdk", "截图保存成功");

                FLogger.e("jy_sdk", f1.getAbsolutePath()+"  --  "+f.getAbsolutePath());
                String mediaPath= null;
                try {
                    // insertImage adds an entry to the media store and returns its URI string, or
                    // null. An exception here is caught locally, so the file already written still
                    // counts as saved.
                    mediaPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), f1.getAbsolutePath(), fileName, null);
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f1)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the insert failed or threw, mediaPath is still empty and the scanner is
                // used instead; the MIME type is looked up for "png" to match the compress format.
                if(TextUtils.isEmpty(mediaPath)){
                    MediaScanner mediaScanner = new MediaScanner(activity.getApplicationContext());
                    mediaScanner.scanFiles(new String[]{f1.getAbsolutePath()},
                            new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")});
                }

                UIUtil.toastShortOnMain(activity,"注册信息已截图保存至相册.");
            }catch  (Exception e)   {
                // Exceptions from drawing, file creation or writing all end here; the toast
                // suggests checking storage permission and appends the exception text.
                UIUtil.toastShortOnMain(activity,"注册信息保存至相册失败,确认有sd卡权限 "+e.getMessage());
                FLogger.e("jy_sdk", "截图保存失败");
                FLogger.Ex("jy_sdk", e);
            }
        }else{
            FLogger.e("jy_sdk", "截图保存失败");
            UIUtil.toastShortOnMain(activity,"注册信息保存至相册异常,bitmap null");
        }
    }

    /**
     * Non-static, so each instance holds its ScreenShot. filePaths and mimeTypes are parallel
     * arrays of equal length: index i of one pairs with index i of the other.
     */
    class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanConn = null;
        private String[] filePaths;
        private String[] mimeTypes;
        private int scanTimes = 0;

        public MediaScanner(Context context) {
            mediaScanConn = new MediaScannerConnection(context, this);
        }

        public void onMediaScannerConnected() {
            for (int i = 0; i < filePaths.length; i++) {
                FLogger.i("app_log", filePaths[i]+"  ____  "+mimeTypes[i]);
                mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
            }
        }

        public void onScanCompleted(String path, Uri uri) {
            // Counts completed scans; when the count reaches the number of paths (1 for the single
            // screenshot), the connection is closed and the counter is reset.
            scanTimes++;
            if (scanTimes == filePaths.length) {
                mediaScanConn.disconnect();
                scanTimes = 0;
            }
        }

        public void scanFiles(String[] filePaths, String[] mimeTypes) {
            // The arrays must be stored before connect, because onMediaScannerConnected reads
            // them.
            this.filePaths = filePaths;
            this.mimeTypes = mimeTypes;
            mediaScanConn.connect();
        }
    }
}
