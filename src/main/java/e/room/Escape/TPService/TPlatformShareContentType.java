/*
 * Integer codes that name the kind of content being shared.
 */
package e.room.Escape.TPService;

//分享类型
public interface TPlatformShareContentType {
    int      Unkonow = 0;
    int      Webpage = 1;
    int      Image = 2;
}
