/*
 * Checks that one launcher start sets everything up. PuzzleApplication runs and the album library
 * uses MediaLoader. AppActivity becomes the resumed Instance with a UnityPlayer as its first
 * content child. Exactly one service is bound, and audio focus has been requested.
 */
package e.room.Escape;

import android.app.Application;
import android.media.AudioManager;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.album.Album;

import e.room.Escape.Album.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the game started from the launcher. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    @Test
    public void launcherStartsTheGame() throws Exception {
        AppActivity activity = Game.launch(null);

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PuzzleApplication);
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof MediaLoader);
        assertEquals(activity, AppActivity.Instance);
        assertTrue(activity.isResumed());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Exactly one connection is expected: the DownloadService binding that Game.launch
        // prepares.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
    }
}
