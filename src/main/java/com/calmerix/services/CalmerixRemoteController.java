/*
 * Connects the music service to the system's lock-screen and media-button controls and to audio
 * focus. register requests focus, routes media buttons to MediaButtonReceiver and builds a
 * RemoteControlClient; updateState, updateMetaData and stop then push playback state and song
 * details to that client, and unregister plus release tear it down. Focus changes become resume,
 * pause, stop or volume changes on the service and the player passed to register.
 */
package com.calmerix.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.tools.Utils;

import pt.fenvenor.application.TPImageService;

public class CalmerixRemoteController implements AudioManager.OnAudioFocusChangeListener {
	private Bitmap placeholderAlbumArt;
	private RemoteControlClient remoteControlClient;
	private ComponentName myEventReceiver;
	private CalmerixMusicService mContext;
	private MediaPlayer mMediaPlayer;
	private AudioManager audioManager;
	
	/**
	 * Does nothing while a client exists. After release(), the next call builds and registers a
	 * new client. The context must be a CalmerixMusicService.
	 */
	public void register(Context context, MediaPlayer mediaPlayer) {
		// Guarding on the client keeps repeated calls from requesting focus and registering
		// receivers again.
		if(remoteControlClient == null) {
			this.mContext = (CalmerixMusicService) context;
			this.mMediaPlayer = mediaPlayer;
			placeholderAlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_big);

			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	
			myEventReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
	
			// The media-button receiver is registered only when focus is granted, but the remote
			// control client is created and registered either way.
			int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioManager.registerMediaButtonEventReceiver(myEventReceiver);
			}
	
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	
			mediaButtonIntent.setComponent(myEventReceiver);
			// The pending broadcast targets MediaButtonReceiver explicitly, so remote control
			// button presses reach it.
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
			remoteControlClient = new RemoteControlClient(mediaPendingIntent);
	
			// Only the next, previous and play/pause buttons are offered until
			// setRemoteControlButton changes the flags.
			remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
					RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
	
			audioManager.registerRemoteControlClient(remoteControlClient);
		}
	}
	
	public void setRemoteControlButton(int flags) {
		// Requires a prior register(), since the client is used here without a null check.
		remoteControlClient.setTransportControlFlags(flags);
	}
	
	public void unregister(Context context) {
		// Undoes the three registrations but keeps the client reference; release() must also be
		// called before register() will build a new one.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterRemoteControlClient(remoteControlClient);
		audioManager.abandonAudioFocus(this);
		audioManager.unregisterMediaButtonEventReceiver(myEventReceiver);
	}
	
	public void updateState(boolean isPlaying) {
		// From Lollipop on, the client's media session is set active on every state update; stop()
		// is where it is set inactive again.
		if(remoteControlClient != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			remoteControlClient.getMediaSession().setActive(true);
		
		if(remoteControlClient != null) {
			if(isPlaying)
				remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			else
				remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}
	
	public void stop() {
		if(remoteControlClient != null) {
			remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			// Passing true starts from empty metadata, so applying the cleared editor wipes the
			// previous song's title, artist and artwork.
			MetadataEditor editor = remoteControlClient.editMetadata(true);
	        editor.clear();
	        editor.apply();
	        
	        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	        	remoteControlClient.getMediaSession().setActive(false);
	        }
		}
	}
	
	public void updateMetaData(final SongData song) {
		if((remoteControlClient != null) && (song != null)) {
			// The editor is applied later, from the image loader's callback, so artwork, artist
			// and title appear together once loading ends.
			final MetadataEditor editor = remoteControlClient.editMetadata(true);
			
			TPImageService.imageLoader.loadImage(Utils.getMyImage(mContext, song.getImages()),
					CalmerixApplication.coverNormalImagesLoader, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) { }

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On a failed load the placeholder decoded in register() stands in as artwork;
					// a cancelled load applies nothing.
					editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, placeholderAlbumArt);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist().getName());
					editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle());
					editor.apply();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, loadedImage);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist().getName());
					editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle());
					editor.apply();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) { }});
		}
	}
	
	public void release()
	{
		remoteControlClient = null;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {

		// Any exception from the player or the service is caught and dropped in every branch, so
		// this callback does not throw.
		switch (focusChange) {

		// Regaining focus resumes a paused player and restores full volume, which also undoes a
		// duck.
		case AudioManager.AUDIOFOCUS_GAIN:
			try {
				if(mMediaPlayer != null) {
					if(!mMediaPlayer.isPlaying()) {
						mContext.resume();
					}
					mMediaPlayer.setVolume(1.0f, 1.0f);
				}
			}
			catch (Exception e) { }
			break;

		// A permanent loss stops playback through the service rather than pausing it.
		case AudioManager.AUDIOFOCUS_LOSS:
			try {
				if(mMediaPlayer != null)
					mContext.stopPlayback(true);
			}
			catch (Exception e) { }
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			try {
				if(mMediaPlayer != null) {
					if(mMediaPlayer.isPlaying())
						mContext.pause();
				}
			}
			catch (Exception e) { }
			break;

		// Ducking lowers both channels to 10% of full volume while playing; AUDIOFOCUS_GAIN brings
		// them back to 1.0.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			try {
				if(mMediaPlayer != null) {
					if(mMediaPlayer.isPlaying())
						mMediaPlayer.setVolume(0.1f, 0.1f);
				}
			}
			catch (Exception e) { }
			break;

		}
	}

}
