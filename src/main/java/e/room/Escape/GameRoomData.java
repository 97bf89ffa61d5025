/*
 * Holds one room's identity and serializes it into the '#'-separated string that is sent to Unity.
 */
package e.room.Escape;

public class GameRoomData {

    public String roomType;
    public String roomId;
    public String channelName;
    public String gameId;

    public final static String TYPE_MUTI = "multiplayer";
    public final static String TYPE_VOICE = "voice";

    /**
     * Example: roomType "voice", gameId "7" and channelName "c1" give "voice#7#c1". Any other
     * type, including null, gives an empty string, because equals is called on the constant.
     */
    @Override
    public String toString() {
        //roomType#gameId#channelName 或 roomType#gameId#roomId
        if (TYPE_VOICE.equals(roomType)) {
            return roomType + "#" + gameId + "#" + channelName;
        }else if(TYPE_MUTI.equals(roomType)){
            return roomType + "#" + gameId + "#" + roomId;
        }

        return "";
    }
}
