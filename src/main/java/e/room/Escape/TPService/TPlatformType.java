/*
 * Integer codes for the target platform, written into result JSON.
 */
package e.room.Escape.TPService;

//平台类型
public interface TPlatformType {
    int Unknown = 0;
    int WeChat = 1;
    int QQ = 2;
    int WeChatMoments = 3;           //微信朋友圈
}
