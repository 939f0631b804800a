package com.calmerix.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.Globals;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.home.HomeActivity;
import com.calmerix.media.CalmerixRemoteControlReceiver;
import com.calmerix.network.SimpleTask;
import com.calmerix.tools.GAHelper;
import com.calmerix.util.TLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAudioFocusChangeListener so setupMediaPlayer can pass this service to
 * requestAudioFocus and stopPlayback can pass it to abandonAudioFocus.
 */
public class CalmerixMusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

	// Ações possíveis para chamar um service.
	public static final String ACTION_PLAY = "action_play";
	/**
	 * handleIntent compares these action strings case-insensitively, and generateAction and the
	 * delete intent place them on PendingIntents aimed at this service.
	 */
	public static final String ACTION_PAUSE = "action_pause";
	public static final String ACTION_STOP = "action_stop";
	public static final String ACTION_NEXT = "action_next";
	public static final String ACTION_PREVIOUS = "action_previous";
	
	/**
	 * Each notification button gets a PendingIntent that starts this service with the given
	 * action, so a tap arrives in onStartCommand and then handleIntent. The buttons share request
	 * code 1 and differ only in their action, and Intent.filterEquals compares actions, so each
	 * button keeps its own PendingIntent.
	 */
	private NotificationCompat.Action generateAction( int icon, String title, String intentAction ) {
	      Intent intent = new Intent( getApplicationContext(), CalmerixMusicService.class );
	      intent.setAction( intentAction );
	      PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0 );
	      return new NotificationCompat.Action.Builder( icon, title, pendingIntent ).build();
	}

	private void buildNotification() {
		// Returns early on an empty playlist or an index past its end (while continuous play
		// fetches), or while artwork for the current song's hdpi URI is still loading. The load
		// listener clears changeBitmap and calls back in here, so the full notification is built
		// once the art is ready.
		if( currentPosition >= songsList.size() || changeBitmap && loadingURI.equals( songsList.get( currentPosition ).getImages().getHdpi() ) ) {
			return;
		}

	    // Tapping the notification body opens HomeActivity, and FLAG_UPDATE_CURRENT replaces the
	    // extras of an existing PendingIntent with the same request code.
	    Intent repeater = new Intent( this,  HomeActivity.class );
	    repeater.addFlags(603979776);
	    PendingIntent pi;
	    pi = PendingIntent.getActivity( this, 0, repeater, PendingIntent.FLAG_UPDATE_CURRENT );

		  // Swiping the notification away sends ACTION_STOP, which handleIntent turns into a
		  // session stop and therefore stopPlayback(true).
		  Intent deleteIntent = new Intent( getApplicationContext(), CalmerixMusicService.class );
	    deleteIntent.setAction( ACTION_STOP );
	    PendingIntent deletePendingIntent = PendingIntent.getService( getApplicationContext(), 1, deleteIntent, 0 );

	    // The session token lets the system UI show this notification's transport controls as
	    // belonging to the media session.
	    android.support.v7.app.NotificationCompat.MediaStyle style = new android.support.v7.app.NotificationCompat.MediaStyle()
	        .setMediaSession( mSession.getSessionToken() );

	    android.support.v7.app.NotificationCompat.Builder builder = ( android.support.v7.app.NotificationCompat.Builder ) new android.support.v7.app.NotificationCompat.Builder( this )
	        .setSmallIcon( R.drawable.ic_stat_calmerix )
	        .setDeleteIntent( deletePendingIntent )
	        .setContentTitle( songsList.get( currentPosition ).getTitle() )
	        .setContentText( songsList.get( currentPosition ).getArtist().getName() )
	        .setContentIntent( pi );

		// On API 21 and 22, when the lower-cased manufacturer string contains the name checked
		// here, the MediaStyle is left out and the notification keeps the builder's default layout
		// with its action buttons.
		boolean isHuawei = ( ( Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ) && Build.MANUFACTURER.toLowerCase( Locale.getDefault() ).contains( "huawei" ) );

		if( !isHuawei ) {
	    	builder.setStyle( style );
	    }

			// Buttons are added in the order previous, play/pause, next; previous appears only
			// when an earlier song exists and next only when a later one exists, so the
			// compact-view indices below depend on which buttons were added.
			if(currentPosition > 0) {
				builder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
			}
			// skipIsPlaying counts as playing, so the pause button is shown while a requested song
			// is still preparing and the session is not yet in STATE_PLAYING.
			if(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING || skipIsPlaying || mPlaybackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
				builder.addAction(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
			} else {
				builder.addAction(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
			}
			if(currentPosition < songsList.size() - 1) {
				builder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
			}

	    // Compact-view indices point into the added buttons. With three songs at index 1 all three
	    // exist, so 0,1,2 shows previous, pause/play and next; at index 0 there is no previous, so
	    // 0,1 is play/pause and next; at the last index 0,1 is previous and play/pause; with a
	    // single song only play/pause exists, at index 0.
	    if( songsList.size() == 1 ) {
	        style.setShowActionsInCompactView( 0 );
	    }
	    else {
	        if( currentPosition == 0 ) {
	            style.setShowActionsInCompactView( 0, 1 );
	        }
	        else {
			    if( currentPosition == songsList.size() - 1 ) {
			        style.setShowActionsInCompactView( 0, 1 );
			    }
			    else {
					style.setShowActionsInCompactView( 0, 1, 2 );
				}
	        }
	    }

	    // mBitmap is the last artwork that finished loading, so until the new song's art arrives
	    // the previous song's image is still shown.
	    if( mBitmap != null ) {
			builder.setLargeIcon( mBitmap );
		}

		// changeBitmap is set by next, previous and playFile when the index changes. Because
		// loadingURI is assigned before the load starts, the load is started only once per URI,
		// and the early return at the top of this method holds further rebuilds until it
		// completes.
		if( changeBitmap && !loadingURI.equals( songsList.get( currentPosition ).getImages().getHdpi() ) ) {
			// Guarda a URI antes de carregar, para não disparar o carregamento de novo a cada chamada.
			loadingURI = songsList.get( currentPosition ).getImages().getHdpi();
		    CalmerixApplication.imageLoader.loadImage( loadingURI, CalmerixApplication.notifImageLoader, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted( String s, View view ) {

				}

				@Override
				public void onLoadingFailed( String s, View view, FailReason failReason ) {

				}

				@Override
				public void onLoadingComplete( final String s, View view, Bitmap bitmap ) {
					// The finished bitmap becomes both the notification icon and the session
					// artwork, added to the song's partial metadata builder.
					mBitmap = bitmap;

					TLog.d( CalmerixMusicService.class, "Size is: " + mBitmap.getByteCount() );

					MediaMetadataCompat.Builder metadataBuilder = songsList.get( currentPosition ).getPartialMetaData();
			    metadataBuilder.putBitmap( MediaMetadataCompat.METADATA_KEY_ART, mBitmap );
			    mSession.setMetadata( metadataBuilder.build() );
					// changeBitmap is cleared only when the finished URI is still the one wanted.
					// A load for an earlier song that completes after a skip leaves the flag set,
					// so the rebuild below returns early while the newer load is pending.
					if(loadingURI.equals(s)) {
						changeBitmap = false;
					}
					buildNotification();
				}

				@Override
				public void onLoadingCancelled( String s, View view ) {

				}
			});
		}

	    NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from( getApplicationContext() );

			// While the song plays or is about to play, the notification is posted through
			// startForeground with id 1, which keeps the service in the foreground. Otherwise the
			// service leaves the foreground but keeps the notification (false), and it is posted
			// again under the same id so it stays visible and can be swiped away.
			if(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING || skipIsPlaying || mPlaybackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
				startForeground( 1, builder.build() );
			}
			else {
				TLog.d( CalmerixMusicService.class, "Stopping the foreground and notifying" );
				stopForeground(false);
				mNotificationManager.notify( 1, builder.build() );
			}

			return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The session and its controller are created on the first start command, and handleIntent
		// relies on mController existing for every action it handles.
		if( mSession == null ) {
			initMediaSessions();
		}

		handleIntent( intent );
		// START_NOT_STICKY means that if the system kills the process, the service is not
		// restarted with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Controller on this service's own session; handleIntent calls its transport controls so
	 * notification and media-button actions reach the same session callback as system controls.
	 */
	private MediaControllerCompat mController;

	/**
	 * Initialize the session related configuration.
	 */
	private void initMediaSessions() {
		// The receiver component becomes the session's media-button receiver, and the two flags
		// route media buttons and transport controls to the callback set below.
		ComponentName mReceiver = new ComponentName(getApplicationContext(), CalmerixRemoteControlReceiver.class);
		mSession = new MediaSessionCompat( getApplicationContext(), "MediaSessionTag", mReceiver, null );
	    mSession.setFlags( MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS );

	    // Session play maps to resume, not play, so it continues the song at the current index or
	    // rebuilds the player for it; stop maps to stopPlayback(true). Fast-forward, rewind, seek
	    // and rating only call the superclass.
	    mSession.setCallback( new MediaSessionCompat.Callback() {
	        @Override
	        public void onPlay() {
	            super.onPlay();
				resume();
	        }

	        @Override
	        public void onPause() {
			      super.onPause();
						pause();
	        }

	        @Override
	        public void onSkipToNext() {
	            super.onSkipToNext();
						next();
	        }

	        @Override
	        public void onSkipToPrevious() {
	            super.onSkipToPrevious();
						previous();
	        }

	        @Override
	        public void onFastForward() {
	            super.onFastForward();
	        }

	        @Override
	        public void onRewind() {
	            super.onRewind();
	        }

	        @Override
	        public void onStop() {
	            super.onStop();
							TLog.d(CalmerixMusicService.this, "onStopping");
				    	stopPlayback( true );
	        }

	        @Override
	        public void onSeekTo( long pos ) {
	            super.onSeekTo( pos );
	        }

	        @Override
	        public void onSetRating( RatingCompat rating ) {
	            super.onSetRating( rating );
	        }
	    });

	    // Only an active session receives media-button and transport events.
	    mSession.setActive( true );

	    // The MediaControllerCompat constructor declares RemoteException; if it is thrown, the
	    // exception is printed and mController stays null.
	    try {
			mController = new MediaControllerCompat( getApplicationContext(), mSession.getSessionToken() );
		} catch( RemoteException e ) {
			e.printStackTrace();
		}
	}

	private void handleIntent( Intent intent ) {
		if( intent == null || intent.getAction() == null ){
			return;
		}

		// For an intent marked as coming from a becoming-noisy broadcast, the action is acted on
		// only when a session, a non-empty playlist and a playing player all exist. For example,
		// unplugging headphones while paused returns at the isPlaying check and changes nothing.
		if( intent.getBooleanExtra( "become_noisy_broadcast", false ) ) {
			TLog.d( this, "I came rom becoming noisy!" );
			if( mSession == null ) {
				TLog.d( this, "Session a null" );
				return;
			}
			if( songsList == null || songsList.size() == 0) {
				TLog.d( this, "Songslist a null ou vazio" );
				return;
			}
			if(mMediaPlayer == null) {
				TLog.d( this, "Media player a null" );
				return;
			}
			if(!mMediaPlayer.isPlaying()) {
				TLog.d( this, "Is NOT playing" );
				return;
			}
		}

		// Actions go through the transport controls instead of direct method calls, so they follow
		// the same path as the session callback; on the session callback, PLAY becomes resume()
		// and STOP becomes stopPlayback(true).
		String action = intent.getAction();
		if( action.equalsIgnoreCase( ACTION_PLAY ) ) {
			mController.getTransportControls().play();
			TLog.d( this, "action handle intent Play!!" );
		}
		else if( action.equalsIgnoreCase( ACTION_PAUSE ) ) {
			mController.getTransportControls().pause();
			TLog.d( this, "action handle intent PAUSE!!" );
		}
		else if( action.equalsIgnoreCase( ACTION_PREVIOUS ) ) {
			mController.getTransportControls().skipToPrevious();
			TLog.d( this, "action handle intent PREVIOUS!!" );
		}
		else if( action.equalsIgnoreCase( ACTION_NEXT ) ) {
			mController.getTransportControls().skipToNext();
			TLog.d( this, "action handle intent NEXT!!" );
		}
		else if( action.equalsIgnoreCase( ACTION_STOP ) ) {
			mController.getTransportControls().stop();
		}
		// The toggle of services.MediaButtonReceiver: pauses while playing, plays otherwise.
		else if( action.equals( "com.calmerix.services.playPause" ) ) {
			if( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
				mController.getTransportControls().pause();
			} else {
				mController.getTransportControls().play();
			}
		}
	}

	private MediaSessionCompat mSession;
	/**
	 * Static manager set in onCreate; stopPlayback uses it to cancel notification id 1.
	 */
	private static NotificationManagerCompat mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = NotificationManagerCompat.from( this );
		// Creation time in milliseconds as a string; play writes it to the log to tell service
		// instances apart.
		thisInstance = System.currentTimeMillis() + "";
		Log.d( "Calmerix Service", "Service Created" );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d( "Calmerix Service", "Service Destroyed" );
		// stopPlayback(true) releases the player, abandons audio focus, cancels the timers and
		// notifies clients before the session is released.
		stopPlayback( true );

		if( mSession != null ) {
			mSession.release();
		}
	}

	@Override
	public void onTaskRemoved( Intent rootIntent ) {
		super.onTaskRemoved( rootIntent );
		Log.d( "Calmerix Service", "onTaskRemoved" );
	}
	
	/**
	 * These codes travel in Message.arg1, not in what. mHandler handles 9 and 10 itself and passes
	 * the others to sendCallbackMessage, which switches on the same values.
	 */
	private final static int MESSAGE_UPDATE_TIME = 1;
	private final static int MESSAGE_MUSIC_STOP = 2;
	private final static int MESSAGE_MUSIC_RESUME = 3;
	private final static int MESSAGE_MUSIC_PAUSE = 4;
	private final static int MESSAGE_MUSIC_PLAY = 5;
	private final static int MESSAGE_BUFFER_START = 6;
	private final static int MESSAGE_BUFFER_END = 7;
	private final static int MESSAGE_SONG_PROGRESS = 8;
	private final static int MESSAGE_LISTENED_HALF_SONG = 9;
	private final static int MESSAGE_GET_NEW_SONG_URL = 10;
	/**
	 * -1 in duration means no prepared song; any larger value was set by onPrepared, which is how
	 * next and the completion listener tell a prepared song from one that is still loading.
	 */
	public static final int NO_SONG_DURATION = -1;

	private boolean isPrepared = false;
	private static Timer timer;
	/**
	 * Period, in milliseconds, of the position broadcasts sent by MediaPlayerTimerTask.
	 */
	private static final int timerTaskMS = 800;
	private static TimerTask updateSongProgress;
	/**
	 * Set by clients through setParams and reused by fetchNextSong, which writes its own keys into
	 * the same map before each request.
	 */
	HashMap<String, String> mParams;
  private static Timer songPlayedSecondsTimer;
  private static TimerTask songPlayedSecondstimerTask;
  private static String USER_ACCESS_TOKEN = "";
  /**
   * Playing seconds counted by SongCounterTimerTask and reset by onPrepared and stopPlayback;
   * ALREADY_SENT keeps the half-play report to once per song.
   */
  private static int ELLAPSED_SECONDS = 0;
  private static boolean ALREADY_SENT = false;
  /**
   * Last state pushed to the session; it is null until the first updatePlaybackState, which
   * reports STATE_NONE on that first call.
   */
  private PlaybackStateCompat mPlaybackState;
  private String loadingURI = "";
  private Bitmap mBitmap = null;
  /**
   * True while the current song's artwork is not yet in mBitmap; buildNotification starts the load
   * and the load listener clears it.
   */
  private boolean changeBitmap = true;
  String thisInstance = "";

	/**
	 * Runs on the handler's thread. The type of object depends on what: an Integer position for
	 * MESSAGE_UPDATE_TIME, a SongData for play, resume, buffer and progress, and nothing for stop
	 * and pause. A RemoteException from one client is logged and the loop moves on to the next
	 * client; beginBroadcast and finishBroadcast must stay paired.
	 */
	private void sendCallbackMessage( int what, int arg1, Object object ) {
		// Broadcast to all clients the new value.
		final int N = mCallbacks.beginBroadcast();
		for (int i=0; i<N; i++) {
		    try {
		    	switch ( what ) {
		    		case MESSAGE_UPDATE_TIME:
		    			mCallbacks.getBroadcastItem(i).notifyCurrentSongPosition( (Integer) object );
		    			break;
		    		case MESSAGE_MUSIC_STOP:
		    			mCallbacks.getBroadcastItem(i).stop();
		    			break;
		    		case MESSAGE_MUSIC_RESUME:
		    			mCallbacks.getBroadcastItem(i).resume( (SongData) object );
		    			break;
		    		case MESSAGE_MUSIC_PAUSE:
		    			mCallbacks.getBroadcastItem(i).pause();
		    			break;
		    		case MESSAGE_MUSIC_PLAY:
		    			mCallbacks.getBroadcastItem(i).notifyCurrentPlayingSong( (SongData) object );
		    			break;
		    		case MESSAGE_BUFFER_START:
		    			mCallbacks.getBroadcastItem(i).notifyBufferStart( (SongData) object );
		    			break;
		    		case MESSAGE_BUFFER_END:
		    			mCallbacks.getBroadcastItem(i).notifyBufferEnd( (SongData) object );
		    			break;
		    		case MESSAGE_SONG_PROGRESS:
		    			mCallbacks.getBroadcastItem(i).notifyCurrentSongProgress( (SongData) object, arg1 );
		    			break;
		    	}
		        
		    } catch (RemoteException e) {
		    	Log.e( "Calmerix Service Error", "sendCallback: " + e.getMessage() );
		        e.printStackTrace();
		    }
		}
		mCallbacks.finishBroadcast();
	}
	
	/**
	 * Runs on the Timer's thread and only samples the position while playing; the broadcast itself
	 * is posted to mHandler and runs on the handler's thread.
	 */
	public class MediaPlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				Message msg = new Message();
				msg.arg1 = MESSAGE_UPDATE_TIME;
				msg.obj = mMediaPlayer.getCurrentPosition();
				
				mHandler.sendMessage( msg );
			}
		}
    }
	
	/**
	 * Ticks once a second and counts only while the session state is STATE_PLAYING. halfPlay is
	 * the duration in whole seconds divided by two: a 215000 ms song gives 215 s and 107.5, so the
	 * half-play message is sent on the 108th counted second.
	 */
	public class SongCounterTimerTask extends TimerTask {
		@Override
		public void run() {
			if( mMediaPlayer != null && mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING ) {
				ELLAPSED_SECONDS++;
				float halfPlay = ( ( float ) TimeUnit.MILLISECONDS.toSeconds( mMediaPlayer.getDuration() ) / 2 );
				if( ELLAPSED_SECONDS >= halfPlay && !ALREADY_SENT ) {
					Message msg = new Message();
					msg.arg1 = MESSAGE_LISTENED_HALF_SONG;
					msg.obj = mMediaPlayer.getCurrentPosition();
					
					mHandler.sendMessage( msg );
					ALREADY_SENT = true;
				}
			}
		}
    }
	
	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * the service, which for an Android service is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage( Message msg ) {
			if( msg.arg1 == MESSAGE_LISTENED_HALF_SONG ) {
				// The half-play report uses the song at currentPosition when the message is
				// handled, not when it was posted.
				CalmerixBehaviourService.songPartialPlay(CalmerixMusicService.this, USER_ACCESS_TOKEN, songsList.get(currentPosition));
			}
			else if( msg.arg1 == MESSAGE_GET_NEW_SONG_URL ) {
				getNewSongUrl((SongData) msg.obj);
			} else {
				sendCallbackMessage( msg.arg1, msg.arg2, msg.obj );
			}
            super.handleMessage( msg );
			
		}
    };

	/**
	 * Whether playback is wanted. resume sets it, pause clears it, next copies the session's
	 * playing state into it, and onPrepared starts the player only when it is true.
	 */
	boolean skipIsPlaying = true;

	/**
	 * ACTION_PAUSE replaces ACTION_PLAY while playing instead of being OR'd with it, and the skip
	 * bits follow the index. For example, three songs at index 1 while playing give PAUSE |
	 * SKIP_TO_PREVIOUS | SKIP_TO_NEXT.
	 */
	private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY;

				if( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
        	actions = PlaybackStateCompat.ACTION_PAUSE;
				}
        if( currentPosition > 0 ) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if( currentPosition < songsList.size() - 1 ) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return actions;
    }

	/**
	 * After the first call, the state depends only on isPlaying, so buffering, preparing and
	 * stopped all report STATE_PAUSED. Playback speed is 0, so session clients do not move the
	 * position forward on their own. mSession must already exist, and the notification is rebuilt
	 * each time.
	 */
	public void updatePlaybackState() {
		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
				.setActions( getAvailableActions() );

		int state;
		if( mPlaybackState == null ) {
			state = PlaybackStateCompat.STATE_NONE;
		}
		else {
			if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
				state = PlaybackStateCompat.STATE_PLAYING;
				skipIsPlaying = true;
			}
			else {
				state = PlaybackStateCompat.STATE_PAUSED;
				TLog.d( this, "ESTA PAUSED!!" );
			}
		}

		// Local value that hides the index field: this is the player position in milliseconds, or
		// 0 when nothing is playing.
		long currentPosition = ( mMediaPlayer != null && mMediaPlayer.isPlaying() ? mMediaPlayer.getCurrentPosition() : 0 );
        stateBuilder.setState(state, 0L, currentPosition, SystemClock.elapsedRealtime());
        mPlaybackState = stateBuilder.build();
        mSession.setPlaybackState(mPlaybackState);
		buildNotification();
	}

	/**
	 * Asks the web service for the song's html5url field, using the access token and the song id;
	 * the reply goes to getSongDataCallback, which prepares the player again on the new address.
	 */
	private void getNewSongUrl(SongData songData) {
        TLog.d( this, "Get New song url from: " + songData.getTitle() );
        AppWebServiceRequester.startRequest( this, 4, 1, getSongDataCallback, null, new Pair<>( "access_token", CalmerixApplication.getAccessToken() ), new Pair<>( "song", String.valueOf( songData.getId() ) ), new Pair<>( "fields", "html5url" ) );
    }

	/**
	 * With no player, this only refreshes the session state. Otherwise it clears skipIsPlaying, so
	 * a song still preparing will not start in onPrepared, pauses only if playing, cancels both
	 * timers and tells clients.
	 */
	public void pause() {
		if( mMediaPlayer == null ) {
			updatePlaybackState();
			TLog.d( this, "Update Playback State CALLED FROM pause(), mas mMediaPlayer está null" );
		}
		else {
			skipIsPlaying = false;
			if( mMediaPlayer.isPlaying() ) {
				mMediaPlayer.pause();
				updatePlaybackState();
			}
			TLog.d( this, "Update Playback State CALLED FROM pause()" );

			if( timer != null ) {
				timer.cancel();
				timer.purge();
			}
			if( updateSongProgress != null ) {
				updateSongProgress.cancel();
			}
			if( songPlayedSecondsTimer != null ) {
		        songPlayedSecondsTimer.cancel();
				songPlayedSecondsTimer.purge();
		    }

			Message msg = new Message();
			msg.arg1 = MESSAGE_MUSIC_PAUSE;

        	mHandler.sendMessage( msg );
		}
	}

	/**
	 * Prefers html5url and falls back to url. A song with neither is skipped through next, which
	 * can pass over several such songs in a row or move past the end and fetch more.
	 */
	public void play( final SongData song ) {
		try {
			String songUrl = "";
			if( !TextUtils.isEmpty( song.getHtml5url() ) ) {
				songUrl = song.getHtml5url();
			} else if( !TextUtils.isEmpty( song.getUrl() ) ) {
				songUrl = song.getUrl();
			}

			if( TextUtils.isEmpty( songUrl ) ) {
				TLog.d( this, "Skipping!" );
				next();
				return;
			}

			Log.d( "Calmerix Service", "playSong(" + thisInstance + "): " + song.getHtml5url() );
			Uri url = Uri.parse( songUrl );
			// Expires is read as seconds since the epoch and multiplied by 1000 before comparing
			// it with the current time. A past value makes the handler fetch a new URL instead of
			// preparing this one, and a value that does not parse as a long goes to the outer
			// catch and stopPlayback(false).
			String expTime = url.getQueryParameter( "Expires" );

			// The existing player is reset to idle before setDataSource, and the session is
			// updated while the player is idle.
			createMediaPlayerIfNeeded();
      updatePlaybackState();
			TLog.d( this, "Update Playback State CALLED FROM play()" );
			// Set before preparation, so getCurrentPlayingSong returns this song while it loads,
			// as long as a player exists.
			currentPlayingSong = song;

			if( TextUtils.isEmpty( expTime ) ) {
				try {
          mMediaPlayer.setDataSource( songUrl );
					mMediaPlayer.prepareAsync();
					// Until onPrepared, isPrepared stays false and duration stays NO_SONG_DURATION. resume()
					// defers starting, and the completion listener ignores the song.
					isPrepared = false;
					duration = NO_SONG_DURATION;
				} catch( Exception e ) {
					Log.d( "Calmerix Service", "actionCancel(): mp.setDataSource() exception" );
					mMediaPlayer.reset();
				}
			}
			else {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis( TimeUnit.SECONDS.toMillis( Long.parseLong( expTime ) ) );

				Calendar current = Calendar.getInstance();
				if( current.after( c ) ) {
				    Message msg = new Message();
					msg.arg1 = MESSAGE_GET_NEW_SONG_URL;

					msg.obj = song;
            		mHandler.sendMessage( msg );
				} else {
					try {
              mMediaPlayer.setDataSource( songUrl );
							mMediaPlayer.prepareAsync();
              isPrepared = false;
              duration = NO_SONG_DURATION;
              } catch( Exception e ) {
                Log.d( "Calmerix Service", "actionCancel(): mp.setDataSource() exception" );
                mMediaPlayer.reset();
              }
				}
			}
		} catch( Exception ex ) {
			Log.e( "Calmerix Service Error", "playSong: " + ex.getMessage() );
			stopPlayback( false );
		}
	}

	/**
	 * resume has four outcomes. With no player, it builds one for the current index straight from
	 * html5url, without the Expires check. With a player and a state other than paused, it does
	 * nothing. With a paused but unprepared player, it sets skipIsPlaying so onPrepared starts
	 * playback. Otherwise it starts the player, restarts both timers and tells clients.
	 */
	public void resume() {
		if( mMediaPlayer == null ) {
			if(songsList.size() != 0) {
				try {
                skipIsPlaying = true;
                setupMediaPlayer();
				mMediaPlayer.setDataSource( songsList.get( currentPosition ).getHtml5url() );
				mMediaPlayer.prepareAsync();
				isPrepared = false;
				duration = NO_SONG_DURATION;
			}   catch (IOException e) {
                    e.printStackTrace();
                }	
			}
		}
		else if ( mPlaybackState != null && mPlaybackState.getState() != PlaybackStateCompat.STATE_PAUSED ) {
            TLog.d( this, "Resuming, not paused so doing nothing! (Already playing i guess!)" );
			return ;
		}
		else {
            TLog.d( this, "Skip is Playing? " + skipIsPlaying );
            TLog.d( this, "Is prepared? " + isPrepared );
			if( !isPrepared ) {
				skipIsPlaying = true;
				return; // Postpone, o playback vai ser disparado após inicializado.
			}
			mMediaPlayer.start();

            // onPrepared clears trackedEvent when it does not start playback itself, so the first
            // manual start of that prepared song is tracked once.
            if( !trackedEvent ) {
				trackPlay();
			}

            updatePlaybackState();
            TLog.d( this, "Caling update playbackstate from resume()" );
			if( timer != null ) {
				timer.cancel();
			}
			if( songPlayedSecondsTimer != null ) {
				songPlayedSecondsTimer.cancel();
			}
			// The progress task starts with no delay here, while onPrepared delays it by 1000 ms.
			timer = new Timer();
			updateSongProgress = new MediaPlayerTimerTask();
			timer.scheduleAtFixedRate( updateSongProgress, 0, CalmerixMusicService.timerTaskMS );

		    songPlayedSecondsTimer = new Timer();
		    songPlayedSecondstimerTask = new SongCounterTimerTask();
		    songPlayedSecondsTimer.scheduleAtFixedRate( songPlayedSecondstimerTask, 1000, 1000 );

			Message msg = new Message();
			msg.arg1 = MESSAGE_MUSIC_RESUME;
			msg.obj = songsList.get( currentPosition );
			
        	mHandler.sendMessage( msg );
		}
	}

	/**
	 * skipIsPlaying copies the session state, so pressing next while paused prepares the following
	 * song without starting it.
	 */
	public void next() {
		changeBitmap = true;

		// A song that ended (the completion listener resets duration) is not reported as skipped.
		if(songsList.size() > 0 && duration > NO_SONG_DURATION) {
			CalmerixBehaviourService.songSkipped( this, USER_ACCESS_TOKEN, songsList.get( currentPosition ) );
		}

		if( mPlaybackState == null ) {
			updatePlaybackState();
		}
        skipIsPlaying = mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING;

        TLog.d( this, "Current position is: " + currentPosition );
		// Past the end, the index stays one beyond the list until fetchNextSong appends songs or
		// wraps it to 0.
		if( ++currentPosition >= songsList.size() ) {
			fetchNextSong();
		}
		else {
            TLog.d( this, "Increased, now playing next: " + currentPosition );
			// stopPlayback(false) keeps the player object for reuse, play resets it, and the
			// notification that stopPlayback cancelled is posted again afterwards.
			stopPlayback( false );
			play( songsList.get( currentPosition ) );
			buildNotification();
		}
	}

	public void previous() {
		// At index 0 (reachable by media keys and the old player) the index and the art stay.
		if( currentPosition > 0 ) {
			changeBitmap = true;
			play( songsList.get( --currentPosition ) );
			buildNotification();
		}
	}

	/**
	 * Only a playing player is stopped and reset here. With removeNotification it is also released
	 * and set to null, audio focus is abandoned and clients get MESSAGE_MUSIC_STOP. Notification
	 * id 1 is cancelled and the play counters are reset in both cases.
	 */
	protected void stopPlayback( boolean removeNotification ) {
		if( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
			duration = NO_SONG_DURATION;
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
       updatePlaybackState();
       TLog.d( this, "Calling update playback state from stopPlayback(" + removeNotification + ")" );
		if( timer != null ) {
            timer.cancel();
			timer.purge();
		}
		if( updateSongProgress != null ) {
			updateSongProgress.cancel();
		}
		if( songPlayedSecondsTimer != null ) {
			songPlayedSecondsTimer.cancel();
			songPlayedSecondsTimer.purge();
		}
		if( songPlayedSecondstimerTask != null ) {
			songPlayedSecondstimerTask.cancel();
		}

		if( removeNotification && mMediaPlayer != null ) {
      mMediaPlayer.reset();
			mMediaPlayer.release();
      mMediaPlayer = null;
      AudioManager am = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
      am.abandonAudioFocus( this );
		}

		mNotificationManager.cancel( 1 );
		currentPlayingSong = null;

    ELLAPSED_SECONDS = 0;
		ALREADY_SENT = false;
		if( removeNotification ) {
			Message msg = new Message();
			msg.arg1 = MESSAGE_MUSIC_STOP;
			
        	mHandler.sendMessage( msg );
		}

		Log.d( "Calmerix Service", "Stop Music Click" );
	}
	
    @Override
    public IBinder onBind( Intent intent ) {
        return mBinder;
    }
	
    /**
     * Binder interface used by clients; in-process callers run these methods on their own thread
     * and remote callers on a binder thread.
     */
    private final ICalmerixMusicService.Stub mBinder = new ICalmerixMusicService.Stub() {
    	
    	@Override
		public void registerCallBack( ICalmerixMusicService cb ) throws RemoteException {
			if( cb != null ) {
				mCallbacks.register( cb );
			}
		}
    	
    	@Override
		public void unregisterCallBack( ICalmerixMusicService cb ) throws RemoteException {
    		TLog.d( CalmerixMusicService.class, "Unregistered Callback... why?" );
			if( cb != null ) {
				mCallbacks.unregister( cb );
			}
		}
    	
    	// The list is emptied before stopping, so the notification rebuild inside stopPlayback
    	// returns early on the empty list.
    	@Override
		public void clearPlaylist() throws RemoteException {
			songsList.clear();
			stopPlayback( true );
		}

        /**
         * Start playing the file
         *
         * @param position
         * 			Posição na playlist da música que deverá ser iniciada.
         * @throws
         * 			RemoteException
         */
        @Override
        public void playFile( int position ) throws RemoteException {
            try {
                // changeBitmap is set only when the index changes, so replaying the same song
                // keeps its artwork; an out-of-range position is only logged.
                if( position != currentPosition ){
                    changeBitmap = true;
                }
               
                currentPosition = position;
                play( songsList.get( position ) );
            } catch( IndexOutOfBoundsException e ) {
                Log.e( getString( R.string.app_name ), e.getMessage() );
            }
        }

        /**
         * Start resuming the file if paused of starting the current file
         *
         * @throws
         * 			RemoteException
         */
        @Override
        public void resume( final SongData song ) throws RemoteException {
			// The song argument is not used; this resumes the song at the current index.
			CalmerixMusicService.this.resume();
        }

        /**
         * Pause the current file
         *
         * @throws
         * 			RemoteException
         */
        @Override
        public void pause() throws RemoteException {
        	CalmerixMusicService.this.pause();
        }

        @Override
		public void stop() throws RemoteException {
            // Clears the shared loaded-playlist markers before stopping, so the loaded playlist is
            // seen as none.
            Globals.PLAYLIST_LOADED = "";
            Globals.PLAYLIST_LOADED_ID = "";
            TLog.d( this, "changed the loaded id to \"\"" );
        	stopPlayback( true );
		}

        @Override
		public void skip() throws RemoteException {
			next();
		}

        @Override
		public void previous() throws RemoteException {
			CalmerixMusicService.this.previous();
		}
        
        @Override
        public void seekTo( int mSec ) {
        	// A seek is ignored when no player exists.
        	if( mMediaPlayer != null ) {
        		mMediaPlayer.seekTo( mSec );
        	}
        }
        
        @Override
		public void addSongToPlaylist( SongData song ) throws RemoteException {
			// Appends without touching the index or the player.
			songsList.add( song );
		}
        
        @Override
		public void addSongs( List<SongData> songs, boolean clear ) throws RemoteException {
            if( songs != null ) {
                TLog.d( CalmerixMusicService.class, "Effectively adding " + songs.size() );
            }
            else {
                TLog.d( CalmerixMusicService.class, "songs is null :/" );
            }

            // A song that is playing when the list changes is reported as skipped, even when clear
            // is false. currentPosition is not changed here, so a caller that replaces the list
            // picks the start index with playFile.
            if( songsList != null &&  songsList.size() > 0 && mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
                CalmerixBehaviourService.songSkipped( CalmerixMusicService.this, USER_ACCESS_TOKEN, songsList.get( currentPosition ) );
            }

            if( clear ) {
                songsList.clear();
            }
			if( songs != null ) {
				songsList.addAll( songs );
			}

            TLog.d( CalmerixMusicService.class, "Size is now " + songsList.size() );
        }
        
        @Override
		public void setParams( Map params ) throws RemoteException {
        	// Unchecked cast; fetchNextSong later adds keys to this same map.
        	mParams = ( HashMap<String, String> ) params;
			
		}

        /**
         * Retorna o estado atual de reprodução.
         */
        @Override
        public int getCurrentPlayingState() {
            if( mMediaPlayer == null ) {
                return PlaybackStateCompat.STATE_NONE;
            }
			else {
				// A requested play counts as STATE_PLAYING even while the song is still preparing.
				if(skipIsPlaying){
					return PlaybackStateCompat.STATE_PLAYING;
				}
				else {
					Log.d( "Calmerix Service", "Returning Playback State: " + mPlaybackState.getState() );
					return mPlaybackState.getState();
				}
			}
        }

        /**
         * Retorna a música que está tocando no momento.
         *
         * @return
         * 		Retorna um objeto SongData com a música atual. Retorna null caso nenhuma música esteja tocando.
         */
		@Override
		public SongData getCurrentPlayingSong() {
			if( mMediaPlayer == null ) {
                return null;
            }
			
			return currentPlayingSong;
		}

        /**
         * Retorna o tempo total em milisegundos da música atual que está tocando.
         *
         * @return int
         * 		duração em milisegundos da música atual
         */
        @Override
		public int getSongDuration() {
            if( mMediaPlayer == null ) {
                return NO_SONG_DURATION;
            }
			else if( !mMediaPlayer.isPlaying() ) {
                TLog.d( CalmerixMusicService.class, "REturning default duration because mediaplayer is not playing! (preparing maybe?)" );
                return duration;
            }
			else {   
                TLog.d( CalmerixMusicService.class, "REturning duration from media player" );
                return mMediaPlayer.getDuration();
            }
        }

        /**
         * Retorna a posição da música atual que está tocando em milisegundos.
         *
         * @return int
         * 			posição atual em milisegundos da música atual, ou -1 se nada estiver tocando.
         */
        @Override
		public int getCurrentSongPosition()  {
			// -1 whenever the player is missing or not playing, including while paused.
			if( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
                Log.d( "Calmerix Service", "getCurrentSongPosition: " + mMediaPlayer.getCurrentPosition() );
				return mMediaPlayer.getCurrentPosition();
			}
			else {
		        return -1;
		    }
		}

        /**
         * Retorna o id do processo do service.
         *
         * @return PID
         * 			process id for the service
         */
        @Override
		public int getPid() {
			return android.os.Process.myPid();
		}

        /**
         * Retorna a lista de músicas atual.
         *
         * @return List<SongData> as músicas da playlist
         * @throws
         * 			RemoteException se algum erro ocorrer
         */
        @Override
		public List<SongData> getCurrentPlaylist() throws RemoteException {
			// A copy, as a caller in another process gets: the player compares it with its pages.
			return new ArrayList< SongData >( songsList );
        }
        
        // The service and its clients share one AIDL interface; the service only calls these
        // notify methods on clients, so its own versions do nothing.
        @Override
		public void notifyCurrentSongPosition( int posInMillis ) throws RemoteException { }

        @Override
		public void notifyCurrentPlayingSong( SongData aSong ) throws RemoteException { }

        @Override
        public void notifyBufferStart( SongData aSong ) throws RemoteException { }

        @Override
        public void notifyBufferEnd( SongData aSong ) throws RemoteException { }

        @Override
        public void notifyCurrentSongProgress( SongData song, int secondsFromStart ) throws RemoteException { }
    };
    
    // Used to notify messages to all binded activities.
    static final RemoteCallbackList<ICalmerixMusicService> mCallbacks = new RemoteCallbackList<>();

	@Override
	public void onAudioFocusChange( int focusChange ) {
        TLog.d( this, "Focus change!: " + focusChange );

        // AUDIOFOCUS_LOSS releases the player through stopPlayback(true), a transient loss pauses
        // it, a duck lowers the volume to 0.2 while playing, and a regain restores full volume and
        // calls resume when playback is still wanted but the player is not playing.
        switch( focusChange ) {
            case AudioManager.AUDIOFOCUS_LOSS:
                TLog.d( this, "AUDIO FOCUS LOSS!" );
                // Stop playback
				if(mMediaPlayer != null) {
					stopPlayback( true );
				}
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                TLog.d( this, "AUDIO FOCUS LOSS TRANSIENT!" );
				if( mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					pause();
				}
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                TLog.d( this, "AUDIO FOCUS LOSS TRANSIENT, BUT CAN DUCK!" );
                if( mMediaPlayer != null ) {
                    try {
                        if( mMediaPlayer.isPlaying() ) {
                            mMediaPlayer.setVolume( 0.2f, 0.2f );
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regained focus
                TLog.d( this, "AUDIO FOCUS GAIN!" );
                if( mMediaPlayer != null ) {
                    if( !mMediaPlayer.isPlaying() && skipIsPlaying ) {
                        resume();
                    }
                    mMediaPlayer.setVolume( 1.0f, 1.0f );
                }
                break;
        }
	}
	
	/**
	 * Called when a song ends. A song counts as listened when the counted playing seconds reach
	 * 90% of its length: 200000 ms gives 200 s and a threshold of 180.0. The counter timer is
	 * cancelled before that check so the count cannot change during it.
	 */
	private MediaPlayer.OnCompletionListener mediaPlayerCompletitionListener = new MediaPlayer.OnCompletionListener() {
	    @Override
	    public void onCompletion(MediaPlayer mp) {
            TLog.d( CalmerixMusicService.class, "Calling getDuration! On Completion tho!!" );
	        // duration stays NO_SONG_DURATION until onPrepared, so a completion for a song that never prepared
	        // is ignored.
	        if( duration > NO_SONG_DURATION ) {
	            // In seconds, as ELLAPSED_SECONDS counts.
	            double maxDuration = TimeUnit.MILLISECONDS.toSeconds( duration ) * 0.9;

	            if( songPlayedSecondsTimer != null ) {
	                songPlayedSecondsTimer.cancel();
	                songPlayedSecondsTimer.purge();
	            }
	            if( songPlayedSecondstimerTask != null ) {
	                songPlayedSecondstimerTask.cancel();
	            }

	            if( ELLAPSED_SECONDS >= maxDuration ) {
	                CalmerixBehaviourService.songListened(
	                		CalmerixMusicService.this, 
	                		USER_ACCESS_TOKEN,
	                		songsList.get( currentPosition )
	                );
	            }
	            // Reset before next so next does not report the finished song as skipped.
	            duration = NO_SONG_DURATION;
	            next();
	        }
	        else {
                TLog.d( CalmerixMusicService.class, "Duration is " + duration + ". So is not set, returning." );
	        }
	    }
	};
	
	/**
	 * Buffering start and end are sent to clients with the song at the current index; returning
	 * false marks the info as not handled.
	 */
	private MediaPlayer.OnInfoListener mediaPlayerInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, final int what, int extra) {
            Log.d("Calmerix Service", "MEDIA PLAYER STATE: " + what);
            if( what == MediaPlayer.MEDIA_INFO_BUFFERING_START ) {
                Log.d("Calmerix Service", "BUFFER START" );
                Message msg = new Message();
                msg.arg1 = MESSAGE_BUFFER_START;
                msg.obj = songsList.get( currentPosition );

                mHandler.sendMessage( msg );
            }
            else if( what == MediaPlayer.MEDIA_INFO_BUFFERING_END ) {
                Log.d("Calmerix Service", "BUFFER END");
                Message msg = new Message();
                msg.arg1 = MESSAGE_BUFFER_END;
                msg.obj = songsList.get( currentPosition );

                mHandler.sendMessage( msg );
            }

        	return false;
        }
    };
	
    /**
     * The order matters. isPrepared is set first so resume can start the player, the old timers
     * are cancelled before new ones so only one pair runs, and counters are reset for the new
     * song. songStarted is reported after every preparation, even when playback was not started.
     */
    private MediaPlayer.OnPreparedListener mediaPlayerPrepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared( MediaPlayer mp ) {
            // Inicia o play
        	isPrepared = true;
			trackedEvent = false;
			if(skipIsPlaying) {
				mp.start();

                trackPlay();
			}

			duration = mp.getDuration();

			ALREADY_SENT = false;
			ELLAPSED_SECONDS = 0;

			if( timer != null ) {
				timer.cancel();
				timer.purge();
			}
			if( updateSongProgress != null ) {
				updateSongProgress.cancel();
			}

			if( songPlayedSecondsTimer != null ) {
                songPlayedSecondsTimer.cancel();
				songPlayedSecondsTimer.purge();
            }
            if( songPlayedSecondstimerTask != null ) {
				songPlayedSecondstimerTask.cancel();
            }

        	// The cached bitmap is used only when changeBitmap is false, meaning it already
        	// belongs to this song; otherwise the song's own metadata is used and the load
        	// listener adds the art later.
        	if( mBitmap != null && !changeBitmap ) {
        		MediaMetadataCompat.Builder metadataBuilder = songsList.get( currentPosition ).getPartialMetaData();
			    metadataBuilder.putBitmap( MediaMetadataCompat.METADATA_KEY_ART, mBitmap );
			    mSession.setMetadata( metadataBuilder.build() );
			}
			else {
				mSession.setMetadata( songsList.get( currentPosition ).getMetaData() );
			}

        	updatePlaybackState();
			TLog.d( CalmerixMusicService.class, "Update Playback State CALLED FROM OnPrepared" );

			Message msg = new Message();
			msg.arg1 = MESSAGE_MUSIC_PLAY;
			msg.obj = songsList.get( currentPosition );
			mHandler.sendMessage( msg );

			timer = new Timer();
			updateSongProgress = new MediaPlayerTimerTask();
			timer.scheduleAtFixedRate( updateSongProgress, 1000, CalmerixMusicService.timerTaskMS );

            songPlayedSecondsTimer = new Timer();
            songPlayedSecondstimerTask = new SongCounterTimerTask();
            songPlayedSecondsTimer.scheduleAtFixedRate( songPlayedSecondstimerTask, 1000, 1000 );

            CalmerixBehaviourService.songStarted(
                    CalmerixMusicService.this, 
                    USER_ACCESS_TOKEN,
                    songsList.get( currentPosition )
            );
        }
    };

    /**
     * Returning false makes MediaPlayer also call the completion listener, which moves to the next
     * song only if duration still holds a prepared length.
     */
    private MediaPlayer.OnErrorListener mediaPLayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("Calmerix Error", "mediaPLayerErrorListener: " + what + " - " + extra );
            currentPlayingSong = null;
            
            stopPlayback( false );
            return false;
        }
    };
	
	/**
	 * reset returns an existing player to the idle state so setDataSource can be called on it
	 * again.
	 */
	private void createMediaPlayerIfNeeded() {
        if( mMediaPlayer == null ) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
	}
	
	// Índice atual na playlist.
	private int currentPosition;
   
	/**
	 * Shared by binder calls, the handler, the player listeners and the fetch callback, all of
	 * which read it at currentPosition.
	 */
	private List<SongData> songsList = new ArrayList< SongData >();
	
	private MediaPlayer mMediaPlayer;
    /**
     * Length in milliseconds from onPrepared, or NO_SONG_DURATION while nothing is prepared.
     */
    private int duration = NO_SONG_DURATION;
	/**
	 * Starts true so that a start before the first preparation is not tracked; onPrepared clears
	 * it and trackPlay sets it.
	 */
	boolean trackedEvent = true;

    /**
     * The partial wake lock keeps the CPU running while the player plays, and audio focus is
     * requested each time a new player is created.
     */
    public void setupMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		
		// Configura parametros do mediaplayer para deixá-lo responsavel pelo wakelock, duration, volume stream.
		mMediaPlayer.setWakeMode( getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK );
		mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
		
		mMediaPlayer.setOnPreparedListener( mediaPlayerPrepareListener );
		mMediaPlayer.setOnErrorListener( mediaPLayerErrorListener );
		mMediaPlayer.setOnCompletionListener( mediaPlayerCompletitionListener );
		mMediaPlayer.setOnInfoListener(mediaPlayerInfoListener);

        // Request audio focus for playback
        AudioManager am = ( AudioManager )getSystemService( Context.AUDIO_SERVICE );
        am.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
	}
	
	private SongData currentPlayingSong;
	/**
	 * A non-empty array whose first song has an html5url prepares the player again on that
	 * address. A song without one changes nothing, and an empty or unexpected result, or a
	 * failure, stops playback but keeps the player.
	 */
	private AppWebServiceCallback getSongDataCallback = new AppWebServiceCallback() {
		@Override
		public <T> void onSucess( Object result, Object arg1 ) {
			if( result != null && result instanceof Object[] ) {
				Object[] songs = ( Object[] ) result;
				if( songs.length > 0 ) {
					SongData song = (SongData) songs[ 0 ];
					try {
						if( !TextUtils.isEmpty( song.getHtml5url() ) ) {
							// No player: playback was stopped while the address was renewed.
							if( mMediaPlayer == null ) {
								return;
							}

							mMediaPlayer.reset();
							try {
                                mMediaPlayer.setDataSource( song.getHtml5url() );
                                mMediaPlayer.prepareAsync();
	                            isPrepared = false;
								duration = NO_SONG_DURATION;
                            } catch( Exception e ) {
                                Log.d( "Calmerix Service", "actionCancel(): mp.setDataSource() exception" );
                                mMediaPlayer.reset();
                            }
						}
					} 
					catch(Exception ex) {
						Log.e( "Calmerix Error", "getSongDataCallback onSucess error!: " + ex.getMessage() );
						stopPlayback( false );
					}
				}
				else {
                    TLog.d( this, "Removeing Here!" );
					stopPlayback( false );
				}
			} else {
                TLog.d( this, "Removeing in this outter here!" );
				stopPlayback( false );
			}
		}
		
		@Override
		public void onProgress( float progress, Object arg1 ) { }
		
		@Override
		public void onFailure( int code, String message, Object arg2 ) {
			Log.e( "Calmerix Error", "getSongDataCallback onFailure: " + code );
			stopPlayback( false );
		}
	};

	/**
	 * The position sent is currentPosition - 1, the last index that exists, because next has
	 * already moved past it: with five songs, next from index 4 makes 5 and sends 4.
	 */
	public void fetchNextSong() {
		if( mParams == null ) {
			mParams = new HashMap< String, String >();
		}
		
		mParams.put( "position", ( currentPosition - 1 ) + "" );
		mParams.put( "fields", "images,market,approved_at,supporters,artist,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested" );
		mParams.put( "image_size", "@hdpi,@mdpi" );
        TLog.drawDivider();
        for( String key : mParams.keySet() ) {
            TLog.d( this, key + "=" + mParams.get( key ) );
        }
        TLog.drawDivider();
		
		// Set up the basic SimpleTask
        SimpleTask request = new SimpleTask(
            (CalmerixApplication) getApplication(),
            new SimpleTask.SimpleTaskHelper() {
                   
	                @Override
	                public void onPreExecute() { }
	                @Override
	                public void mainPostExecute( int status, String result ) { }
	                @Override
	                public void backgroundPreExecute() { }
                @Override
                public void backgroundPostExecute( int status, String result ) {
                	
                	TLog.d( CalmerixMusicService.class, "Result(" + status + "): " + result );
	            	
	            	// Only status 200 is handled; any other status, or a JSON error, leaves the
	            	// index past the end and nothing playing.
	            	if( status == 200 ) {
                        try {
                        	JSONObject jobj = new JSONObject( result ).getJSONObject( "data" );
                        	JSONArray jarray = jobj.getJSONArray( "songs" );
                        	SongData[] songs = new Gson().fromJson( jarray.toString(), SongData[].class );
                            for( SongData songData : songs ) {
                                TLog.d( CalmerixMusicService.class, "Adding: " + songData.getTitle() );
                                songsList.add( songData );
                            }

                            // If no new songs arrived, the index wraps to 0 and the player is
                            // released; play then creates a new one through
                            // createMediaPlayerIfNeeded.
                            if( currentPosition >= songsList.size() ){
                                currentPosition = 0;
                                stopPlayback( true );
                            }  
                            

                            stopPlayback( false );
                            play( songsList.get( currentPosition ) );
                            
                            buildNotification();
                            
                        }
	                    catch( JSONException e ) {
	                        e.printStackTrace();
	                    }
                    }
                }
 
            }, String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/continuousplay/song"), 1, mParams);
            request.execute();
	}

    /**
     * Sends a "Hit Play" analytics event and an Answers "Play" event that records whether the user
     * is logged in, then marks the play as tracked.
     */
    public void trackPlay() {
        // Faz o tracking da musica tocando
        GAHelper.trackEvent(( CalmerixApplication ) getApplication(), "Hit Play");
        CustomEvent play = new CustomEvent("Play");
        if(CalmerixApplication.isLogged()){
            play.putCustomAttribute("User Status", "Logged");
        }else{
            play.putCustomAttribute("User Status", "Guest");
        }
        Answers.getInstance().logCustom(play);
        trackedEvent = true;
    }
}
