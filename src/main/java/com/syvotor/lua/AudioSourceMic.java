/*
 * Calls must go Create, Start, then Close. Create builds an AudioRecord and a WAV file with a
 * placeholder header, and Start launches taskThread. The thread reads PCM blocks and appends them
 * through saveWaveData. Close stops recording and patches the header sizes, and the thread calls
 * it itself once MAX_MILLIS passes. pause and resume only toggle a flag that the worker checks
 * before each read.
 */
package com.syvotor.lua;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records mono microphone PCM into a WAV file on a background thread, for at most MAX_MILLIS. The
 * writer, payloadSize and startTick are static, so all instances share one recording.
 */
public class AudioSourceMic{
	private static final String LOG_TAG = "AudioSourceMic";
	
	private final int RINGBUFFER_CAP = 16384;
	// android AudioRecorder functions and variable
	private int minBufferSize;  
	// thread for recorder
	private taskThread mTaskThread = null;
	/**
	 * Stop clears this, after which Create on the same instance builds no recorder or file and
	 * Start returns -1.
	 */
	private boolean isRecordToWav = true;
	private AudioRecord mRecord = null;
	private volatile boolean mThreadLoop = false;
	private static long startTick;
	private static long MAX_MILLIS = 20*1000;//20s
	// wave writer
	private static RandomAccessFile randomAccessWriter = null;
	/**
	 * Counts the PCM bytes written after the 44-byte header; Stop uses it to fill both size
	 * fields.
	 */
	private static int payloadSize = 0;

	public AudioSourceMic() {
		mTaskThread = null;
	}
	
