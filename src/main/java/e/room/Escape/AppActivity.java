/*
 * Hosts the Unity player and connects it to native Android features. Unity calls the public
 * methods here to open camera dialogs, check permissions, buy a game or download an APK, and
 * results go back through CallUnity callbacks. Permission answers arrive in
 * onRequestPermissionsResult and activity results in onActivityResult, and both are routed by
 * request code. The camera flow chains capture, a storage check, a crop and the hand-back to Unity
 * through these two methods. Deep links with host gameroom or gamedetail are read from the launch
 * intent on every resume and deduplicated by their timestamp, and a bound DownloadService supplies
 * the binder used for APK downloads.
 */
package e.room.Escape;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import e.room.Escape.Download.DownloadService;
import e.room.Escape.TPService.QQService;

public class AppActivity extends UnityPlayerActivity
{
	/**
	 * Static handle set in onCreate so callers from the Unity side can reach the live activity; it
	 * is reassigned on every creation and never cleared here.
	 */
	public static AppActivity Instance;
	/**
	 * Replaced on each ShowCameraDialog call; its Type (0 avatar, 1 comment, 2 background) decides
	 * which crop runs after a photo or album pick.
	 */
	CameraHandler cameraHandler;//相机操作接口
	/**
	 * Name sent back to Unity when a crop finishes (activity result 300); only the avatar and
	 * background dialogs set it.
	 */
	public String cropImageName;//裁剪图片名字
	private KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();

	/**
	 * Stays null until onServiceConnected fires, which happens asynchronously some time after
	 * bindService.
	 */
	private DownloadService.DownloadBinder mDownloadBinder;

