/*
 * Turns media key broadcasts and audio-becoming-noisy broadcasts into intents that start the music
 * service, with the command carried in the intent's action string. A media key maps play, pause,
 * previous or next to an action, and the intent is started only when the key is released. A
 * noisy-audio broadcast sends a pause at once and adds a flag naming its source.
 */
package com.calmerix.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.calmerix.services.CalmerixMusicService;
import com.calmerix.util.TLog;

/**
 * Forwards media button presses and audio-becoming-noisy events to the music service.
 */
public class CalmerixRemoteControlReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // The key event is read only to choose the action; it is not forwarded, so the service
            // sees just the action string.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Intent i = new Intent(context, CalmerixMusicService.class);
            TLog.d(this, "Passei neste broadcast receiver!. ACTION MEDIA BUTTON");

            // Each of the four key codes sets its own action string, for example
            // KEYCODE_MEDIA_NEXT becomes "action_next".
            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                i.setAction("action_play");
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                i.setAction("action_pause");
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                i.setAction("action_previous");
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                i.setAction("action_next");
            }


            // A press sends a key-down and a key-up; only the release acts, so it acts once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                context.startService(i);
            }

        } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            TLog.d(this, "Passei neste broadcast receiver. AUDIO BECOMING NOISY");
            Intent i = new Intent(context, CalmerixMusicService.class);
            // The noisy broadcast has no key-up phase, so it pauses immediately instead of waiting
            // for a release.
            i.setAction("action_pause");
            // The boolean extra marks this pause as coming from the noisy broadcast rather than
            // from a media button.
            i.putExtra("become_noisy_broadcast", true);
            context.startService(i);

        }
    }

}
