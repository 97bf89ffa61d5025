/*
 * Checks links with the e.room.escape scheme. A gameroom link is passed on as type#gameId#roomNO
 * or type#gameId#channelName, and a gamedetail link as its gameId. The Util getters return the
 * value once and then an empty string. While the game runs, a link is sent once per timestamp, and
 * other hosts send nothing.
 */
package e.room.Escape;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Jobs 2 and 3: links into the game, at launch and while it runs. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private static Intent link(String hostAndQuery) {
        // The BROWSABLE category matches how a browser sends the link, so Game.resolved can find
        // the activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("e.room.escape://" + hostAndQuery))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void roomLinkAtLaunchJoinsOnceAndIsReadOnce() throws Exception {
        Game.launch(link("gameroom?gameId=7&type=multiplayer&roomNO=42&timestamp=1"));

        assertEquals(Collections.singletonList("multiplayer#7#42"), Game.sent("OnRoomDataReceive"));
        assertEquals("multiplayer#7#42", Util.getGameRoomData());
        // A second read is empty, because the first read consumes the stored value.
        assertEquals("", Util.getGameRoomData());
    }

    @Test
    public void linksWhileRunningSendOncePerTimestamp() throws Exception {
        Game.launch(null);
        Game.deliver(Game.resolved(link("gameroom?gameId=7&type=voice&channelName=c9&timestamp=2")));
        // The extra pause and resume must not resend the link already handled.
        Game.controller.pause().resume();
        // The same timestamp 2 again is expected to be ignored; only timestamp 3 adds a second
        // message.
        Game.deliver(Game.resolved(link("gameroom?gameId=7&type=voice&channelName=c9&timestamp=2")));
        Game.deliver(Game.resolved(link("gameroom?gameId=8&type=multiplayer&roomNO=5&timestamp=3")));

        assertEquals(Arrays.asList("voice#7#c9", "multiplayer#8#5"), Game.sent("OnRoomDataReceive"));
    }

    @Test
    public void gameDetailLinkShowsTheGameOnce() throws Exception {
        Game.launch(null);
        Game.deliver(Game.resolved(link("gamedetail?gameId=31&timestamp=4")));

        assertEquals(Collections.singletonList("31"), Game.sent("OnShowGameDetailReceive"));
        assertEquals("31", Util.getGameDetailGameId());
        assertEquals("", Util.getGameDetailGameId());
    }

    @Test
    public void linksWithoutTimestampOrTypeAreReadOnce() throws Exception {
        // With no type or timestamp, the room data goes out as an empty string. Each link is read
        // once, even across the later pause and resume.
        Game.launch(link("gameroom?gameId=7"));
        Game.controller.pause().resume();
        Game.launch(link("gamedetail?gameId=31"));
        Game.controller.pause().resume();

        assertEquals(Collections.singletonList(""), Game.sent("OnRoomDataReceive"));
        assertEquals(Collections.singletonList("31"), Game.sent("OnShowGameDetailReceive"));
    }

    @Test
    public void otherHostOrNoLinkSendsNothing() throws Exception {
        Game.launch(null);
        // setClass addresses AppActivity directly, so the unknown host reaches it without manifest
        // resolution.
        Game.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("e.room.escape://shop?gameId=1&timestamp=5"))
                .setClass(Game.controller.get(), AppActivity.class));

        assertEquals(Collections.emptyList(), Game.sent("OnRoomDataReceive"));
        assertEquals(Collections.emptyList(), Game.sent("OnShowGameDetailReceive"));
    }
}
