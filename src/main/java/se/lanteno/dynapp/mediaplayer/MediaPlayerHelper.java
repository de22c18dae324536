/*
 * Forwards an action's parameter to MediaPlayerService as a "mediaplayerCommand" start intent; the
 * parameter must be a JSON string whose "command" field onStartCommand dispatches on.
 */
package se.lanteno.dynapp.mediaplayer;

import android.content.Context;
import android.content.Intent;

import se.lanteno.dynapp.Action;

public class MediaPlayerHelper {
	private static final String TAG = MediaPlayerHelper.class.getSimpleName();
	
	public static void sendMediaPlayerCommand(Context ctx, Action action) {
		Intent intent = new Intent(ctx, MediaPlayerService.class);
		intent.setAction("mediaplayerCommand");
		intent.putExtra("content", action.getParameter());
		ctx.startService(intent);
	}

}