	/**
	 * Timestamp of the last deep link handled; it starts empty, so the first link with a non-empty
	 * timestamp is always processed.
	 */
	private String timeStamp = "";

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so code reached during the player's own setup already
		// sees this instance.
		Instance = this;
		super.onCreate(savedInstanceState);
		registerKeyboard();
		StartDownLoadService();
		requestAudioFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE)
				!= PackageManager.PERMISSION_GRANTED) {
			//申请FOREGROUND_SERVICE权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same launch intent is re-read on every resume, so the same link comes back each
		// time; the timestamp check in the handlers keeps it from firing twice.
		checkWebResquest();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Unity", "#####onNewIntent intent=" + intent);
		// Only an intent carrying the apkName extra triggers an install; any other new intent is
		// just logged.
		if (intent != null) {
			String data = intent.getStringExtra("apkName");
			Log.d("Unity", "#####data = " + data);
			if (data != null) {
				Log.d("Unity", "#####data = 安装");
				Util.installApk(data);
			}
		}
	}

	private void requestAudioFocus() {
		// Below Android O the stream-based request is used with a listener that ignores focus
		// changes; from O on an AudioFocusRequest for game music is built instead, and neither
		// result is checked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
				}
			};
			audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} else {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			AudioFocusRequest focusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(playbackAttributes)
							.setAcceptsDelayedFocusGain(false)
							.build();
			audioManager.requestAudioFocus(focusRequest);
		}
	}

	private void checkWebResquest() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only VIEW intents with data and a non-empty host count as deep links; anything else
		// returns quietly.
		if (!Intent.ACTION_VIEW.equals(action)) {
			return;
		}
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		String host = data.getHost();
		if ((host == null) || host.isEmpty()) {
			return;
		}
		// Hosts are compared exactly, so any host other than these two is ignored.
		if (host.equals("gameroom")) {
			onJoinRoomResquest(data);
		}
		if (host.equals("gamedetail")) {
			onShowGameDetailResquest(data);
		}
	}

	private void onJoinRoomResquest(Uri data) {
		String timestamp = data.getQueryParameter("timestamp");
		// Example: a link with timestamp=17 is handled once and stores "17", and on the next
		// resume the same intent compares equal and returns. A link with no timestamp gives null,
		// which differs from the initial empty string, so it runs once and then matches null
		// afterwards.
		if (TextUtils.equals(timestamp, timeStamp)) {
			return;
		}
		timeStamp = timestamp;
		String gameId = data.getQueryParameter("gameId");
		String type = data.getQueryParameter("type");
		GameRoomData gameRoomData = new GameRoomData();
		gameRoomData.roomType = type;
		gameRoomData.gameId = gameId;
		// roomNO is read only for the multi-player type and channelName only for the voice type;
		// the other fields stay unset.
		if (GameRoomData.TYPE_MUTI.equals(type)) {
			String roomNO = data.getQueryParameter("roomNO");
			gameRoomData.roomId = roomNO;
		}
        if (GameRoomData.TYPE_VOICE.equals(type)) {
        	String channelName = data.getQueryParameter("channelName");
        	gameRoomData.channelName = channelName;
        }
		// The data is stored in Util as well as being sent to Unity.
		Util.setGameRoomData(gameRoomData);
		CallUnity.OnRoomDataReceive(gameRoomData);
	}

	private void onShowGameDetailResquest(Uri data) {
		String timestamp = data.getQueryParameter("timestamp");
		if (TextUtils.equals(timestamp, timeStamp)) {
			return;
		}
		timeStamp = timestamp;
		String gameId = data.getQueryParameter("gameId");
		Util.setGameDetailGameId(gameId);
		CallUnity.OnShowGameDetail(gameId);
	}

	/**********************************************************相机选项面板********************************************************/

	//弹出设置头像相机的dialog
	public void ShowCameraDialogForAvatar(String cropImageName)
	{
		this.cropImageName = cropImageName;//截图图片的名称
		// Type 0 with select 1; the capture or album pick from this dialog ends in
		// onActivityResult.
		cameraHandler = new CameraHandler(this,0,1);
		cameraHandler.beginCameraDialog();
	}
	//弹出游戏评论时相机的dialog
	public void ShowCameraDialogForComment(int select)
	{
		// Comment photos use Type 1, for which no crop is started after capture or album pick;
		// select is passed through unchanged.
		cameraHandler = new CameraHandler(this,1,select);
		cameraHandler.beginCameraDialog();
	}
	//弹出设置个人主页背景时的相机dialog
	public void ShowCameraDialogForMeBg(String cropImageName)
	{
		this.cropImageName = cropImageName;//截图图片的名称
		// Type 2 leads to cropPhotoTriangle instead of cropPhoto.
		cameraHandler = new CameraHandler(this,2,1);
		cameraHandler.beginCameraDialog();
	}

	/**********************************************************权限选项面板********************************************************/

	//申请麦克风权限
	public void requestMicPermission()
	{
		// Before Android M permissions are granted at install, so Unity is told 1 at once;
		// otherwise a request with code 600 is answered in onRequestMICPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.RECORD_AUDIO},
						600);
			}else
			{
				CallUnity.OnMicMissionResponse(1);
			}
		}else
		{
			CallUnity.OnMicMissionResponse(1);
		}
	}

	//检测并请求相机权限
    public void checkCameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
            		Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The toast shows before the system dialog, and the answer comes back under code
                // 200.
                Toast.makeText(this,"请打开相机权限",Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]
					{Manifest.permission.CAMERA},
					200);
            }else
            {
            	CallUnity.OnCameraMissionResponse(1);
			}
        }else
        {
        	CallUnity.OnCameraMissionResponse(1);
		}
    }

    //检测并请求存储权限
	public void checkStoragePermission(String requestCode)
	{
		// The code arrives from Unity as text and throws NumberFormatException if it is not
		// numeric; "300" routes the answer to the branch that reports to Unity, and "500" to
		// onCheckStoragePermissionsResult, which only toasts.
		int code = Integer.parseInt(requestCode);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only WRITE_EXTERNAL_STORAGE is checked, but read and write are requested together.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]
					{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, code);
				Toast.makeText(this,"请打开存储权限",Toast.LENGTH_SHORT).show();
			}else
			{
			    CallUnity.OnStorageMissionResponse(1);
			}
		}else
		{
			CallUnity.OnStorageMissionResponse(1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// These permission codes are separate from the activity-result codes with the same values
		// in onActivityResult.
		switch (requestCode)
		{
			//原有的获取相机权限
			case 100:
				// Only the first permission and result are read; a grant starts the camera on the
				// current cameraHandler.
				if (permissions[0].equals(Manifest.permission.CAMERA)) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						cameraHandler.startCamera();
					} else {
						Toast.makeText(this,"请打开相机权限",Toast.LENGTH_SHORT).show();
					}
				}
				break;

			//Uniy单独处理的获取相机权限
			case 200:
				// Empty permission or result arrays, as when the request is interrupted, are
				// reported to Unity as granted (1).
				if (permissions != null && permissions.length > 0)
				{
					if (permissions[0].equals(Manifest.permission.CAMERA))
					{
						if (grantResults != null && grantResults.length > 0)
						{
							if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								CallUnity.OnCameraMissionResponse(1);
							} else {
								Toast.makeText(this,"请打开相机权限",Toast.LENGTH_SHORT).show();
								CallUnity.OnCameraMissionResponse(0);
							}
						}else
						{
							CallUnity.OnCameraMissionResponse(1);
						}
					}

				}else
				{
					CallUnity.OnCameraMissionResponse(1);
				}
			    break;

			case 300:
				// All results are ANDed. Example: write granted and read denied gives false and
				// reports 0; with empty arrays the loop never runs and 1 is reported.
				boolean isAllAgree = true;
				for (int i = 0; i < permissions.length; i++) {
					isAllAgree &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
				}
				if (isAllAgree) {
					CallUnity.OnStorageMissionResponse(1);
				}else {
					CallUnity.OnStorageMissionResponse(0);
					Toast.makeText(this,"请打开存储权限",Toast.LENGTH_SHORT).show();
				}
			    break;

			case 400:
				boolean canSavePhoto = true;
				for (int i = 0; i < permissions.length; i++) {
					canSavePhoto &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
				}
				if (canSavePhoto) {
					// Re-enters onTakePhotoBack, whose storage check now passes, so the crop goes
					// ahead.
					onTakePhotoBack();
				}else
				{
					Toast.makeText(this,"请打开存储权限",Toast.LENGTH_SHORT).show();
				}
			    break;

			case 500:
				onCheckStoragePermissionsResult(permissions, grantResults);
				break;
			case 600:
				onRequestMICPermissionsResult(permissions, grantResults);
				break;
		}
	}

	/**********************************************************相机回调********************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to QQService first, whatever its code or outcome.
		QQService.getInstance(this).onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// 100 means a photo was taken, 200 an album pick and 300 a finished crop; only OK
			// results continue.
			switch (requestCode)
			{
				//拍照后返回剪切照片
				case 100:
					onTakePhotoBack();
					break;

				//从相册选取照片之后返回照片路径
				case 200:
					onSelectImageFromAlbum(data);
					break;

				//裁剪后返回照片至Unity场景
				case 300:
					CallUnity.TakePhotoBackToUnity(cropImageName);
					break;
			}
		}else if(resultCode == RESULT_CANCELED)
		{
			// Any cancelled result shows a toast except the install-packages request.
			if(requestCode != Constant.INSTALL_PACKAGES) Toast.makeText(this,"取消",Toast.LENGTH_LONG).show();
		}
	}

	//相机拍摄回调
	private void onTakePhotoBack() {
		// Returns early when no camera dialog has been opened yet.
		if (cameraHandler == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Without write access the flow pauses here and resumes from code 400 in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]
						{
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, 400);
				return;
			}
		}
		// takePhotoImageUri is the capture target held by cameraHandler; Type 1 runs no crop.
		if (cameraHandler.Type == 0)
			cameraHandler.cropPhoto(cameraHandler.takePhotoImageUri);
		if (cameraHandler.Type == 2)
			cameraHandler.cropPhotoTriangle(cameraHandler.takePhotoImageUri);
		if (cameraHandler.Type == 1)
		{
		}
	}

	//相机相册回调
	private void onSelectImageFromAlbum(Intent data) {
		if (data != null)
		{
			// Crop failures are caught and shown as a toast rather than thrown to the caller.
			switch (cameraHandler.Type) {
				case 0:
					try {
						cameraHandler.cropPhoto(data.getData());
					} catch (Exception e) {
						String text = "你的设备不支持剪切操作!";
						toastMessage(text, Toast.LENGTH_LONG);
					}
					break;
				case 2:
					try {
						cameraHandler.cropPhotoTriangle(data.getData());
					} catch (Exception e) {
						String text = "你的设备不支持剪切操作!";
						toastMessage(text, Toast.LENGTH_LONG);
					}
					break;
				case 1:
					break;
				default:
					break;
			}
		}else
		{
			Toast.makeText(this,"Intent 为空",Toast.LENGTH_LONG).show();
		}

	}

	// 买真游戏
	public void buyGame(String appurl,String weburl) {
		// If the shopping app is installed, weburl opens in that app's detail activity, named
		// directly by class; otherwise any VIEW handler opens it, and a weburl without "http"
		// first gets the https scheme in front.
		if (UnityCall.isAppInstalled(this,"com.taobao.taobao"))
		{
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.taobao.taobao",
					"com.taobao.tao.detail.activity.DetailActivity");
			Uri tao_uri = Uri.parse(weburl);
			intent.setData(tao_uri);
			startActivity(intent);
		} else {
			Uri content_url = Uri.parse(!weburl.contains("http") ? "https://" + weburl : weburl);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	//系统通知气泡
	public void toastMessage(String str, int showTimes) {
		// The text is set after creation, and showTimes is a Toast length constant such as
		// LENGTH_LONG.
		Toast toast = Toast.makeText(this, null,showTimes);
		toast.setText(str);
		toast.show();
	}

	/**********************************************************监听键盘弹出和回收********************************************************/

	private void registerKeyboard() {
		keyboardStatusDetector.registerActivity(this);
		keyboardStatusDetector.setmVisibilityListener(new KeyboardStatusDetector.KeyboardVisibilityListener(){
            @Override
            public void onVisibilityChanged(boolean keyboardVisible,int keyboardheight) {
                // The height is sent to Unity on every change, shown or hidden; the visibility
                // flag only affects the log.
                if(keyboardVisible)
                {
                    Log.d("Unity","键盘弹起"+keyboardheight);
                }else
                {
                    Log.d("Unity","键盘放下"+keyboardheight);
                }
                CallUnity.OnKeyBoardChange(keyboardheight);
            }
        });
	}

	/**********************************************************原生处理拷贝至本地********************************************************/

	private void onCheckStoragePermissionsResult(String[] permissions, int[] grantResults) {
		boolean isAllAgree = true;
		// Same AND over the results as code 300, but nothing is reported to Unity here; a denial
		// only shows a toast.
		for (int i = 0; i < permissions.length; i++) {
			isAllAgree &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
		}
		if (!isAllAgree) {
			Toast.makeText(this,"请打开存储权限",Toast.LENGTH_SHORT).show();
		}
	}

	private void onRequestMICPermissionsResult(String[] permissions, int[] grantResults) {
		boolean isAllAgree = true;
		for (int i = 0; i < permissions.length; i++) {
			isAllAgree &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
		}
		// A denial reaches Unity as 0 only here; requestMicPermission's direct paths always report
		// 1.
		if (!isAllAgree) {
			CallUnity.OnMicMissionResponse(0);
			Toast.makeText(this,"请打开麦克风权限",Toast.LENGTH_SHORT).show();
		}else
		{
			CallUnity.OnMicMissionResponse(1);
		}
	}

	/**********************************************************开启下载APK的后台服务********************************************************/

	private void StartDownLoadService() {
		Intent intent = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates the service if needed, and mConnection fills in mDownloadBinder
		// later.
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	public void DownLoadApk(String url,String savePath,String fileName) {
		NotificationManagerCompat manager = NotificationManagerCompat.from(this);
		// The notification setting is read at call time and passed to the service with the
		// download.
		boolean isOpened = manager.areNotificationsEnabled();
		// A call made before the service connects is logged and dropped, not queued.
		if (mDownloadBinder != null) {
			mDownloadBinder.startDownload(url,savePath,fileName,isOpened);
		} else {
			Log.e("Unity", "mDownloadBinder is null");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bind made in onCreate.
		unbindService(mConnection);
	}
}
