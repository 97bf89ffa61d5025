/*
 * Hosts the Unity player as the whole content view and keeps the latest Intent for later reading.
 */
package e.room.Escape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

//承载Unity引擎视图的Activity
public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus goes to the player so key input reaches it rather than staying unassigned.
		mUnityPlayer.requestFocus();
	}

	//新的Intent成为Activity自己的Intent，onResume时读取
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
