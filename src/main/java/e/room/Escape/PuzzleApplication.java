/*
 * Sets up the application process. attachBaseContext installs MultiDex first; onCreate then
 * publishes the instance in a static field and configures the Album library with a Chinese locale
 * and MediaLoader.
 */
package e.room.Escape;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import e.room.Escape.Album.MediaLoader;

import java.util.Locale;

public class PuzzleApplication extends Application {
    public final String umengAppKey = "YOUR_UMENG_APPKEY";
    public final String umengMessageSecret = "YOUR_UMENG_MESSAGE_SECRET";
    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static PuzzleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Album.initialize(AlbumConfig.newBuilder(this)
                .setLocale(Locale.CHINESE)
                .setAlbumLoader(new MediaLoader())
                .build());

    }

    private void preInitUmeng() {

    }
    /*
    U盟推送
     */
    public void initUmengPushService(){

    }


    /*
   品牌推送
    */
    private void initBrandPush() {

    }


    /*
    Bugly
     */
    private void initBugly() {
    }


    /**
     * Finds the running process whose pid matches this one and reports whether its name equals the
     * package name, which is the main process's default name; returns false if the pid is not
     * listed.
     */
    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return this.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load once
        // onCreate runs.
        MultiDex.install(this);
    }
}
