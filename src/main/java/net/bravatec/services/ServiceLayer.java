/*
 * Runs as a bound Android service that takes numbered requests from client Messengers, turns them
 * into REST calls or media-player commands, and broadcasts the replies to every registered client.
 * IncomingHandler decodes each Message on the main thread. Network requests become Job objects on
 * mQueue, which one worker thread drains in order, retrying failures and falling back to responses
 * cached in SharedPreferences by URL. Replies from the main, worker and timer threads all go
 * through the mResponceSender Handler. Playback state lives in the static tracks, position and
 * playerStatus, which the player callbacks, the progress timer and the handler all share.
 */
package net.bravatec.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import net.bravatec.AppMakerApp;
import net.bravatec.LocationReminder;
import net.bravatec.R;
import net.bravatec.apis.Albums;
import net.bravatec.apis.Collections;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.CommentParam;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Coupon;
import net.bravatec.apis.Coupons;
import net.bravatec.apis.Courses;
import net.bravatec.apis.FavoriteParam;
import net.bravatec.apis.Favorites;
import net.bravatec.apis.FbUser;
import net.bravatec.apis.FbVideos;
import net.bravatec.apis.Homescreen;
import net.bravatec.apis.Homescreens;
import net.bravatec.apis.Init;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.LikeParam;
import net.bravatec.apis.Link;
import net.bravatec.apis.Links;
import net.bravatec.apis.Location;
import net.bravatec.apis.Locations;
import net.bravatec.apis.Menus;
import net.bravatec.apis.News;
import net.bravatec.apis.NewsData;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Photos;
import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Profiles;
import net.bravatec.apis.Show;
import net.bravatec.apis.Shows;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.apis.Tracks;
import net.bravatec.apis.User;
import net.bravatec.apis.Video;
import net.bravatec.apis.Videos;
import net.bravatec.apis.member.Member;
import net.bravatec.apis.training.ExerciseCategories;
import net.bravatec.apis.training.Plans;
import net.bravatec.constants.AppData;
import net.bravatec.constants.LocationReminderAction;
import net.bravatec.data.TrainingsManager;
import net.bravatec.data.implementation.TrainingsManagerImpl;
import net.bravatec.module.LocationModule;
import net.bravatec.services.request.BaseRequest;
import net.bravatec.utils.AppMakerDB;
import net.bravatec.utils.AppMakerNotification;
import net.bravatec.utils.Log;
import net.bravatec.utils.ShowDetailScreenHelper;
import net.bravatec.utils.db.DatabaseHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bussines service
 */
@SuppressLint("HandlerLeak")
public class ServiceLayer extends Service {

    static final String TAG = "AppMakerService";

    /**
     * Message codes form the protocol with clients. A request sent with one of these in what is
     * answered to all clients under the same what. A failure is answered with MSG_ERROR, whose
     * AppMakerError carries the original code. Codes without a case in IncomingHandler, such as
     * MSG_FB_PAGE, are echoed back as an empty message.
     */
    public final static int MSG_SEND = 0;
    /**
     * A client sends this with its own Messenger in replyTo to start receiving broadcasts, and it
     * gets the current playerStatus at once.
     */
    public final static int MSG_REGISTER_CLIENT = 1;
    public final static int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Sent by the service rather than handled as a request: playTrack reports with it when the
     * data source cannot be set.
     */
    public final static int MSG_CONNECTION_ERROR = 3;

    // SIMPLE COMMUNICATION
    public final static int MSG_SETTINGS = 4;
    public final static int MSG_ALBUMS = 5;
    public final static int MSG_ERROR = 6;
    public final static int MSG_PHOTOS = 7;
    public final static int MSG_VIDEOS = 8;
    public final static int MSG_NEWS = 9;
    public final static int MSG_LINKS = 10;
    public final static int MSG_STORE = 11;
    public final static int MSG_SHOWS = 12;
    public final static int MSG_LOCATION = 13;
    public final static int MSG_TRACKS = 14;
    /**
     * MSG_PLAY, MSG_PLAYER_RESUME and MSG_PLAY_AFTER_ERROR carry a track id in obj. MSG_NEXT and
     * MSG_PREVIOUS move the static position with wrap-around. MSG_MEDIA_STATUS replies carry
     * playerStatus, and MSG_TRACK_POSITION replies carry a percentage from 0 to 100.
     */
    public final static int MSG_PLAY = 15;
    public final static int MSG_STOP = 16;
    public final static int MSG_NEXT = 17;
    public final static int MSG_PREVIOUS = 18;
    public final static int MSG_MEDIA_STATUS = 19;
    public final static int MSG_TRACK_PLAYED = 20;
    public final static int MSG_TRACK_POSITION = 21;
    public final static int MSG_FB_VIDEO = 22;
    public final static int MSG_FB_LIKE = 23;
    public final static int MSG_FB_LIKE_ERROR = 24;
    /**
     * The request obj is a LikeParam. The reply to both a POST and a GET comes back under this
     * same code, with a Like tagged by item id and type.
     */
    public final static int MSG_FB_LIKE_INTERNAL = 25;
    public final static int MSG_FB_LIKE_COUNT = 26;
    public final static int MSG_FB_COMMENTS = 27;
    public final static int MSG_FB_COMMENT = 28;
    public final static int MSG_FB_COMMENT_ERROR = 29;
    public final static int MSG_COMMENTS = 30;
    public final static int MSG_COMMENT = 31;
    public final static int MSG_FAVORITES = 32;
    public final static int MSG_COUPONS = 33;
    public final static int MSG_SOCIAL_REGISTER = 34;
    public final static int MSG_FB_PAGE = 35;
    public final static int MSG_CHECKIN = 36;
    public final static int MSG_COUPON_REDEEM = 37;
    public final static int MSG_FB_POST = 38;
    public final static int MSG_FB_ADD_ATTENDERS = 39;
    public final static int MSG_FB_ATTENDERS = 40;
    public final static int MSG_HOMESCREENS = 41;
    public final static int MSG_GCM_REGISTRATION_ID = 42;
    public final static int MSG_FB_USER = 43;
    public final static int MSG_FB_LINK = 44;
    public final static int MSG_FB_PERMISSIONS = 45;
    public final static int MSG_FB_POST_CONFIRMATION = 46;
    public final static int MSG_FB_POST_DELETE = 47;
    public final static int MSG_FB_DELETE_PERMISSIONS = 48;
    public final static int MSG_SELECT_HASHTAG = 49;
    public final static int MSG_FANWALL = 50;
    public final static int MSG_LIKES_INTERNAL = 51;
    public final static int MSG_FANWALL_ADD = 52;
    public final static int MSG_MENU = 53;
    public final static int MSG_LOCATIONS = 54;
    public final static int MSG_COURSES = 55;
    public final static int MSG_FRANCHISEES = 56;
    public final static int MSG_COLLECTIONS = 57;
    public final static int MSG_TOP_USERS = 58;
    public final static int MSG_NOTIFICATION = 59;
    /**
     * The request obj is a Float fraction of the track length, not milliseconds.
     */
    public final static int MSG_PLAYER_SEEK = 60;
    public final static int MSG_PLAYER_RESUME = 61;
    public final static int MSG_TRAINING_PLAN = 62;
    public final static int MSG_EXERCISES = 63;
    public final static int MSG_MEMBER = 64;
    public final static int MSG_AUTOPLAY = 65;
    public final static int MSG_PLAY_AFTER_ERROR = 66;
    public final static int MSG_FB_COMMENT_COUNT = 67;
    public final static int MSG_FB_COMMENT_INTERNAL = 68;
    public final static int MSG_ACCOUNT_UPDATE_PROFILE = 69;
    public final static int MSG_ACCOUNT_DELETE_PROFILE = 70;
    public final static int MSG_COMMUNITY = 71;
    /**
     * The request obj is the notification Message whose object type decides the class used to
     * parse the reply.
     */
    public final static int MSG_GCM_DATA = 72;