    public void Create(String recordfile, int sampleRate, boolean isLowQuality){
		Log.i(LOG_TAG, "create...mSampleRate="+sampleRate);
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = isLowQuality?AudioFormat.ENCODING_PCM_8BIT:AudioFormat.ENCODING_PCM_16BIT;
		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		
		Log.i(LOG_TAG, "minBufferSize: "+minBufferSize);

		if(isRecordToWav) {
			try {
				mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						sampleRate, channelConfig, audioFormat, minBufferSize*2);
				// The clock starts here, not in Start, so any delay before Start counts toward
				// MAX_MILLIS.
				startTick = System.currentTimeMillis();
			}catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
			// With an empty path no file is opened, so recording still runs but saveWaveData drops
			// every block.
			if(!recordfile.isEmpty()) {
				try {
					File f = new File(recordfile);
					// Deleting the old file here and calling setLength(0) in initWavHeader leave
					// no stale bytes after the new data.
					if(f.exists())
						f.delete();
					randomAccessWriter = new RandomAccessFile(recordfile, "rw");
					initWavHeader(randomAccessWriter, (short) channelConfig, sampleRate, (short)(isLowQuality?8:16));
					payloadSize = 0;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
    // writes a mono PCM WAV header; sizes are patched in Stop()
    static void initWavHeader(RandomAccessFile randomAccessWriter, short Channels, int SamplesPerSec, short BitsPerSample)
    {
    	try {
    		randomAccessWriter.setLength(0);
			randomAccessWriter.writeBytes("RIFF");
			randomAccessWriter.writeInt(0);
			randomAccessWriter.writeBytes("WAVE");
			randomAccessWriter.writeBytes("fmt ");
			// RandomAccessFile writes big-endian, so each value is byte-reversed to get the
			// little-endian layout WAV needs; the fmt size 16 is followed by format 1 (PCM) and a
			// channel count of 1.
			randomAccessWriter.writeInt(Integer.reverseBytes(16));
			randomAccessWriter.writeShort(Short.reverseBytes((short)1));			
			randomAccessWriter.writeShort(Short.reverseBytes((short)1));			
			randomAccessWriter.writeInt(Integer.reverseBytes(SamplesPerSec));
			// Evaluated left to right in int arithmetic: at 16000 Hz and 16 bits, 16000*16 =
			// 256000, /8 = 32000 bytes per second, and the block align below is 2.
			randomAccessWriter.writeInt(Integer.reverseBytes(SamplesPerSec * BitsPerSample * 1/8));
			randomAccessWriter.writeShort(Short.reverseBytes((short) (BitsPerSample * 1/8)));
			randomAccessWriter.writeShort(Short.reverseBytes((short) BitsPerSample));
			randomAccessWriter.writeBytes("data");
			// The header ends at 44 bytes; the zero sizes at offsets 4 and 40 are what Stop
			// overwrites.
			randomAccessWriter.writeInt(0);				
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public int Start() {
    	Log.i(LOG_TAG, "start...");
    	int res = -1;
    	// mRecord is null if Create never ran, if the AudioRecord constructor threw, or after
    	// Close released it.
    	if(mRecord != null){
    		mThreadLoop = true;
    		mTaskThread = new taskThread();
    		mTaskThread.start();
    		res = 0;
    	} 
	    return res;
    }
    
    private void Stop() {
    	if(mThreadLoop && mTaskThread != null) {
			mThreadLoop = false;
			try {
				// The worker itself closes at MAX_MILLIS and must not wait on itself.
				if (mTaskThread != Thread.currentThread())
					mTaskThread.join(5*1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mTaskThread = null;
	    	if( mRecord != null) 
	    		mRecord.stop();
		}    
    	if(isRecordToWav && randomAccessWriter != null) {
			// write playload size
    		Log.i(LOG_TAG, "STOP RECODER. write playload size");
			try {   
				randomAccessWriter.seek(4);
				// The RIFF size is the payload plus the 36 header bytes after this field, so 10000
				// data bytes give 10036.
				randomAccessWriter.writeInt(Integer.reverseBytes( payloadSize + 36 ));					
				randomAccessWriter.seek(40);
				randomAccessWriter.writeInt(Integer.reverseBytes( payloadSize ));
				randomAccessWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Nulling the shared writer stops further saveWaveData writes and makes a repeated Stop
		// skip the patch.
		randomAccessWriter = null;
		isRecordToWav = false;
    }

    private void saveWaveData(byte[] bsBuffer, int len) {
    	if(isRecordToWav && len > 0 && randomAccessWriter != null) {
			try {
				randomAccessWriter.write(bsBuffer, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
			}
			payloadSize += len;
		}
    }

    /**
     * Synchronized so that a timeout Close from the worker and an outside Close cannot stop and
     * release the recorder at the same time.
     */
    public synchronized void Close() {
    	Stop();

    	//close recorder	
    	if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
	}    
	
	private volatile boolean mPauseFlag;
	private class taskThread  extends Thread {
		public taskThread() {
		}
		
		public void run() {
			Log.i(LOG_TAG, "taskThread start...");
			byte[] pcmData = new byte[minBufferSize*2];

			// The lock is local and never notified, so wait(10) below acts as a 10 ms sleep while
			// paused.
			Object mThreadPauseLock = new Object();

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);  
			Thread.currentThread().setName("AudioSourceMicr");
			mRecord.startRecording();
			
			synchronized (mThreadPauseLock) {
				while (mThreadLoop && !Thread.currentThread().isInterrupted()) {  
					// While paused the loop waits without reading, and time still counts toward
					// MAX_MILLIS.
					if (mPauseFlag) {
						// paused: skip reading
						try {
							mThreadPauseLock.wait(10);
						} catch (InterruptedException e) {
							break;
						}
					} else {
						// Asks for 512 bytes less than the buffer holds: with minBufferSize 1280,
						// the buffer is 2560 bytes and each read asks for up to 2048.
						int bufferReadResult = mRecord.read(pcmData, 0, minBufferSize*2-512);				
						Log.i(LOG_TAG, "bufferReadResult = "+bufferReadResult);				
						if (bufferReadResult > 0) {
							long diffTick = System.currentTimeMillis() - startTick;
							// The check runs before saving, so the block that crosses the limit is
							// dropped. Close on this thread stops the recorder, patches the file
							// and releases it, and break ends the loop.
							if (diffTick > MAX_MILLIS)
							{
								Close();
								break;
							}							
							saveWaveData(pcmData, bufferReadResult);
						} else {
							// A zero or negative result is only logged, and the loop reads again.
							Log.i(LOG_TAG, "Error to read pcm from AudioRecorder.");
						}
					}
				}  
			}// end of synchronized      
		}  
	}  
  
	public void pause() {
		mPauseFlag = true;
    }
    
	public void resume() {
		mPauseFlag = false;
    }
}
