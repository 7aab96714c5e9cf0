/*
 * Streams PCM audio through an Android AudioTrack in stream mode and keeps its own count of frames
 * written. Queued latency and free space come from that count minus the playback head. create
 * stores the format and calls open, which builds the track with retries. write and write2 feed
 * data and, through wrote, start playback when the queue is at most half the buffer. flush
 * rebuilds the track, and forcePlay pads free space with silence and sets an end-of-stream flag
 * that turns later writes into no-ops.
 */
package com.ixbera.foobar2000;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioOutput {
	
	/**
	 * Frames written since the last open; open resets it to 0 just as a new track's playback head
	 * starts at 0, so the difference stays a valid queue length.
	 */
	private int mWroteFrames = 0;
	
	private AudioTrack mAudioTrack = null;
	private int mSampleRate, mChannels, mChanMask, mBPS, mBufferBytes;
	private boolean mPaused = false, mPlaying = false, mEndOfStream = false;
	private float mVolume = 1.0f;
	
	/**
	 * Returns null when open fails, such as for a bit depth other than 8, 16 or 32.
	 */
	static AudioOutput create(int rate, int channels,int mask,int bps, int bufferSize) {
		AudioOutput obj = new AudioOutput();
		obj.mSampleRate = rate; obj.mChannels = channels; obj.mChanMask = mask; obj.mBufferBytes = bufferSize; obj.mBPS = bps;
		if (!obj.open()) obj = null;
		return obj;
	}
	
	@SuppressLint("InlinedApi")
	private boolean open() {
		boolean success = false;
		
		for(int retry = 0;; ++retry) {
			try {
				int fmtid = 0;
				switch(mBPS) {
				case 8:
					fmtid = AudioFormat.ENCODING_PCM_8BIT;
					break;
				case 16:
					fmtid = AudioFormat.ENCODING_PCM_16BIT;
					break;
				case 32:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						fmtid = AudioFormat.ENCODING_PCM_FLOAT;
						break;
					} else {
						return false;
					}
				default:
					return false;
				}
				
				mWroteFrames = 0;
				mPlaying = false;

				int bufferMin = AudioTrack.getMinBufferSize(mSampleRate, mChanMask, fmtid);
				// Raises the buffer to the platform minimum, so bufferFrames can be larger than
				// the size create was given.
				if (mBufferBytes < bufferMin) mBufferBytes = bufferMin;

				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mChanMask, fmtid, mBufferBytes, AudioTrack.MODE_STREAM);
				if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
					// failed
				} else {
					if (mVolume != 1.0f) refreshVolume();
					success = true;
					break;
				}
			} catch(Throwable e) {
				Log.wtf("AudioTrack", "Creation failure: " + e);
			}
			
			if (mAudioTrack != null) {
				mAudioTrack.release();
				mAudioTrack = null;
			}
			// Give up after ten attempts
			if (retry == 9) break;
			try {Thread.sleep(100);} catch(Throwable e) {}
		}
		return success;
	}
	
	int canWrite() {
		int ret = 0;
		try {
			if (mAudioTrack != null) {
				int l = this.getLatency_();
				// Free space in frames is buffer frames minus queued frames; for 16-bit stereo
				// (4-byte frames) and 8192 bytes that is 2048 frames, so 500 queued leaves 1548.
				int rem = mBufferBytes / frameSize() - l;
				if (rem > 0) ret = rem;
			}
		} catch(Throwable e) {
			Log.wtf("AudioTrack", "canWrite failure: "+ e);
		}
		return ret;
	}
	
	int getLatency_() {
		int i = mWroteFrames - mAudioTrack.getPlaybackHeadPosition();
		if (i < 0) i = 0;
		return i;
	}

	int getLatency() {
		int i = 0;
		if (mAudioTrack != null) {
			try {i = getLatency_();} catch(Throwable e) {Log.wtf("AudioTrack","getPlaybackHeadPosition failure: "+e);}
		}
		return i;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void write2(ByteBuffer data,int bytes) {
		if (mAudioTrack != null && !mEndOfStream) {
			// The buffer is rewound after the write so the caller can refill it from the start;
			// wrote is given the requested byte count.
			mAudioTrack.write(data, bytes, AudioTrack.WRITE_NON_BLOCKING);
			((Buffer) data).rewind();
			wrote(bytes);
		}
	}

	private void wrote(int bytes) {
		mWroteFrames += bytes / frameSize();
		if (!mPaused && !mPlaying) {
			if (getLatency() <= bufferFrames()/2) setPlaying(true);
		}
	}

	void write(byte[] a,int bytes) {
		if (mAudioTrack != null && !mEndOfStream) {
			mAudioTrack.write(a, 0, bytes);
			wrote(bytes);
		}
	}
	
	void setPause(boolean state) {
		mPaused = state;
		setPlaying(state == false);
	}
	
	void flush() {
		if (mWroteFrames > 0) {
			mAudioTrack.release(); mAudioTrack = null;
			try {Thread.sleep(10);} catch(Throwable e) {}
			open();
		}
	}
	
	void setPlaying(boolean state) {
		if (mAudioTrack != null && mPlaying != state) {
			if (state) {
				mAudioTrack.play();
			} else {
				mAudioTrack.pause();
			}
			mPlaying = state;
		}
	}
	
	void forcePlay() {
		mEndOfStream = true;
		if (mAudioTrack != null) {
			// Silence fills the rest of the buffer so the queued tail gets played out.
			int rem = canWrite() * frameSize();
			if (rem > 0) {
				byte[] bte = new byte[rem];
				mAudioTrack.write(bte,0,rem);
			}
		}
		if (!mPaused) {
			setPlaying(true);
		}
	}
	
	int frameSize() {return mChannels * (mBPS/8);}

	int bufferFrames() {
		return mBufferBytes / frameSize();
	}

	void close() {
		if (mAudioTrack != null) {
			mAudioTrack.release();mAudioTrack = null;
		}
	}

	private void refreshVolume() {
		if (mAudioTrack != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAudioTrack.setVolume(mVolume);
			} else {
				mAudioTrack.setStereoVolume(mVolume, mVolume);
			}
		}
	}
	
	void setVolume(final float gain) {
		if (mVolume != gain) {
			mVolume = gain;
			refreshVolume();
		}
	}
	
	
}
