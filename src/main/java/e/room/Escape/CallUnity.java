/*
 * Forwards native results to the Unity side. Every method sends one message to the Unity object
 * NativeCallUnityManager, naming the receiving method and passing a single string argument, so
 * integer codes and heights are converted with String.valueOf and room data is flattened through
 * GameRoomData.toString.
 */
package e.room.Escape;

import com.unity3d.player.UnityPlayer;

public class CallUnity {

    // 拍照拍摄图片 返回
    public static void TakePhotoBackToUnity(String imagePath) {//从native写入数据
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnNativeTakePhotoCallBack", imagePath);
    }

    public static void OnCameraMissionResponse(int code) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnCameraMissionResponse", String.valueOf(code));
    }

    public static void OnMicMissionResponse(int code) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnMicMissionResponse", String.valueOf(code));
    }

    public static void OnStorageMissionResponse(int code) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnStorageMissionResponse", String.valueOf(code));
    }
    public static void OnKeyBoardChange(int keyboardheight){
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnKeyBoardChange", String.valueOf(keyboardheight));
    }

    /**
     * The payload is "roomType#gameId#channelName" or "roomType#gameId#roomId", or an empty string
     * for any other room type; data must be non-null because toString is called on it.
     */
    public static void OnRoomDataReceive(GameRoomData data) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnRoomDataReceive", data.toString());
    }

    /**
     * The Unity method called is OnShowGameDetailReceive, not the Java method's name, so the
     * receiver on the Unity side must match that string.
     */
    public static void OnShowGameDetail(String gameId) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnShowGameDetailReceive", gameId);
    }
    public static void OnAuthorizeBack(String jsonValue) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnAuthorizeBack", jsonValue);
    }
    public static void OnShareBack(String jsonValue) {
        UnityPlayer.UnitySendMessage("NativeCallUnityManager", "OnShareBack", jsonValue);
    }
}
