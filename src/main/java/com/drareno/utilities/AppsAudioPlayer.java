/*
 * Plays app audio through one shared instance: one-shot effects each get a throwaway MediaPlayer,
 * background and looping tracks share one long-lived MediaPlayer field, and a lazily built
 * SoundPool plays a single message sound. Volume calls read and set the music stream. Every method
 * resolves services and resources through the static context that getInstance last stored, so
 * getInstance must run before any other call.
 */
package com.drareno.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.drareno.R;

public class AppsAudioPlayer {

	private MediaPlayer player;
	private static AppsAudioPlayer instance;
	/**
	 * Overwritten on every getInstance call, so the most recently passed context is the one all
	 * later calls use.
	 */
	private static Context context;

	private AppsAudioPlayer() {
	}

	public static AppsAudioPlayer getInstance(Context con) {
		if (instance == null) {
			instance = new AppsAudioPlayer();
		}
		context = con;
		return instance;
	}

	public void setVolume(int volume) {
		AudioManager aManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The volume is an index in the music stream's own range; flags of 0 ask for no volume UI
		// or feedback sound.
		aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public int getVolume() {
		AudioManager aManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 音效
	 * 
	 * @param soundId
	 */
	public void playSoundEffect(int soundId) {
		try {
			// A separate MediaPlayer per effect lets effects overlap each other and the background
			// track; the completion listener releases each one when it finishes.
			MediaPlayer player = MediaPlayer.create(context, soundId);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	boolean soundPoolLoadOK = false;
	private SoundPool mSoundPool;
	/**
	 * Holds the id returned by load in initSoundPool; playSound plays this id.
	 */
	public static int messageSoundId;

	public void playSound() {
		if (mSoundPool == null) {
			this.initSoundPool();
		}
		// Arguments: full left and right volume, priority 0, loop 0 (play once), normal rate 1.
		mSoundPool.play(messageSoundId, 1, 1, 0, 0, 1);
	}

	public void initSoundPool() {
		// At most 2 streams of this pool play at once.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		AppsAudioPlayer.messageSoundId = mSoundPool.load(context, R.raw.msg, 1);
	}

	/**
	 * 背景音乐
	 * 
	 * @param soundId
	 */
	public void playBackgroundEffect(int soundId) {
		try {
			// playBackgroundEffect and playSoundLoop share this field, so starting either one
			// stops and releases whatever the other was playing.
			if (player != null) {
				player.stop();
				player.release();
			}
			player = MediaPlayer.create(context, soundId);
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stopBackgroundEffect() {
		if (player != null) {
			player.stop();
			player.release();
			// Set to null so a repeated stop, or the next play call, skips stop and release.
			player = null;
		}
	}

	/**
	 * 循环播放指定资源的音频
	 * 
	 * @param soundId
	 */
	public void playSoundLoop(int soundId) {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
			player = MediaPlayer.create(context, soundId);
			// Keeps repeating until stopBackgroundEffect or another call replaces the player.
			player.setLooping(true);
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
