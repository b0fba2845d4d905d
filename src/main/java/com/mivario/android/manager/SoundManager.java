/*
 * Plays game sound effects and looping background music, gated by the music and sound switches in
 * SettingManager. The click lives in a global SoundPool and every other effect in a room pool,
 * which releaseRoom discards and rebuilds, so loadRoom must run again before room sounds play. Two
 * arrays indexed by the STREAM_ constants link each effect to its loaded sound id and to the
 * stream currently playing it, which lets playSound stop or restart that one stream.
 */
package com.mivario.android.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;

public class SoundManager {

    /**
     * Size of both arrays and the stream limit of each pool; the ten STREAM_ indexes run from 0 to
     * 9.
     */
    private static final int STREAM_NUM        = 10;
    private static final int STREAM_CATCH_BTN = 0;
    private static final int STREAM_CLICK       = 1;
    private static final int STREAM_FAILED      = 2;
    private static final int STREAM_MOVE        = 3;
    private static final int STREAM_PLAY        = 4;
    private static final int STREAM_START       = 5;
    private static final int STREAM_SUCCESS     = 6;
    private static final int STREAM_WAITING     = 7;
    private static final int STREAM_PLAYING     = 8;
    private static final int STREAM_TIMEOUT     = 9;

    private static final String TAG = "SoundManager";

    /**
     * Sound ids returned by load, one per effect.
     */
    private int[] STREAM_IDS            = new  int[STREAM_NUM];
    /**
     * Stream id of the latest play of each effect, or 0 when none is tracked.
     */
    private int[] STREAM_PLAY_STREAM    = new int[STREAM_NUM];

    private SoundPool mRoomSoundPool;
    private SoundPool mGlobalSoundPool;
    private MediaPlayer mMediaPlayer;
    private static SoundManager sInstance = null;
    /**
     * Last on/off state given to playTimeout.
     */
    private boolean mIsPlayTimeout = false;

    public static SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    private SoundManager() {
        // Up to ten streams each, on the music audio stream; the last argument is the sample-rate
        // quality.
        mRoomSoundPool = new SoundPool(STREAM_NUM, AudioManager.STREAM_MUSIC, 0);
        mGlobalSoundPool = new SoundPool(STREAM_NUM, AudioManager.STREAM_MUSIC, 0);
    }

    public void loadGlobal() {
        // The click goes to the global pool so it survives releaseRoom; loadGlobal then loads the
        // room sounds too.
        STREAM_IDS[STREAM_CLICK] = mGlobalSoundPool.load(MivaRioApplication.getInstance(), R.raw.click, 1);
        loadRoom();
    }

    public void loadRoom() {
        STREAM_IDS[STREAM_CATCH_BTN] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.catch_btn, 1);
        STREAM_IDS[STREAM_FAILED] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.failed, 1);
        STREAM_IDS[STREAM_MOVE] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.move, 1);
        STREAM_IDS[STREAM_PLAY] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.play, 1);
        STREAM_IDS[STREAM_START] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.start, 1);
        STREAM_IDS[STREAM_SUCCESS] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.success, 1);
        STREAM_IDS[STREAM_WAITING] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.waiting, 1);
        STREAM_IDS[STREAM_PLAYING] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.playing,1);
        STREAM_IDS[STREAM_TIMEOUT] = mRoomSoundPool.load(MivaRioApplication.getInstance(), R.raw.time_out, 1);
    }

    public void releaseRoom() {
        // Background music stops along with the room.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mRoomSoundPool.release();
        // A fresh pool, so that loadRoom can load the room sounds again.
        mRoomSoundPool = new SoundPool(STREAM_NUM, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Releases the global pool, then the room pool and the music.
     */
    public void releaseGlobal() {
        mGlobalSoundPool.release();
        releaseRoom();
    }

    public void playBGM() {
        if (SettingManager.getInstance().ismEnableMusic()) {
            // A player that exists but is not playing is only released here, and the next call
            // starts a fresh one; a playing player is left alone; with none, a looping player of
            // the playing track starts.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } else if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(MivaRioApplication.getInstance(), R.raw.playing);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        }
    }

    public void stopBGM() {
        if (mMediaPlayer !=  null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void playClawMove(boolean enable) {
        playSound(STREAM_MOVE, enable, true);
        LogManager.d(TAG, "playClawMove"+enable);
    }

    /**
     * Plays the fail sound once and stops the looping claw-move sound.
     */
    public void playResultFail() {
        playSound(STREAM_FAILED, true, false);
        playClawMove(false);
    }

    public void playResultSuccess() {
        playSound(STREAM_SUCCESS, true, false);
        playClawMove(false);
    }

    public void playClawPress() {
        playSound(STREAM_CATCH_BTN, true, false);
    }

    public void playWaitingResult(boolean enable) {
        playSound(STREAM_WAITING, enable, true);
    }

    public void playPlayCostMoney() {
        playSound(STREAM_PLAY, true, false);
    }

    public void playStart321(){
        playSound(STREAM_START, true, false);
    }

    public void playTimeout(boolean enable){
        // Acts only on a change of state, so repeated calls with the same value neither restart
        // nor re-stop the loop; the state is stored even when sound is off.
        if (mIsPlayTimeout != enable){
            LogManager.d(TAG, "play time out "+ enable);
            playSound(STREAM_TIMEOUT, enable, true);
            mIsPlayTimeout = enable;
        }
    }

    public void playRoomClick(){
        // The click plays once on the global pool at full volume.
        if(SettingManager.getInstance().ismEnableSound())
            mGlobalSoundPool.play(STREAM_IDS[STREAM_CLICK], 1, 1, 0, 0, 1);
    }


    /**
     * Does nothing when sound is off. Enabling plays the effect at full volume, priority 0 and
     * normal rate, looping forever when repeat is true (loop -1) or once otherwise, and keeps the
     * new stream id; disabling stops the kept stream and clears it to 0.
     */
    private void playSound(int id, boolean enable, boolean repeat) {
        if (SettingManager.getInstance().ismEnableSound()) {
            if (enable) {
                // Stopping the previous stream first means at most one instance of each effect
                // started here plays at a time.
                if (STREAM_PLAY_STREAM[id] != 0) {
                    mRoomSoundPool.stop(STREAM_PLAY_STREAM[id]);
                }
                STREAM_PLAY_STREAM[id] = mRoomSoundPool.play(STREAM_IDS[id], 1, 1, 0, repeat ? -1 : 0, 1);
            }
            else {
                mRoomSoundPool.stop(STREAM_PLAY_STREAM[id]);
                STREAM_PLAY_STREAM[id] = 0;
            }
        }

    }
}
