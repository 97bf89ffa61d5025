package e.room.Escape.TPService;

//授权结果
public interface TPlatformAuthResult {
    /**
     * These codes reach Unity through Util.BuildJsonResult, so the numbers must stay stable.
     */
    int      Unknown = 0;
    int      Success = 1;//成功
    int      Denied  = 2;//拒绝
    int      Cancel  = 3;//取消
    int      Unsupport = 4;//不支持
    int       Failed = 5;//失败
}