    /**
     * The playlist is shared by all instances of the service within the process. It is replaced on
     * the main thread after a MSG_TRACKS reply and indexed by the player cases of IncomingHandler.
     */
    private static List<Track> tracks = new ArrayList<Track>();
    /**
     * Index into tracks of the current track. It starts at 0 and keeps its last value between
     * requests, so MSG_NEXT, MSG_PREVIOUS and MSG_AUTOPLAY work from wherever the previous request
     * left it.
     */
    private static int position = 0;
    /**
     * A single status object, mutated in place and sent as obj of every MSG_MEDIA_STATUS. Its
     * playing, buffering and active flags decide what the prepared and completion listeners do
     * next.
     */
    private static PlayerStatus playerStatus = new PlayerStatus();

    /**
     * Pending network jobs in FIFO order. The main thread adds new jobs and the worker re-adds
     * retries; only the worker started in onCreate takes from it.
     */
    private LinkedBlockingQueue<Job> mQueue = new LinkedBlockingQueue<ServiceLayer.Job>();

    /**
     * Created in onCreate before the worker starts, and shut down by KillJob on the worker thread.
     */
    private RestClient mRestClient;

    /**
     * Messengers of bound clients; every reply is copied to each one. The list is read by the main
     * thread and by the progress timer thread.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * The binder handed to clients. Messages sent to it, including those the service sends to
     * itself, are handled by IncomingHandler on the main thread.
     */
    private final Messenger mMessanger = new Messenger(new IncomingHandler());

    /**
     * One player is reused for every track: playTrack resets it before each new source, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Null when no progress timer runs. startTimer creates one only in that case, so at most one
     * timer exists at a time.
     */
    private Timer timer;

    /**
     * Intent extra and action names understood by onStartCommand. A registration intent carries
     * its id in INTENT_ID, and a notification intent carries a parcelable message in
     * INTENT_MESSAGE.
     */
    public static final String INTENT_ID = "AppMaker:Id";
    public static final String INTENT_MESSAGE = "AppMaker:Message";
    public static final String ACTION_GCM_REGISTRATION = "AppMaker:Registration";
    public static final String ACTION_GCM_NOTIFICATION = "AppMaker:Notification";
    /**
     * Hash of the Wi-Fi MAC address, set by the first onCreate in the process and passed to most
     * UrlGenerator calls.
     */
    public static String DEVICE_ID;

    private DatabaseHelper dbHelper;
    /**
     * Stores training plans and exercises fetched by getData, using the application's
     * DatabaseHelper.
     */
    private TrainingsManager trainingsManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients interact only through messages on this binder; they make no direct method calls
        // on the service.
        return mMessanger.getBinder();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and the service simply reports START_NOT_STICKY.
        if (intent != null) {
            if (ACTION_GCM_REGISTRATION.equals(intent.getAction())) {
                try {
                    // The registration id is routed through the service's own Messenger, so that
                    // IncomingHandler turns it into a MSG_GCM_REGISTRATION_ID request on the main
                    // thread. A RemoteException is dropped.
                    mMessanger.send(Message.obtain(null, MSG_GCM_REGISTRATION_ID, intent.getStringExtra(INTENT_ID)));
                } catch (RemoteException e) {
                }
            } else if (ACTION_GCM_NOTIFICATION.equals(intent.getAction())) {
                net.bravatec.apis.Message message = intent.getParcelableExtra(INTENT_MESSAGE);
                // With no bound client the message is shown as a system notification. Otherwise it
                // is forwarded to the clients as MSG_NOTIFICATION.
                if (mClients.isEmpty()) {
                    AppMakerNotification.showNotification(this, message);
                } else {
                    mResponceSender.sendMessage(Message.obtain(null, MSG_NOTIFICATION, message));
                }
            } else if (LocationReminderAction.getLocationReminderActionString(getApplicationContext()).equals(intent.getAction())) {
                Location location = intent.getParcelableExtra(LocationReminder.INTENT_LOCATION);
                // A location whose dialog was already shown is skipped entirely. Otherwise the
                // same split applies: a notification built from the location name when no client
                // is bound, and MSG_CHECKIN to clients when one is.
                if (!LocationModule.isShowedDialog(location.getId())){
                    if (mClients.isEmpty()) {
                        String format = getResources().getString(R.string.location_notification_message);
                        String message = String.format(format, location.getName());
                        AppMakerNotification.showLocation(this, message);
                    } else {
                        mResponceSender.sendMessage(Message.obtain(null, MSG_CHECKIN, location));
                    }
                }
            }
        }
        // If the process is killed, the system does not recreate the service until another start
        // intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Response cache: each successful GET stores its raw JSON under its URL, and the worker reads
     * it back when a job runs out of retries.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // DEVICE_ID is static, so the Wi-Fi lookup and hash run once per process.
        if (DEVICE_ID == null) {
            DEVICE_ID = getWifiDeviceId();
        }
        AppData.initData(this);

        prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Must exist before the worker thread starts, since every Job calls it.
        mRestClient = new RestClient();
        // Audio goes to the music stream, which matches the audio focus request below.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer
                .setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.i(TAG, "INFO " + what + " " + extra);
                        return false;
                    }
                });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "ERROR " + what + " " + extra);
                // An unknown error with an I/O cause skips to the next track by messaging the
                // service itself. Returning true tells MediaPlayer the error is handled, so
                // onCompletion is not called. Any other error returns false, and MediaPlayer then
                // calls onCompletion. There a still-buffering status leads to
                // MSG_PLAY_AFTER_ERROR.
                if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what && MediaPlayer.MEDIA_ERROR_IO == extra) {
                    try {

                        mMessanger.send(Message
                                .obtain(null, MSG_NEXT,
                                        playerStatus.getTrackId()));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts as soon as preparation finishes, and the status then
                        // decides whether it continues. If MSG_STOP arrived meanwhile, both flags
                        // are false and the player is stopped again. Otherwise the status switches
                        // from buffering to playing, clients are told, and the progress timer
                        // starts.
                        mp.start();
                        if (playerStatus.isPlaying() || playerStatus.isBuffering()) {
                            playerStatus.setBuffering(false);
                            playerStatus.setPlaying(true);
                            mResponceSender.sendMessage(Message
                                    .obtain(null, MSG_MEDIA_STATUS,
                                            playerStatus));
                            startTimer();
                        } else {
                            mediaPlayer.stop();
                        }
                    }
                });
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            // A normal end of a track while playing sends MSG_PLAY with the
                            // current track id, so the same track is prepared and played again.
                            if (playerStatus.isActive() && playerStatus.isPlaying() && !playerStatus.isBuffering()) {
                                mMessanger
                                        .send(Message
                                                .obtain(null, MSG_PLAY,
                                                        playerStatus.getTrackId()));
                            }
                            // Completion while still buffering moves on to the following track
                            // through MSG_PLAY_AFTER_ERROR. This happens after an error that
                            // onError did not handle.
                            if (playerStatus.isActive() && !playerStatus.isPlaying() && playerStatus.isBuffering()) {
                                mMessanger
                                        .send(Message
                                                .obtain(null, MSG_PLAY_AFTER_ERROR,
                                                        playerStatus.getTrackId()));
                            }
                        } catch (RemoteException e) {
                        }
                    }
                });
        mediaPlayer
                .setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });
        // Audio focus is requested once, at creation, with a listener that ignores every focus
        // change. Playback therefore carries on when focus is lost.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager
                .requestAudioFocus(
                        new AudioManager.OnAudioFocusChangeListener() {

                            @Override
                            public void onAudioFocusChange(int focusChange) {
                            }
                        }, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

        // The cast requires the application object to be an AppMakerApp.
        dbHelper = ((AppMakerApp)getApplication()).getDbHelper();
        trainingsManager = new TrainingsManagerImpl(dbHelper);

        // Starts the single worker thread that executes queued jobs; it ends only when it takes a
        // KillJob.
        new Thread(worker).start();
    }

    private String getWifiDeviceId() {
        WifiManager wifiMan = (WifiManager) this.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();


        // A null MAC is passed on as is, and md5 then returns its fixed fallback string.
        String macAddr = wifiInf.getMacAddress();
        macAddr = md5(macAddr);
        return macAddr;
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as lowercase hex. It returns a
     * fixed fallback string when s is null or MD5 is unavailable.
     */
    public String md5(String s) {
        MessageDigest digest;
        if (s != null) {
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++) {
                    // Each byte is masked to 0..255 and appended without zero padding. So 0x0a
                    // adds "a" and 0xff adds "ff", and the result can be shorter than 32
                    // characters.
                    String h = Integer.toHexString(0xFF & messageDigest[i]);
                    hexString.append(h);
                }
                return hexString.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "12345";

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags live in the static playerStatus, which outlives this instance, so the next
        // service instance in the process starts with playback marked as stopped.
        playerStatus.setBuffering(false);
        playerStatus.setPlaying(false);
        this.stopTimer();
        mediaPlayer.stop();
        mediaPlayer.release();
        // The KillJob goes to the back of the queue, so jobs queued before it still run. The
        // worker then shuts down the HTTP client, discards whatever remains and exits.
        mQueue.add(new KillJob());
    }

    /**
     * Every second, after an initial one-second delay, reports playback progress to clients. The
     * task runs on the Timer's own thread and replies through mResponceSender.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                private boolean appClosed = false;

                @Override
                public void run() {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            if (mediaPlayer.getDuration() != 0
                                    && mediaPlayer.getCurrentPosition() != 0) {
                                // appClosed gives a one-tick grace period. The first tick with no
                                // clients sets it, and a second consecutive one calls stopSelf.
                                // Any tick with a client clears it. These checks run only while
                                // the player is playing with a non-zero duration and position.
                                if (appClosed && mClients.size() == 0) {
                                    ServiceLayer.this.stopSelf();
                                } else if (mClients.size() == 0) {
                                    appClosed = true;
                                } else {
                                    appClosed = false;
                                }
                                // Gives the integer percent of the track played. For example,
                                // 45000 ms of 180000 ms gives round(0.25 * 100) = 25.
                                int position = Math.round(((float) mediaPlayer
                                        .getCurrentPosition() / mediaPlayer
                                        .getDuration()) * 100);
                                mResponceSender.sendMessage(Message.obtain(
                                        null, MSG_TRACK_POSITION, position));
                            } else {
                                // While the duration or the position is still 0, clients get 0
                                // instead of a computed value.
                                mResponceSender.sendMessage(Message.obtain(
                                        null, MSG_TRACK_POSITION, 0));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, for example from the player being in the wrong state,
                        // ends only this tick; the timer keeps running.
                        e.printStackTrace();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Cancels and drops the timer so that startTimer can create a fresh one. Called with no timer,
     * it does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the main thread and forwards each message to every client. Message.obtain(msg) makes
     * a copy per client, because a Message handed to one target cannot be sent again. A client
     * whose send fails is logged and stays in the list.
     */
    private Handler mResponceSender = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            for (Messenger messanger : mClients) {
                try {
                    messanger.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * Handles only registration and unregistration. It reads the code from a Request in msg.obj
     * rather than from msg.what, so any message whose obj is not a Request fails the cast.
     */
    private class NewIncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Request request = (Request) msg.obj;
            if (request.getWhat() == MSG_REGISTER_CLIENT) {
                mClients.add(msg.replyTo);
                mResponceSender
                        .sendMessage(Message.obtain(null, MSG_MEDIA_STATUS,
                                playerStatus));
            } else if (request.getWhat() == MSG_UNREGISTER_CLIENT) {
                mClients.remove(msg.replyTo);
            }
        }
    }

    /**
     * Sends the given Message instance unchanged to each client on the caller's thread. It skips
     * the per-client copy that mResponceSender makes.
     */
    public void sendMessage(Message msg) {
        for (Messenger messanger : mClients) {
            try {
                messanger.send(msg);
            } catch (RemoteException e) {
                Log.d(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Main-thread dispatcher for every request code. Data requests only queue a Job and return, so
     * their reply arrives later from the worker. Player requests change playerStatus and the
     * MediaPlayer immediately.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "ServiceLayer receive: " + msg.what);
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // The ArrayList allows duplicates: a Messenger registered twice receives each
                    // reply twice, and one unregister removes only one entry.
                    mClients.add(msg.replyTo);
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    Log.d(TAG, "Register. Clients: " + mClients.size());
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    Log.d(TAG, "Unregister. Clients: " + mClients.size());
                    break;
                case MSG_SETTINGS:
                    // The typical data request. The URL comes from UrlGenerator with the user id
                    // and DEVICE_ID, and the class tells the REST client how to parse the JSON.
                    getData(MSG_SETTINGS, UrlGenerator.getSettings(AppData.USER_ID, DEVICE_ID),
                            Init.class);
                    break;
                case MSG_ALBUMS:
                    getData(MSG_ALBUMS, UrlGenerator.getAlbums(AppData.USER_ID, DEVICE_ID),
                            Albums.class);
                    break;
                case MSG_PHOTOS:
                    getData(MSG_PHOTOS, UrlGenerator.getPhotos(AppData.USER_ID, DEVICE_ID,
                            (String) msg.obj), Photos.class);
                    break;
                case MSG_VIDEOS:
                    getData(MSG_VIDEOS, UrlGenerator.getVideos(AppData.USER_ID, DEVICE_ID),
                            Videos.class);
                    break;
                case MSG_NEWS:
                    getData(MSG_NEWS, UrlGenerator.getNews(AppData.USER_ID, DEVICE_ID),
                            NewsData.class);
                    break;
                case MSG_LINKS:
                    getData(MSG_LINKS, UrlGenerator.getLinks(AppData.USER_ID, DEVICE_ID),
                            Links.class);
                    break;
                case MSG_STORE:
                    // The store is parsed into the same Links type as MSG_LINKS but answered under
                    // MSG_STORE.
                    getData(MSG_STORE, UrlGenerator.getStore(AppData.USER_ID, DEVICE_ID),
                            Links.class);
                    break;
                case MSG_SHOWS:
                    getData(MSG_SHOWS, UrlGenerator.getShows(AppData.USER_ID, DEVICE_ID),
                            Shows.class);
                    break;
                case MSG_LOCATION:
                    getData(MSG_LOCATION, UrlGenerator.getLocation((String) msg.obj, AppData.USER_ID, DEVICE_ID),
                            Locations.class);
                    break;
                case MSG_TRACKS:
                    getData(MSG_TRACKS, UrlGenerator.getTracks(AppData.USER_ID, DEVICE_ID),
                            Tracks.class);
                    break;
                case MSG_PLAY:
                    // An id not in the list resolves to position 0, so the first track plays; with
                    // an empty list, tracks.get throws. The status is set to buffering before
                    // prepareAsync so that onPrepared knows playback is still wanted.
                    String playId = (String) msg.obj;
                    position = getTrackPosition(playId);
                    Log.i(TAG, "PLAY: " + position);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    playerStatus.setPlaying(false);
                    playerStatus.setBuffering(true);
                    playerStatus.setActive(true);
                    playTrack(tracks.get(position).getTrackPath());
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    break;
                case MSG_STOP:
                    // While buffering, the player is stopped and the buffering flag is cleared.
                    // Once playing, it is only paused, which lets MSG_PLAYER_RESUME continue from
                    // the same point. The active flag is left as it was.
                    stopTimer();
                    playerStatus.setPlaying(false);
                    if (playerStatus.isBuffering()) {
                        playerStatus.setBuffering(false);
                        mediaPlayer.stop();
                    } else {
                        mediaPlayer.pause();
                    }
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    break;
                case MSG_NEXT:
                    stopTimer();
                    // Wraps to the start: with 3 tracks, position 2 becomes 3 and then 0.
                    position++;
                    if (position == tracks.size()) {
                        position = 0;
                    }
                    Log.i(TAG, "NEXT: " + position);
                    playerStatus.setBuffering(true);
                    playerStatus.setPlaying(false);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    playTrack(tracks.get(position).getTrackPath());
                    break;
                case MSG_PREVIOUS:
                    stopTimer();
                    position--;
                    // Wraps to the end: with 3 tracks, position 0 becomes -1 and then 2.
                    if (position < 0) {
                        position = tracks.size() - 1;
                    }
                    Log.i(TAG, "PREVIOUS: " + position);
                    playerStatus.setBuffering(true);
                    playerStatus.setPlaying(false);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    playTrack(tracks.get(position).getTrackPath());
                    break;
                case MSG_FB_VIDEO:
                    getData(MSG_FB_VIDEO, UrlGenerator.getFbVideo((String) msg.obj),
                            FbVideos.class);
                    break;
                case MSG_FB_LIKE_INTERNAL:
                    LikeParam params = (LikeParam) msg.obj;
                    // Only POST and GET are handled; any other method queues nothing and sends no
                    // reply. The POST carries no body.
                    if (params.getMethod() == HttpMethod.POST) {
                        postLike(params.getTypeId(),
                                params.getType(),
                                UrlGenerator.getLike(AppData.USER_ID, DEVICE_ID, params.getType(),
                                        params.getTypeId()), null, Like.class);
                    } else if (params.getMethod() == HttpMethod.GET) {
                        getLike(params.getTypeId(),
                                params.getType(),
                                UrlGenerator.getLikes(AppData.USER_ID, DEVICE_ID, params.getType(),
                                        params.getTypeId()),
                                Like.class);
                    }
                    break;
                case MSG_FB_LIKE_COUNT:
                    getData(MSG_FB_LIKE_COUNT, UrlGenerator.getFbLikeCount((String) msg.obj),
                            LikeCount.class);
                    break;
                case MSG_FB_COMMENTS:
                    getData(MSG_FB_COMMENTS, UrlGenerator.getFbComments((String) msg.obj),
                            Comments.class);
                    break;
                case MSG_COMMENTS:
                    CommentParam param = (CommentParam) msg.obj;
                    getData(MSG_COMMENTS,
                            UrlGenerator.getComments(AppData.USER_ID, DEVICE_ID, param.getType(),
                                    param.getTypeId()),
                            Comments.class);
                    break;
                case MSG_COMMENT:
                    CommentParam commentParam = (CommentParam) msg.obj;
                    StringEntity entity;
                    try {
                        // The form body is "body=" plus the UTF-8 URL-encoded message, so "hi
                        // there" becomes body=hi+there. String.valueOf turns a null message into
                        // the text "null".
                        entity = new StringEntity("body="
                                + URLEncoder.encode(String.valueOf(commentParam.getMessage()), HTTP.UTF_8), HTTP.UTF_8);
                        entity.setContentType("application/x-www-form-urlencoded");
                        // The reply is parsed as a Like and arrives under MSG_COMMENT.
                        postData(MSG_COMMENT,
                                UrlGenerator.getComment(AppData.USER_ID, DEVICE_ID,
                                        commentParam.getType(),
                                        commentParam.getTypeId()),
                                entity, Like.class);
                    } catch (UnsupportedEncodingException e) {
                        // Java always supports UTF-8, but the checked exception still gets an
                        // answer: MSG_ERROR with HTTP 409 and what set to MSG_COMMENT.
                        AppMakerError error = new AppMakerError();
                        error.setWhat(MSG_COMMENT);
                        error.setHttpCode(HttpStatus.SC_CONFLICT);
                        mResponceSender.sendMessage(Message.obtain(
                                null, MSG_ERROR,
                                error));
                    }
                    break;
                case MSG_FAVORITES:
                    StringEntity favoritesEntity;
                    try {
                        // Unlike the comment body, this JSON is not URL-encoded, and the entity
                        // uses StringEntity's default charset.
                        favoritesEntity = getFavoritesEntity();
                        favoritesEntity.setContentType("application/x-www-form-urlencoded");

                        postData(MSG_FAVORITES, UrlGenerator.getFavorites(AppData.USER_ID, DEVICE_ID), favoritesEntity,
                                Favorites.class);
                    } catch (UnsupportedEncodingException e) {
                        AppMakerError error = new AppMakerError();
                        error.setWhat(MSG_FAVORITES);
                        error.setHttpCode(HttpStatus.SC_CONFLICT);
                        mResponceSender.sendMessage(Message.obtain(
                                null, MSG_ERROR,
                                error));
                    }
                    break;
                case MSG_COUPONS:
                    getData(MSG_COUPONS, UrlGenerator.getCoupons(AppData.USER_ID, DEVICE_ID),
                            Coupons.class);
                    break;
                case MSG_SOCIAL_REGISTER:
                    // obj must be an FbUser, whose fields go into the login URL. The reply is
                    // parsed into a plain Object.
                    FbUser fbUser = (FbUser) msg.obj;
                    Log.i(TAG, "Send social register");
                    getData(MSG_SOCIAL_REGISTER,
                            UrlGenerator.getSocialLogin(AppData.USER_ID, DEVICE_ID, fbUser),
                            Object.class);
                    break;
                case MSG_COUPON_REDEEM:
                    Coupon coupon = (Coupon) msg.obj;
                    // The coupon's id and number travel in the URL; the POST has no body.
                    postData(MSG_COUPON_REDEEM, UrlGenerator.getCouponRedeem(AppData.USER_ID, DEVICE_ID,
                            coupon.getId(),
                            coupon.getNumber()
                    ), null, Object.class);
                    break;
                case MSG_HOMESCREENS:
                    getData(MSG_HOMESCREENS, UrlGenerator.getHomescreens(AppData.USER_ID, DEVICE_ID),
                            Homescreens.class);
                    break;
                case MSG_GCM_REGISTRATION_ID:
                    // Reached both from clients and from onStartCommand, which forwards the id
                    // taken from the registration intent.
                    String registrationId = (String) msg.obj;
                    getData(MSG_GCM_REGISTRATION_ID,
                            UrlGenerator.getGCMRegistration(AppData.USER_ID, DEVICE_ID, registrationId),
                            Object.class);
                    break;
                case MSG_SELECT_HASHTAG:
                    getData(MSG_SELECT_HASHTAG,
                            UrlGenerator.getUserFromHashTag((String) msg.obj),
                            User.class);
                    break;
                case MSG_FANWALL:
                    getData(MSG_FANWALL,
                            UrlGenerator.getFanWall(AppData.USER_ID, DEVICE_ID),
                            Comments.class);
                    break;
                case MSG_FANWALL_ADD:
                    String fanwallBody = (String) msg.obj;
                    StringEntity fanWallEntity;
                    try {
                        // Uses the same encoding as MSG_COMMENT. If encoding fails nothing is
                        // queued, so the client gets neither a reply nor an error.
                        fanWallEntity = new StringEntity("body=" + URLEncoder.encode(String.valueOf(fanwallBody), HTTP.UTF_8),
                                HTTP.UTF_8);
                        fanWallEntity.setContentType("application/x-www-form-urlencoded");
                        postData(MSG_FANWALL_ADD, UrlGenerator.getFanWallAdd(AppData.USER_ID, DEVICE_ID),
                                fanWallEntity, Object.class);
                    } catch (UnsupportedEncodingException e) {
                    }

                    break;
                case MSG_MENU:
                    getData(MSG_MENU, UrlGenerator.getMenu(AppData.USER_ID, DEVICE_ID),
                            Menus.class);
                    break;
                case MSG_LOCATIONS:
                    getData(MSG_LOCATIONS, UrlGenerator.getLocations(AppData.USER_ID, DEVICE_ID),
                            Locations.class);
                    break;
                case MSG_COURSES:
                    getData(MSG_COURSES, UrlGenerator.getCourses(AppData.USER_ID, DEVICE_ID),
                            Courses.class);
                    break;
                case MSG_FRANCHISEES:
                    // Franchisees reuse the Locations type, but getData registers locations only
                    // for MSG_LOCATIONS, not for this code.
                    getData(MSG_FRANCHISEES, UrlGenerator.getFranchisees(AppData.USER_ID, DEVICE_ID),
                            Locations.class);
                    break;
                case MSG_COLLECTIONS:
                    getData(MSG_COLLECTIONS, UrlGenerator.getCollections(AppData.USER_ID, DEVICE_ID),
                            Collections.class);
                    break;
                case MSG_TOP_USERS:
                    getData(MSG_TOP_USERS, UrlGenerator.getTopUsers(AppData.USER_ID, DEVICE_ID),
                            Profiles.class);
                    break;
                case MSG_PLAYER_SEEK:
                    // Seeks to the given fraction of the track. For example, with a 200000 ms
                    // duration, 0.25 seeks to 50000 ms.
                    float progress = (Float) msg.obj;
                    mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * progress));
                    break;
                case MSG_PLAYER_RESUME:
                    String trackId = (String) msg.obj;
                    // Resumes the paused player at the given track without preparing again. If
                    // start is not allowed in the player's current state, MediaPlayer throws
                    // IllegalStateException. The request then becomes MSG_PLAY for the same id,
                    // which prepares the track from the beginning.
                    position = getTrackPosition(trackId);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    try {
                        mediaPlayer.start();
                        playerStatus.setPlaying(true);
                        playerStatus.setBuffering(false);
                        playerStatus.setActive(true);
                        startTimer();
                        mResponceSender.sendMessage(Message.obtain(null,
                                MSG_MEDIA_STATUS, playerStatus)
                        );
                    } catch (IllegalStateException e) {
                        try {
                            mMessanger.send(Message.obtain(null, MSG_PLAY, trackId));
                        } catch (RemoteException re) {
                        }
                    }
                    break;
                case MSG_TRAINING_PLAN:
                    // The plan URL is built with the id of the first stored member. The id is null
                    // when no member is stored or the query fails.
                    String memberId = null;
                    try {
                        List<Member> members = ((AppMakerApp) getApplication()).
                                getDbHelper().getMemberDao().queryForAll();
                        if (members != null && members.size() > 0) {
                            memberId = members.get(0).getMemberId();
                        }
                    } catch (SQLException ex) {
                    }
                    getData(MSG_TRAINING_PLAN, UrlGenerator.getTrainingPlan(AppData.USER_ID, DEVICE_ID,
                                    memberId),
                            Plans.class);
                    break;
                case MSG_EXERCISES:
                    getData(MSG_EXERCISES, UrlGenerator.getExercises(AppData.USER_ID, DEVICE_ID),
                            ExerciseCategories.class);
                    break;
                case MSG_MEMBER:
                    // Member, community and account requests each carry their own BaseRequest,
                    // which supplies the URL, body, method and response type.
                    sendRequest(MSG_MEMBER, (BaseRequest) msg.obj);
                    break;
                case MSG_AUTOPLAY:
                    // Picks the first track whose autoplay flag is "1", ignoring case. If no track
                    // has it, position keeps its previous value, which starts at 0.
                    for (Track current : tracks) {
                        if ("1".equalsIgnoreCase(current.getAutoplay())) {
                            position = getTrackPosition(current.getId());
                            break;
                        }
                    }
                    Log.i(TAG, "AUTO: " + position);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    playerStatus.setPlaying(false);
                    playerStatus.setBuffering(true);
                    playerStatus.setActive(true);
                    playTrack(tracks.get(position).getTrackPath());
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    break;
                case MSG_PLAY_AFTER_ERROR:
                    String playAfterError = (String) msg.obj;
                    // Plays the track after the given one, wrapping to 0 past the end. With 4
                    // tracks and the failing track at index 3, index 0 plays. An unknown id counts
                    // as index 0, so index 1 plays.
                    position = getTrackPosition(playAfterError);
                    position++;
                    if (position == tracks.size()) {
                        position = 0;
                    }
                    Log.i(TAG, "PLAY AFTER ERROR: " + position);
                    playerStatus.setTrackId(tracks.get(position).getId());
                    playerStatus.setTrackName(tracks.get(position).getTitle());
                    playerStatus.setType(tracks.get(position).getType());
                    playerStatus.setPlaying(false);
                    playerStatus.setBuffering(true);
                    playerStatus.setActive(true);
                    playTrack(tracks.get(position).getTrackPath());
                    mResponceSender.sendMessage(Message.obtain(null,
                            MSG_MEDIA_STATUS, playerStatus));
                    break;
                case MSG_FB_COMMENT_COUNT:
                    getData(MSG_FB_COMMENT_COUNT, UrlGenerator.getFbCommentCount((String) msg.obj),
                            CommentCount.class);
                    break;
                case MSG_FB_COMMENT_INTERNAL:
                    CommentParam comment_params = (CommentParam) msg.obj;
                    // As with likes, only POST and GET are handled and the POST has no body. Both
                    // replies arrive under MSG_FB_COMMENT_INTERNAL.
                    if (comment_params.getMethod() == HttpMethod.POST) {
                        postComments(comment_params.getTypeId(),
                                UrlGenerator.getComment(AppData.USER_ID, DEVICE_ID, comment_params.getType(), comment_params.getTypeId()),
                                null,
                                Comments.class);
                    } else if (comment_params.getMethod() == HttpMethod.GET) {
                        getComments(comment_params.getTypeId(),
                                UrlGenerator.getComments(AppData.USER_ID, DEVICE_ID, comment_params.getType(), comment_params.getTypeId()),
                                Comments.class);
                    }
                    break;
                case MSG_COMMUNITY:
                    sendRequest(MSG_COMMUNITY, (BaseRequest) msg.obj);
                    break;
                case MSG_ACCOUNT_UPDATE_PROFILE:
                    sendRequest(MSG_ACCOUNT_UPDATE_PROFILE, (BaseRequest) msg.obj);
                    break;
                case MSG_ACCOUNT_DELETE_PROFILE:
                    sendRequest(MSG_ACCOUNT_DELETE_PROFILE, (BaseRequest) msg.obj);
                    break;
                case MSG_GCM_DATA:
                    net.bravatec.apis.Message notificationMessage = (net.bravatec.apis.Message) msg.obj;
                    // The response class depends on the notification's object type, mapped through
                    // Tab.TabType and ShowDetailScreenHelper. getData then re-parses the "object"
                    // field of the reply with that class.
                    getData(MSG_GCM_DATA, UrlGenerator.getNotificationData(notificationMessage, DEVICE_ID, AppData.USER_ID),
                            ShowDetailScreenHelper.getObjectClass(Tab.TabType.parseName(notificationMessage.getObjectType())));
                    break;
                default:
                    // Unknown codes are echoed to all clients as an empty message with the same
                    // what.
                    mResponceSender.sendEmptyMessage(msg.what);
                    break;
            }
        }

        /**
         * Builds "favorites=" followed by the Gson JSON array of the locally stored favorites, so
         * an empty list gives favorites=[].
         */
        private StringEntity getFavoritesEntity()
                throws UnsupportedEncodingException {
            StringBuilder entityString = new StringBuilder();
            entityString.append("favorites=");
            AppMakerDB db = new AppMakerDB(ServiceLayer.this);
            List<FavoriteParam> list = db.getFavorites();
            Gson gson = new Gson();
            entityString.append(gson.toJson(list));
            Log.d(TAG, "Entity: " + entityString.toString());
            return new StringEntity(entityString.toString());
        }

        /**
         * A linear search by id, ignoring case. It returns the first match, or 0 when no track
         * matches or the list is empty. A null playId throws as soon as the list has a track.
         */
        private int getTrackPosition(String playId) {
            int position = 0;
            for (int i = 0; i < tracks.size(); i++) {
                if (playId.equalsIgnoreCase(tracks.get(i).getId())) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * reset returns the player to the idle state that setDataSource requires, whatever state
         * it was in. prepareAsync returns at once, and the outcome arrives later in onPrepared or
         * onError. Only an IOException is reported to clients, as MSG_CONNECTION_ERROR.
         */
        private void playTrack(String url) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(getApplicationContext(),
                        Uri.parse(url));
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.i(TAG,e.getLocalizedMessage());
                mResponceSender.sendMessage(Message.obtain(null,
                        MSG_CONNECTION_ERROR));
            }
        }
    }

    /*
     * Network workers (internal classes)
     */
    private void getLike(final String id, final String type, final String url, final Class<? extends Object> responseObjectType) {
        // Queues a GET for the likes of one item. The reply goes out under MSG_FB_LIKE_INTERNAL,
        // and the Like is tagged with the item's id and type so a client can tell which item it
        // belongs to.
        Log.d(TAG, "Like url: " + url);

        // process reads what from the job's field. That field is set below, before the job is
        // queued, so it is in place when the worker runs the job.
        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                RestResponse response = mRestClient.getData(url, responseObjectType);

                if (response.getStatus().isCompleteOK()) {
                    Like like = (Like) response.getContent();
                    like.setId(id);
                    like.setType(type);

                    // The raw JSON is cached under the URL for the worker's fallback after failed
                    // retries.
                    editor.putString(url, response.getJson())
                            .commit();

                    mResponceSender.sendMessage(Message.obtain(null, what,
                            like));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "GET error: " + error.getDescription());
                }
            }

            // The cache fallback parses the stored JSON and tags it the same way as a live reply.
            void process(String content) {
                Gson gson = new Gson();
                Like like = (Like) gson.fromJson(content, responseObjectType);
                like.setId(id);
                like.setType(type);

                mResponceSender.sendMessage(Message.obtain(null, what, like));
            }
        };
        job.what = MSG_FB_LIKE_INTERNAL;
        job.url = url;
        job.method = HttpMethod.GET;
        mQueue.add(job);
    }

    /**
     * Follows the same pattern as getLike for a list of comments, answered under
     * MSG_FB_COMMENT_INTERNAL. The Comments object is sent without tagging.
     */
    private void getComments(final String id, final String url, final Class<? extends Object> responseObjectType) {
        Log.d(TAG, "Comment url: " + url);

        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                RestResponse response = mRestClient.getData(url, responseObjectType);

                if (response.getStatus().isCompleteOK()) {
                    Comments comments = (Comments) response.getContent();

                    editor.putString(url, response.getJson())
                            .commit();

                    mResponceSender.sendMessage(Message.obtain(null, what,
                            comments));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "GET error: " + error.getDescription());
                }
            }

            void process(String content) {
                Gson gson = new Gson();
                Comments comments = (Comments) gson.fromJson(content, responseObjectType);
                mResponceSender.sendMessage(Message.obtain(null, what, comments));
            }
        };
        job.what = MSG_FB_COMMENT_INTERNAL;
        job.url = url;
        job.method = HttpMethod.GET;
        mQueue.add(job);
    }

    /**
     * Queues a GET whose reply is sent under the caller's code. Before replying, some codes have
     * side effects keyed on what. The playlist is replaced, coupons are stored, homescreen data is
     * parsed per screen, locations are registered, training data is saved, or a notification
     * object is re-parsed.
     */
    private void getData(final int what, final String url, final Class<? extends Object> responseObjectType) {
        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                // Blocks the worker thread; exceptions thrown here go to the worker's retry logic.
                RestResponse response = mRestClient.getData(url, responseObjectType);
                if (response.getStatus().isCompleteOK()) {
                    if (this.what == MSG_TRACKS) {
                        final Tracks data = (Tracks) response.getContent();
                        if (data != null) {
                            // the player reads the list on the main thread: refill it there
                            mResponceSender.post(new Runnable() {
                                @Override
                                public void run() {
                                    tracks.clear();
                                    tracks.addAll(data.getTracks());
                                }
                            });
                            // active ends true if any track has autoplay "1", because once it is
                            // set the || keeps it set. Autoplay values 0, 1, 0 give true; all
                            // zeros or an empty list give false.
                            boolean active = false;
                            for (Track track : data.getTracks()) {
                                if (active || "1".equals(track.getAutoplay())) {
                                    active = true;
                                }
                            }
                            playerStatus.setActive(active);
                            // The list refill was posted to this same Handler first. So by the
                            // time clients receive this status, the main thread has already
                            // replaced the playlist.
                            mResponceSender.sendMessage(Message.obtain(null,
                                    MSG_MEDIA_STATUS, playerStatus));
                        }
                    } else if (this.what == MSG_COUPONS) {
                        AppMakerDB db = new AppMakerDB(
                                ServiceLayer.this);
                        // The database is opened only around the update. A null response or null
                        // data array skips the update but still closes it.
                        db.open();
                        Coupons coupons = (Coupons) response.getContent();
                        if (coupons != null && coupons.getData() != null) {
                            db.updateCoupons(Arrays.asList(coupons.getData()));
                        }
                        db.close();
                    } else if (this.what == MSG_HOMESCREENS) {
                        if (response.getContent() != null) {
                            Homescreens homescreens = (Homescreens) response.getContent();
                            if (homescreens != null) {
                                try {
                                    // Each screen's data is parsed from the raw JSON into a class
                                    // chosen by the screen's type. The i-th entry of
                                    // getSortedHomescreens is paired with the i-th element of the
                                    // raw "homescreens" array. This relies on both lists having
                                    // the same order.
                                    JSONObject jsonObject = new JSONObject(response.getJson());
                                    List<Homescreen> screens = homescreens.getSortedHomescreens();
                                    for (int i = 0; i < screens.size(); i++) {
                                        Tab.TabType tabType = Tab.TabType.parseName(screens.get(i).getType());
                                        if (!jsonObject.getJSONArray("homescreens").getJSONObject(i).isNull("data")) {
                                            JSONObject jsonData = jsonObject.getJSONArray("homescreens").getJSONObject(i).getJSONObject("data");
                                            Object data = parseHomescreenData(tabType, i, jsonData);
                                            if (data == null) {
                                                Log.d(TAG, "Data is null\nType: " + tabType.name() + "\nJson: " + jsonData.toString());
                                            }
                                            // A type that parseHomescreenData does not map yields
                                            // null, which is logged and stored as the screen's
                                            // data. A JSONException stops the loop and leaves
                                            // later screens without data, but the reply is still
                                            // sent.
                                            screens.get(i).setData((Parcelable) data);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                    } else if (this.what == MSG_LOCATIONS) {
                        Locations data = (Locations) response.getContent();
                        if (data != null) {
                            // Hands the fetched locations to LocationModule with this service as
                            // the context.
                            LocationModule.registerLocations(ServiceLayer.this, data.getLocations());
                        }
                    } else if (this.what == MSG_TRAINING_PLAN) {
                        Plans data = (Plans) response.getContent();
                        // Plans and exercises are saved through trainingsManager on the worker
                        // thread before the reply is sent.
                        trainingsManager.saveTrainingPlans(data);
                    } else if (this.what == MSG_EXERCISES) {
                        ExerciseCategories data = (ExerciseCategories) response.getContent();
                        trainingsManager.saveExercises(data);
                    } else if (this.what == MSG_GCM_DATA) {
                        try {
                            // The payload is JSON text under "object". It is parsed again with the
                            // class chosen in IncomingHandler and replaces the response content.
                            // Bad inner JSON only logs and marks the status APP_BAD_JSON_FORMAT,
                            // and the reply below still goes out.
                            JSONObject parent = new JSONObject(response.getJson());
                            String content = parent.getString("object");
                            Gson gson = new Gson();
                            Object object = gson.fromJson(content, responseObjectType);
                            response.setContent(object);
                        } catch (JsonSyntaxException ex) {
                            Log.e(TAG, ex.getLocalizedMessage());
                            response.getStatus().setAppStatus(Status.APP_BAD_JSON_FORMAT);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                    // Every successful GET is cached under its URL, whatever its code and even if
                    // processing above failed.
                    editor.putString(url, response.getJson())
                            .commit();

                    mResponceSender.sendMessage(Message.obtain(null, what,
                            response.getContent()));
                } else {
                    // The failure reply is an AppMakerError carrying the original code, HTTP
                    // status, raw JSON and status message, sent as MSG_ERROR.
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "GET error: " + error.getDescription());
                }
            }

            // The cache fallback repeats the special handling only for tracks, homescreens and GCM
            // data. Coupons, locations and training data are sent on without being stored or
            // registered again.
            void process(String content) {
                Gson gson = new Gson();
                Object data = gson.fromJson(content, responseObjectType);
                if (this.what == MSG_TRACKS) {
                    final Tracks tracks = (Tracks) data;
                    if (tracks != null) {
                        mResponceSender.post(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same main-thread refill as on the live path. The
                                // local variable tracks shadows the static field, which is why the
                                // field is named as ServiceLayer.tracks.
                                ServiceLayer.tracks.clear();
                                ServiceLayer.tracks.addAll(tracks.getTracks());
                            }
                        });
                        boolean active = false;
                        for (Track track : tracks.getTracks()) {
                            if (active || "1".equals(track.getAutoplay())) {
                                active = true;
                            }
                        }
                        playerStatus.setActive(active);
                        mResponceSender.sendMessage(Message.obtain(null,
                                MSG_MEDIA_STATUS, playerStatus));
                    }
                } else if (this.what == MSG_HOMESCREENS) {
                    if (data != null) {
                        Homescreens homescreens = (Homescreens) data;
                        if (homescreens != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                List<Homescreen> screens = homescreens.getSortedHomescreens();
                                for (int i = 0; i < screens.size(); i++) {
                                    Tab.TabType tabType = Tab.TabType.parseName(screens.get(i).getType());
                                    if (!jsonObject.getJSONArray("homescreens").getJSONObject(i).isNull("data")) {
                                        JSONObject jsonData = jsonObject.getJSONArray("homescreens").getJSONObject(i).getJSONObject("data");
                                        Object object = parseHomescreenData(tabType, i, jsonData);
                                        if (object == null) {
                                            Log.d(TAG, "Data is null\nType: " + tabType.name() + "\nJson: " + jsonData.toString());
                                        }
                                        screens.get(i).setData((Parcelable) object);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getLocalizedMessage());
                            }
                        }
                    }
                } else if (this.what == MSG_GCM_DATA) {
                    try {
                        // On a JSONException, data keeps the outer parse, so the reply carries the
                        // whole cached object.
                        data = gson.fromJson(new JSONObject(content).getString("object"), responseObjectType);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }

                mResponceSender.sendMessage(Message.obtain(null, this.what, data));
            }
        };
        job.what = what;
        job.url = url;
        job.method = HttpMethod.GET;
        mQueue.add(job);
    }

    private void getMock(final int what, final String url, final String mockData, final Class<? extends Object> responseObjectType) {
    }

    /**
     * Maps a tab type to the model class for its data and parses the JSON with Gson. Types other
     * than the six listed return null.
     */
    private Object parseHomescreenData(Tab.TabType type, int index, JSONObject jsonData) {
        Gson gson = new Gson();
        Object data = null;
        switch (type) {
            case NEWS:
                data = gson.fromJson(jsonData.toString(), News.class);
                break;
            case SHOW:
                data = gson.fromJson(jsonData.toString(), Show.class);
                break;
            case TRACK:
                data = gson.fromJson(jsonData.toString(), Track.class);
                break;
            case LINK:
                data = gson.fromJson(jsonData.toString(), Link.class);
                break;
            case VIDEO:
                data = gson.fromJson(jsonData.toString(), Video.class);
                break;
            case IMAGE:
                data = gson.fromJson(jsonData.toString(), Photo.class);
                break;
        }
        return data;
    }

    /**
     * Queues a POST with the given entity that likes one item. The reply goes out under
     * MSG_FB_LIKE_INTERNAL, tagged with id and type as in getLike. Nothing is written to the
     * response cache.
     */
    private void postLike(
            final String id,
            final String type,
            final String url,
            final HttpEntity entity,
            final Class<? extends Object> responseObjectType) {

        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                RestResponse response = mRestClient.postData(url, entity, responseObjectType);

                if (response.getStatus().isCompleteOK()) {
                    Like like = (Like) response.getContent();
                    like.setId(id);
                    like.setType(type);

                    mResponceSender.sendMessage(Message.obtain(null, what,
                            like));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "POST error: " + error.getDescription());
                }
            }
        };
        job.what = MSG_FB_LIKE_INTERNAL;
        job.url = url;
        job.method = HttpMethod.POST;
        mQueue.add(job);
    }

    /**
     * Queues a POST for comments under MSG_FB_COMMENT_INTERNAL and replies with the parsed
     * Comments. Like postLike, it writes nothing to the response cache.
     */
    private void postComments(final String id, final String url,
                              final HttpEntity entity,
                              final Class<? extends Object> responseObjectType) {

        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                RestResponse response = mRestClient.postData(url, entity, responseObjectType);

                if (response.getStatus().isCompleteOK()) {
                    Comments comments = (Comments) response.getContent();

                    mResponceSender.sendMessage(Message.obtain(null, what,
                            comments));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "POST error: " + error.getDescription());
                }
            }
        };
        job.what = MSG_FB_COMMENT_INTERNAL;
        job.url = url;
        job.method = HttpMethod.POST;
        mQueue.add(job);
    }

    /**
     * Queues a request described entirely by a BaseRequest. The URL and method are read when the
     * job is queued, using the current USER_ID and DEVICE_ID. The body is built when the worker
     * runs the job, and the call goes through postData. On success the request receives the
     * response, processes it with this service as context, and is itself sent as the reply.
     */
    private void sendRequest(final int what, final BaseRequest request) {
        Job job = new Job() {
            @Override
            void process() throws ClientProtocolException, IOException, TimeoutException, UnsupportedEncodingException {
                HttpEntity entity =  request.getPostBody();
                RestResponse response = mRestClient.postData(url, entity, request.getResponceType());
                if (response.getStatus().isCompleteOK()) {
                    request.setResponce((Parcelable) response.getContent());
                    request.processResponce(ServiceLayer.this);
                    mResponceSender.sendMessage(Message.obtain(null, this.what, request));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(this.what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "POST error: " + error.getDescription());
                }
            }
        };
        job.what = what;
        job.url = request.getRequestUrl(AppData.USER_ID, DEVICE_ID);
        job.method = request.getRequestMethod();
        mQueue.add(job);
    }

    /**
     * A generic POST whose reply is sent under the caller's code. A Favorites reply is filled in
     * again from the raw JSON by parseJson; if that throws, the partly filled object is still
     * sent.
     */
    private void postData(
            final int what,
            final String url,
            final HttpEntity entity,
            final Class<? extends Object> responseObjectType) {
        Job job = new Job() {
            void process() throws ClientProtocolException, IOException,
                    TimeoutException {
                RestResponse response = mRestClient.postData(this.url, entity, responseObjectType);
                if (response.getStatus().isCompleteOK()) {
                    if (response.getContent() instanceof Favorites) {
                        try {
                            Favorites fav = (Favorites) response.getContent();
                            fav.parseJson(response.getJson());
                            response.setContent(fav);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getLocalizedMessage());
                        }
                    }
                    mResponceSender.sendMessage(Message.obtain(null, what,
                            response.getContent()));
                } else {
                    AppMakerError error = new AppMakerError();
                    error.setWhat(what);
                    error.setHttpCode(response.getStatus().getHttpStatus());
                    error.setJson(response.getJson());
                    error.setDescription(response.getStatus().getMessage());
                    mResponceSender.sendMessage(Message.obtain(null, MSG_ERROR, error));
                    Log.d(TAG, "POST error: " + error.getDescription());
                }
            }
        };
        job.what = what;
        job.url = url;
        job.method = HttpMethod.POST;
        mQueue.add(job);
    }

    /**
     * A unit of work for the worker thread. what, url and method are set by the code that creates
     * the job, before it is queued. url doubles as the cache key: when retries run out, the worker
     * passes the cached string to process(String).
     */
    class Job {

        int what;
        String url;
        HttpMethod method;

        // override to stop thread - can use 'what' here
        boolean stopThread() {
            return false;
        }

        // override to process worker job
        void process() throws ClientProtocolException, IOException,
                TimeoutException {

        }

        // override to process to use cached job
        void process(String content) {

        }
    }

    /**
     * Queued by onDestroy. stopThread shuts down the REST client on the worker thread and returns
     * true, which makes the worker clear the queue and exit.
     */
    class KillJob extends Job {

        boolean stopThread() {
            if (mRestClient != null) {
                mRestClient.shutdownHTTPClient();
            }
            return true;
        }
    }

    /**
     * The single consumer of mQueue. take blocks until a job arrives, and jobs run one at a time
     * in queue order, so a slow request delays every later one.
     */
    Runnable worker = new Runnable() {

        private final int MAX_RETRIES = 2;
        // The retry counter is shared by all jobs rather than kept per job, and any successful job
        // resets it to 0.
        private int retryCounter = 0;

        public void run() {

            for (; ; ) {
                try {
                    Job job = mQueue.take();
                    if (job.stopThread()) {
                        mQueue.clear();
                        return;

                    } else {
                        try {
                            // Success resets the counter. Reply and error messages are sent by
                            // process itself, not by the worker.
                            job.process();

                            retryCounter = 0;
                        } catch (TimeoutException e) {
                            Log.e(TAG, e + "; " + e.getMessage() + "; "
                                    + e.getCause());
                            // A timeout re-queues the job at the back, without limit and without
                            // touching the counter.
                            retry(job);
                        } catch (ClientProtocolException e) {
                            // A protocol error drops the job with only a log line; clients receive
                            // no reply.
                            Log.e(TAG,
                                    "Protocol exception: " + e.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException: " + e.getMessage());
                            // On IOException the worker waits 3 seconds and re-queues, at most
                            // twice in a row. Starting from 0, the first failure sets the counter
                            // to 1 and the second to 2. The third finds 2 not below 2, resets it
                            // to 0 and uses the fallback, so a job gets three tries.
                            if (retryCounter < MAX_RETRIES) {
                                synchronized (this) {
                                    // Waits on this Runnable's monitor as a 3-second pause. An
                                    // interrupt goes to the outer catch and skips the retry.
                                    wait(3 * 1000);
                                }
                                retry(job);
                                retryCounter++;
                            } else {
                                // out of retries: fall back to the cached response, if any
                                retryCounter = 0;
                                // A cached response under the job's URL is replayed through
                                // process(String). Jobs that do not override it, such as the POST
                                // jobs, send nothing on this path. Without a cache entry, clients
                                // get MSG_ERROR with HTTP 404 and the job's code.
                                if (prefs.contains(job.url)) {
                                    job.process(prefs.getString(job.url, ""));
                                } else {
                                    AppMakerError error = new AppMakerError();
                                    error.setWhat(job.what);
                                    error.setHttpCode(HttpStatus.SC_NOT_FOUND);
                                    mResponceSender.sendMessage(Message
                                            .obtain(null, MSG_ERROR, error));
                                }
                            }
                            continue;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop continues; only a KillJob ends the
                    // thread.
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        }

        private void retry(Job job) {
            // Re-queued jobs go to the back, behind any jobs queued in the meantime.
            mQueue.add(job);
        }
    };
}
