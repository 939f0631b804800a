/*
 * Acts only on ACTION_MEDIA_BUTTON broadcasts that carry a key event, and only on key release, so
 * each press starts the service once.
 */
package com.calmerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media button presses into intents that start CalmerixMusicService.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final Intent it = new Intent(context, CalmerixMusicService.class);
		
		System.out.println("Receiving something.");
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
			    return;
			}
			// Reacting only to ACTION_UP keeps the down and up events of one press from starting
			// the service twice.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
					it.setAction("com.calmerix.services.playPause");
				
				// Play, pause and play/pause keys all map to the same toggle action, with
				// play/pause passing through the else chain unchanged; other keys start the
				// service with no action set.
				if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)
					it.setAction("com.calmerix.services.playPause");
				else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)
					it.setAction("com.calmerix.services.playPause");
				else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT)
					it.setAction(CalmerixMusicService.ACTION_NEXT);
				else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
					it.setAction(CalmerixMusicService.ACTION_PREVIOUS);
				else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP)
					it.setAction(CalmerixMusicService.ACTION_STOP);
				
				context.startService(it);
			}
		}
		
	}

}
