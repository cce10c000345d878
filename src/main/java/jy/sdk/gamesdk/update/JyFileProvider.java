package jy.sdk.gamesdk.update;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own FileProvider (authority "<package>.jyfileprovider"), so it does not clash with a
 * FileProvider the game declares. Gives content uris for downloaded apks and camera images.
 */
public class JyFileProvider extends FileProvider {
}
