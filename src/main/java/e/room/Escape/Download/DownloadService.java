/*
 * Runs an APK download as a bound Android service. A client binds, receives the DownloadBinder and
 * calls startDownload, which stores the URL, save directory and file name in fields and starts a
 * DownloadTask that reports back through mDownloadListener. mDownloadTask doubles as the busy
 * flag: it is non-null while a download runs and every end callback resets it to null, so a second
 * start is ignored until then. When notification is requested, the service goes foreground under
 * notification id 1, and later progress, success and failure notices replace that same id. On
 * success the saved file is handed to Util.installApk.
 */
package e.room.Escape.Download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import e.room.Escape.AppActivity;
import e.room.Escape.R;
import e.room.Escape.Util;

//前台下载服务
public class DownloadService extends Service {

    /**
     * Non-null only between startDownload and the listener's success, failure, pause or cancel
     * callback; the binder checks it to reject overlapping starts.
     */
    private DownloadTask mDownloadTask;
    private String mDownloadUrl;

    /**
     * mSavePath and mFileName are joined with "/" to give the APK path used both for installation
     * and for the success notification's intent extra.
     */
    private String mSavePath;
    private String mFileName;
    /**
     * Chosen per download; when false, no foreground notification is shown and only toasts report
     * the state.
     */
    private boolean mIsNotify;

    private DownloadBinder mBinder = new DownloadBinder();

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

//   注入下载监听事件
//   1.监听下载的数据回馈
//   2.更新下载的通知事件
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onProgress(int progress) {
            // Progress updates reuse id 1, so they replace the foreground notification instead of
            // stacking, and setOnlyAlertOnce keeps each update from alerting again.
            if (mIsNotify)
                getNotificationManager().notify(1, getNotification("谜案馆下载中...", progress));
        }

        @Override
        public void onSuccess() {
            mDownloadTask = null;
            if (mIsNotify) {
                // The foreground notification is removed first; a tappable success notice is then
                // posted under the same id, so the notice remains once the service has left the
                // foreground.
                stopForeground(true);
                getNotificationManager().notify(1, getSuccessNotification("谜案馆下载成功,点击安装。"));
            }
            Toast.makeText(DownloadService.this, "谜案馆下载成功", Toast.LENGTH_SHORT).show();
            // The APK install starts right away; the success notification also carries the same
            // path as its apkName extra.
            Util.installApk(mSavePath + "/" + mFileName);
        }

        @Override
        public void onFailed() {
            mDownloadTask = null;
            if (mIsNotify) {
                stopForeground(true);
                getNotificationManager().notify(1, getFailNotification("谜案馆下载失败"));
            }
            Toast.makeText(DownloadService.this, "谜案馆下载失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onPause() {
            // Pausing clears the task but leaves the foreground notification up; a later
            // cancelDownload then takes the no-task branch and removes it.
            mDownloadTask = null;
            Toast.makeText(DownloadService.this, "Download Paused", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCanceld() {
            mDownloadTask = null;
            if (mIsNotify)
                stopForeground(true);
            Toast.makeText(DownloadService.this, "Download Canceld", Toast.LENGTH_SHORT).show();

        }
    };


    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Builds the in-progress notice. Channel "001" is created on Android O and later because
     * notifications there need a channel, and creating an existing channel again changes nothing.
     * A progress of 0 gives a title-only notice with no bar, so the first foreground notice has
     * none; 37 gives the text "37%" and a bar at 37 of 100.
     */
    private Notification getNotification(String title, int progress) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("001", "升级", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "001");
        builder.setSmallIcon(R.drawable.om_icon_new);
        builder.setContentTitle(title);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);

        if (progress > 0) {
            builder.setContentText(progress + "%");
            builder.setProgress(100, progress, false);
        }
        return builder.build();
    }

    private Notification getSuccessNotification(String title) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("apkName", mSavePath + "/" + mFileName);
        // With request code 1600 and FLAG_UPDATE_CURRENT, a later success reuses the pending
        // intent but replaces its extras, so the apkName extra always holds the latest path.
        PendingIntent pi = PendingIntent.getActivity(this, 1600, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("001", "升级", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "001");
        builder.setSmallIcon(R.drawable.om_icon_new);
        builder.setContentIntent(pi);
        builder.setContentTitle(title);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        return builder.build();
    }

    private Notification getFailNotification(String title) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("001", "升级", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "001");
        builder.setSmallIcon(R.drawable.om_icon_new);
        builder.setContentTitle(title);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        return builder.build();
    }


    public class DownloadBinder extends Binder {

        /**
         * Does nothing while a download is already running, so its arguments are dropped rather
         * than queued. The fields are set before execute because the listener reads mSavePath and
         * mFileName when the download succeeds. The task receives url, save path and file name in
         * that order.
         */
        public void startDownload(String url, String savePath, String fileName, boolean isShowNotiy) {
            if (mDownloadTask == null) {
                mDownloadUrl = url;
                mSavePath = savePath;
                mFileName = fileName;
                mIsNotify = isShowNotiy;
                mDownloadTask = new DownloadTask(mDownloadListener);
                mDownloadTask.execute(mDownloadUrl, mSavePath, mFileName);
                if (mIsNotify)
                    startForeground(1, getNotification("谜案馆下载中...", 0));
                Toast.makeText(DownloadService.this, "谜案馆下载中...", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * With no running task, for example after a pause, this does nothing.
         */
        public void pauseDownload() {
            if (mDownloadTask != null) {
                mDownloadTask.pauseDownload();
            }
        }

        /**
         * With a running task, the cancel is passed to it. Without one, a set mDownloadUrl shows
         * that a download was started earlier, for example one now paused, so its leftover
         * notification and foreground state are cleared here instead.
         */
        public void cancelDownload() {
            if (mDownloadTask != null) {
                mDownloadTask.cancelDownload();
            } else {
                if (mDownloadUrl != null) {

                    if (mIsNotify) {
                        getNotificationManager().cancel(1);
                        stopForeground(true);
                    }
                    Toast.makeText(DownloadService.this, "Canceld", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
