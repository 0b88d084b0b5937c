// Stand-in for xyz.doikki.videoplayer.ijk.IjkPlayerFactory (native ijkplayer not served): plays through AndroidMediaPlayer.
package xyz.doikki.videoplayer.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        // The library's factory returns an IjkPlayer here instead.
        return new AndroidMediaPlayer(context);
    }
}
