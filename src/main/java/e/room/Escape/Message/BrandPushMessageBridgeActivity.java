/*
 * Both methods only write a fixed debug message under the "Unity" log tag, and neither uses its
 * argument.
 */
package e.room.Escape.Message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BrandPushMessageBridgeActivity {
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("Unity", "dddddddddddddddd");
    }

    public void onMessage(Intent intent)
    {
        Log.d("Unity", "sssssssssssssssssssssss");
    }
}
