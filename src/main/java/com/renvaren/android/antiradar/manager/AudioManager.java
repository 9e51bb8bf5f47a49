/*
 * Queues voice and beep clip asset paths and plays them one at a time through one shared
 * MediaPlayer. The signal methods append paths to a synchronized list, using the voice author from
 * preferences as the folder. runPlayTimer starts a timer that calls playAudio every 100 ms, and
 * playAudio starts the head of the queue only when the player is idle. listenCallState feeds phone
 * call state into duringCall and blockVolume, which playAudio reads to pick a volume or mute.
 * Queued clips play only after runPlayTimer has been called.
 */
package com.renvaren.android.antiradar.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.renvaren.android.antiradar.models.Danger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioManager {

    /**
     * One player is reused for every clip, and play resets it before each new source, so only one
     * clip sounds at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by blockVolume during a call when the blockvolume preference is on, and cleared only by
     * unBlockVolume; while true, playAudio mutes the player.
     */
    private boolean blockVolume = false;
    /**
     * True while call state is not idle; with notifyDuringCall on, playAudio then uses
     * volumePercent instead of volume.
     */
    private boolean duringCall = false;
    /**
     * FIFO of asset paths; synchronized because callers add to it on their own threads while the
     * timer thread reads and removes entries.
     */
    private List<String> playingAudios = Collections.synchronizedList(new ArrayList<String>());
    private static AudioManager manager;

    public AudioManager() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get one object,
     * though the public constructor can still make others.
     */
    public static synchronized AudioManager getInstance() {
        if (manager == null)
            manager = new AudioManager();
        return manager;
    }

    /**
     * Queues up to three clips in order: the distance (or Next as second danger), the danger type,
     * then the speed limit. A null danger queues nothing.
     */
    void signalCamera(Context context, Danger danger, boolean isSecondDanger, Integer distanceMeters) {

        if(danger == null){
            return;
        }

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The voice author names the asset folder, so with no saved choice clips come from Anna/.
        String authorAudio = sPref.getString("voiceAuthor", "Anna");

        String Dpath = authorAudio+"/";
        // Only exact distances from 50 up to 1000 in steps of 100 match a case; any other value,
        // for example 250, queues the bare folder path Anna/, and a null distanceMeters throws
        // NullPointerException on unboxing.
        if(!isSecondDanger){
            switch (distanceMeters){
                case 50: Dpath += "LimitShort+Number50.mp3"; break;
                case 100: Dpath += "DistanceAfter+Number100+MeterForm2.mp3"; break;
                case 200: Dpath += "DistanceAfter+Number200+MeterForm2.mp3"; break;
                case 300: Dpath += "DistanceAfter+Number300+MeterForm2.mp3"; break;
                case 400: Dpath += "DistanceAfter+Number400+MeterForm2.mp3"; break;
                case 500: Dpath += "DistanceAfter+Number500+MeterForm2.mp3"; break;
                case 600: Dpath += "DistanceAfter+Number600+MeterForm2.mp3"; break;
                case 700: Dpath += "DistanceAfter+Number700+MeterForm2.mp3"; break;
                case 800: Dpath += "DistanceAfter+Number800+MeterForm2.mp3"; break;
                case 900: Dpath += "DistanceAfter+Number900+MeterForm2.mp3"; break;
                // 1000 m uses the kilometre clip instead of a number clip.
                case 1000: Dpath += "DistanceAfter+Kilometer.mp3"; break;
            }
        } else {
            // For a second danger the distance clip is replaced by a Next clip.
            Dpath += "Next.mp3";
        }

        playingAudios.add(Dpath);

        String Ppath = authorAudio+"/";
        // Type 18 skips the type clip, so only distance and speed limit are queued; types 7 and 17
        // and unlisted values fall to the default camera clip.
        if(danger.type != 18){
            switch (danger.type){
            case 1: Ppath += "CameraShort.mp3"; break;
            case 2: Ppath += "CameraShort+RoadsideControl.mp3"; break;
            case 3: Ppath += "CameraShort+PassingControl.mp3"; break;
            case 4: Ppath += "CameraShort+LaneControl.mp3"; break;
            case 5: Ppath += "CameraShort+LorryControl.mp3"; break;
            case 6: Ppath += "CameraShort+CrosswalkControl.mp3"; break;
            case 8: Ppath += "SpeedCameraEndName.mp3"; break;
            case 9: Ppath += "CameraShort+CrossroadControl.mp3"; break;
            case 10: Ppath += "CameraShort+ParkingControl.mp3"; break;
            case 11: Ppath += "CameraShort+PublicTransportControl.mp3"; break;
            case 12: Ppath += "CameraShort.mp3"; break;
            case 13: Ppath += "CameraShort+SpeedCameraBegin.mp3"; break;
            case 14: Ppath += "MobileCameraName.mp3"; break;
            case 15: Ppath += "PossibleMale+AmbushName.mp3"; break;
            case 16: Ppath += "DangerousCrosswalkName.mp3"; break;
            case 19: Ppath += "SpeedBumpName.mp3"; break;
            case 20: Ppath += "BadRoadName.mp3"; break;
            case 21: Ppath += "DangerousTurnName.mp3"; break;
            case 22: Ppath += "DangerousCrossroadsName.mp3"; break;
            case 23: Ppath += "PossibleOther+AccidentName.mp3"; break;
            case 24: Ppath += "PossibleMany+RoadWorksName.mp3"; break;
            case 25: Ppath += "DummyCameraName.mp3"; break;
            case 26: Ppath += "UnknownDanger.mp3"; break;
            case 27: Ppath += "VideoMonitoringName.mp3"; break;
            default: Ppath += "CameraShort.mp3";
        }

            playingAudios.add(Ppath);

            // Resets the prefix so the speed limit path below is not appended to the type clip
            // name.
            Ppath = authorAudio+"/";

        }

        // Only multiples of 10 from 20 to 140 have clips; any other limit, for example 0, leaves
        // the bare folder path, which is still queued.
        switch (danger.speedLimit){
            case 20: Ppath += "Limit+Number20.mp3"; break;
            case 30: Ppath += "Limit+Number30.mp3"; break;
            case 40: Ppath += "Limit+Number40.mp3"; break;
            case 50: Ppath += "Limit+Number50.mp3"; break;
            case 60: Ppath += "Limit+Number60.mp3"; break;
            case 70: Ppath += "Limit+Number70.mp3"; break;
            case 80: Ppath += "Limit+Number80.mp3"; break;
            case 90: Ppath += "Limit+Number90.mp3"; break;
            case 100: Ppath += "Limit+Number100.mp3"; break;
            case 110: Ppath += "Limit+Number110.mp3"; break;
            case 120: Ppath += "Limit+Number120.mp3"; break;
            case 130: Ppath += "Limit+Number130.mp3"; break;
            case 140: Ppath += "Limit+Number140.mp3"; break;
        }

        playingAudios.add(Ppath);
    }

    /**
     * Registers the call-state listener, then polls the queue every 100 ms with no initial delay;
     * each call starts another timer and another listener.
     */
    public void runPlayTimer(Context context){
        listenCallState(context);
        Timer playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                playAudio(context);
            }
        }, 0, 100);
    }

    void signalAfterDanger(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        String authorAudio = sPref.getString("voiceAuthor", "Anna");
        // Beeps are .wav files in the same author folder and wait in the queue behind any voice
        // clips.
        String path = authorAudio+"/beepAfterDanger.wav";
        playingAudios.add(path);
    }

    void signalBeforeDanger(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        String authorAudio = sPref.getString("voiceAuthor", "Anna");
        String path = authorAudio+"/beepBeforeDanger.wav";
        playingAudios.add(path);
    }

    /**
     * synchronized, so ticks from more than one timer cannot start or dequeue clips at the same
     * time.
     */
    private synchronized void playAudio(Context context) {

        if(playingAudios.size()==0){
            return;
        }

        // A clip is taken only when the player is idle, so clips play back to back in queue order
        // and busy ticks change nothing.
        if(mediaPlayer == null || !mediaPlayer.isPlaying()){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int volume = 30;
            // volumePercent applies only during a call with notifyDuringCall enabled; otherwise
            // volume is used, both defaulting to 30.
            if(duringCall && preferences.getBoolean("notifyDuringCall", false)) {
                volume = preferences.getInt("volumePercent", 30);
            } else
                volume = preferences.getInt("volume", 30);
            // The right channel is 5 points louder: volume 30 gives 0.30 left and 0.35 right. When
            // blocked, the clip still plays muted and is dequeued.
            if(!blockVolume)
                mediaPlayer.setVolume(volume / 100f, (volume + 5) / 100f);
            else
                mediaPlayer.setVolume(0,0);
            // The head is removed only after play returns, so a path that fails to load is
            // dropped, not retried.
            String path = playingAudios.get(0);
            play(path, context);
            playingAudios.remove(0);
        }

    }

    public void stop(){
        mediaPlayer.stop();
    }

    public void play(String path, Context context){
        try {
            // Paths are relative to the assets folder; openFd needs an uncompressed asset to
            // provide an offset and length.
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            // reset returns the player to its idle state so a new data source can be set after the
            // previous clip.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous, so the timer thread waits here until the clip is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever sets blockVolume to true, so muting ends only through unBlockVolume.
     */
    public void blockVolume(Context context, boolean isCalling){
        duringCall = isCalling;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if(settings.getBoolean("blockvolume", false)) {
            blockVolume = true;
        }
    }

    public void unBlockVolume(){
        blockVolume = false;
    }

    /**
     * With READ_PHONE_STATE granted, reports call state changes to blockVolume / unBlockVolume.
     */
    public void listenCallState(Context context) {
        // The listener captures the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();
        // Without the permission no listener is registered, and duringCall and blockVolume stay
        // false.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Ringing or off-hook marks a call and mutes if the preference allows; idle clears
                // duringCall, and unBlockVolume then removes the mute.
                blockVolume(appContext, state != TelephonyManager.CALL_STATE_IDLE);
                if (state == TelephonyManager.CALL_STATE_IDLE)
                    unBlockVolume();
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
