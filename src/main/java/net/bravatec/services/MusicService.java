/*
 * Plays a queue of tracks from a background Android service, driven either by start intents
 * carrying an action string or by Handler messages carrying MSG_* codes. Both paths go through
 * play, next, previous and stop, which move the static position over the static tracks list and
 * update the static playerStatus. playTrack then hands the chosen track's path to a single
 * MediaPlayer. Preparation is asynchronous: playTrack only calls prepareAsync, and the listener
 * starts playback and switches the status from buffering to playing once the player is ready.
 * Registered Messenger clients are sent the status after each message the handler processes.
 */
package net.bravatec.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Track;
import net.bravatec.apis.Tracks;

public class MusicService extends Service {

	public static String ACTION_MUSIC_DATA = "Music.Action.Data";
	public static String ACTION_MUSIC_PLAY = "Music.Action.Play";
	public static String ACTION_MUSIC_STOP = "Music.Action.Stop";
	public static String ACTION_MUSIC_NEXT = "Music.Action.Next";
	public static String ACTION_MUSIC_PREVIOUS = "Music.Action.Previous";
	public static String INTENT_ID = "Music.Id";
	public static String INTENT_DATA = "Music.Data";

	public static final int MSG_REGISTER = 0;
	public static final int MSG_PLAY = 1;
	public static final int MSG_NEXT = 2;
	public static final int MSG_PREVIOUS = 3;
	public static final int MSG_STOP = 4;
	public static final int MSG_STATUS = 5;

	/**
	 * These three fields are static, so the queue, index and status outlive one service instance
	 * and are shared by every instance. The list only grows, because data intents append with
	 * addAll and nothing here removes entries.
	 */
	private static List<Track> tracks = new ArrayList<Track>();
	private static int position = 0;
	private static PlayerStatus playerStatus = new PlayerStatus();

	private MediaPlayer mediaPlayer;
	private ArrayList<Messenger> mClients = new ArrayList();

	@Override
	public void onCreate() {
		super.onCreate();
		MediaPlayerListener musicPlayerListener = new MediaPlayerListener();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(musicPlayerListener);
		mediaPlayer.setOnCompletionListener(musicPlayerListener);
		mediaPlayer.setOnSeekCompleteListener(musicPlayerListener);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which START_STICKY restarts may deliver, or an unlisted action falls
		// through and only returns START_STICKY.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(ACTION_MUSIC_PLAY)) {
				play(intent.getStringExtra(INTENT_ID));
			} else if (intent.getAction().equals(ACTION_MUSIC_STOP)) {
				stop();
				stopSelf();
			} else if (intent.getAction().equals(ACTION_MUSIC_NEXT)) {
				// next and previous only move the index and update the status; this explicit
				// playTrack call is what switches the audio.
				next();
				playTrack(tracks.get(position).getTrackPath());
			} else if (intent.getAction().equals(ACTION_MUSIC_PREVIOUS)) {
				previous();
				playTrack(tracks.get(position).getTrackPath());
			} else if (intent.getAction().equals(ACTION_MUSIC_DATA)) {
				// The local tracks shadows the static list, so this.tracks names the queue. The
				// loop sets active to true when any queued track, old or newly added, has autoplay
				// "1".
				Tracks tracks = intent.getParcelableExtra(INTENT_DATA);
				this.tracks.addAll(tracks.getTracks());
				boolean autoPlay = false;
				for (Track track : this.tracks) {
					autoPlay = (autoPlay || "1".equals(track.getAutoplay()));
				}
				playerStatus.setActive(autoPlay);
			}
		}
		return START_STICKY;
	}

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER:
				// replyTo is stored with no duplicate check, so a client that registers twice
				// receives each status twice.
				mClients.add(msg.replyTo);
				sendPlayerStatus();
				break;
			case MSG_PLAY:
				play((String) msg.obj);
				sendPlayerStatus();
				break;
			case MSG_NEXT:
				next();
				playTrack(tracks.get(position).getTrackPath());
				sendPlayerStatus();
				break;
			case MSG_PREVIOUS:
				previous();
				playTrack(tracks.get(position).getTrackPath());
				sendPlayerStatus();
				break;
			case MSG_STOP:
				stop();
				stopSelf();
				sendPlayerStatus();
				break;
			default:
				break;
			}
		}
	}

	private void sendPlayerStatus(){
		for (Messenger messenger : mClients) {
			try {
				messenger.send(Message.obtain(null, MSG_STATUS,
						playerStatus));
			} catch (RemoteException e) {
			}
		}
	}

	private void play(String id) {
		// An id that matches nothing resolves to index 0, so the first track plays. With an empty
		// queue, tracks.get throws.
		position = getTrackPosition(id);
		playerStatus.setPlaying(false);
		playerStatus.setBuffering(true);
		playerStatus.setActive(true);
		playerStatus.setTrackId(tracks.get(position).getId());
		playerStatus.setTrackName(tracks.get(position).getTitle());
		playerStatus.setType(tracks.get(position).getType());
		playTrack(tracks.get(position).getTrackPath());
	}

	private void stop() {
		playerStatus.setPlaying(false);
		playerStatus.setTrackId(tracks.get(position).getId());
		playerStatus.setTrackName(tracks.get(position).getTitle());
	}

	private void next() {
		// Wraps forward: with 3 tracks, position 2 becomes 3 and is reset to 0.
		position++;
		if (position == tracks.size()) {
			position = 0;
		}
		playerStatus.setBuffering(true);
		playerStatus.setPlaying(false);
		playerStatus.setTrackId(tracks.get(position).getId());
		playerStatus.setTrackName(tracks.get(position).getTitle());
		playerStatus.setType(tracks.get(position).getType());
	}

	private void previous() {
		// Wraps backward: with 3 tracks, position 0 becomes -1 and is set to 2.
		position--;
		if (position < 0) {
			position = tracks.size() - 1;
		}
		playerStatus.setBuffering(true);
		playerStatus.setPlaying(false);
		playerStatus.setTrackId(tracks.get(position).getId());
		playerStatus.setTrackName(tracks.get(position).getTitle());
		playerStatus.setType(tracks.get(position).getType());
	}

	private void playTrack(String url) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// reset returns the player to its idle state, which setDataSource requires. The
		// prepareAsync that follows completes later in onPrepared.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(getApplicationContext(),
					Uri.parse(url));
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
		}
	}

	private class MediaPlayerListener implements
			MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Runs when preparation finishes, and is the only place where playerStatus is set to
			// playing.
			mp.start();
			playerStatus.setBuffering(false);
			playerStatus.setPlaying(true);
			requestAudioFocus();
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {

		}
	}

	private int getTrackPosition(String id) {
		for (int i = 0; i < tracks.size(); i++) {
			// The match ignores case and the first matching track wins. A null id throws here
			// whenever the list is non-empty.
			if (id.equalsIgnoreCase(tracks.get(i).getId())) {
				return i;
			}
		}
		return 0;
	}

	public void requestAudioFocus() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(
				new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
					}
				}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
}
