/*
 * Holds shared compile-time constants: two request codes, 400 and 500, which differ so an activity
 * result can be told apart by its code, and three pairs of app id, key and secret strings.
 */
package e.room.Escape;

public class Constant {

    /**
     * 设置剪裁 返回的requestCode
     */
    public final static int TAKE_PHOTO_FROM_ALBUM = 400;

    /**
     * 设置安装 的requestCode
     */
    public final static int INSTALL_PACKAGES = 500;

    public final static String XIAOMI_APPID = "YOUR_XIAOMI_APPID";
    public final static String XIAOMI_APPKEY = "YOUR_XIAOMI_APPKEY";

    public final static String MEIZU_APPID = "YOUR_MEIZU_APPID";
    public final static String MEIZU_APPKEY = "YOUR_MEIZU_APPKEY";

    public final static String OPPO_APPKEY = "YOUR_OPPO_APPKEY";
    public final static String OPPO_APPSECRET = "YOUR_OPPO_APPSECRET";

}
