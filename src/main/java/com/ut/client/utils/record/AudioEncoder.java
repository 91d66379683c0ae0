/*
 * Records 16-bit mono PCM from the microphone and writes it as an AAC file framed with ADTS
 * headers. Calls must go prepare, configure, start: prepare makes the AudioRecord, the two
 * handlers and SoundTouch, configure makes the codec and opens the file, and start begins capture.
 * run re-posts itself on the record handler, each time reading one buffer and posting it to the
 * encode handler, which sends it through SoundTouch into the codec and writes finished packets.
 * stop releases the AudioRecord; the next run then posts stopEncoder, which flushes the codec,
 * closes the file and reports the clip.
 */
package com.ut.client.utils.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.netease.soundtouch.SoundTouch;
import com.ut.client.model.ClipInfo;
import com.ut.client.ui.activity.record.RecordConfig;
import com.ut.client.ui.activity.record.RecordConfig.AudioEncodeConfig;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.record.a.FileSegment;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes audio data using the AudioRecord API
 * and MediaCodec class.
 */
public class AudioEncoder implements Recorder<FileSegment>, Runnable {

    /**
     * Sum of frameDurationUs over written packets. It is reported in onClip and compared against
     * params.getMaxDuration() to stop.
     */
    private long encodedDurationUs;
    /**
     * Microseconds of audio per encoded packet, set in prepare and added once for each packet
     * written.
     */
    private long frameDurationUs;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Opened in configure, which truncates params' path. It is written only on the encode thread
     * and closed in stopEncoder.
     */
    private BufferedOutputStream outputStream;

    // Audio record variables
    private boolean recording;
    private MediaCodec codec;
    private FileSegment params;
    private AudioRecord audioRecord;
    private ClipListener clipListener;
    /**
     * The record handler owns reading and releasing audioRecord, and the encode handler owns
     * codec, SoundTouch and outputStream. Each handler is nulled once its looper is quit.
     */
    private Handler recordHandler, encodeHandler;
    private SoundTouch soundTouch;

    public AudioEncoder() {
        this.recording = false;
    }

    @Override
    public void setListener(ClipListener listener) {
        this.clipListener = listener;
    }

    /**
     * Prepares the audio record instance
     *
     * @param params Audio record params
     */
    @Override
    public void prepare(FileSegment params) {
        this.params = params;
        // params.getSampleRate() must match AudioEncodeConfig.SAMPLE_RATE, which configure gives
        // the codec, and the 44.1 kHz index written into every ADTS header.
        int bufferSize = AudioRecord.getMinBufferSize(params.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, params.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        this.recordHandler = BackgroundHandlers.createHandler("record");
        this.encodeHandler = BackgroundHandlers.createHandler("encode");

        soundTouch = new SoundTouch();
        soundTouch.b(1.0f);
        // The speed factor comes from speedForLevel applied to the speed level.
        soundTouch.a(RecordParams.speedForLevel(params.getSpeedLevel()));

        // Integer math: 1024 samples per frame at 44100 Hz give 23219 µs, the length of one AAC
        // frame. More than 2147 samples per frame overflow the int product.
        frameDurationUs = RecordConfig.MICROS_PER_SECOND * params.getSamplesPerFrame() / params.getSampleRate();
        encodedDurationUs = 0;
    }

    private void scheduleRead() {
        this.recordHandler.post(this);
    }

    /**
     * Needs prepare and configure first, because it starts audioRecord and codec.
     */
    @Override
    public void start() {
        this.audioRecord.startRecording();
        this.codec.start();

        scheduleRead();
        this.recording = true;
    }

    @Override
    public void stop() {
        // Read once: the record thread clears the field when it shuts down, and a duration-limit
        // stop runs on the encode thread.
        Handler recordHandler = this.recordHandler;
        if(recordHandler == null) {
            return;
        }

        this.recording = false;
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseAudioRecord();
            }
        });
    }

    /**
     * Returns at once when already released. After the limit is hit, drainOutput calls stop for
     * every further packet until the record thread clears recordHandler, so this may be posted
     * more than once.
     */
    private void releaseAudioRecord() {
        if (this.audioRecord == null) {
            return;
        }
        this.audioRecord.stop();
        this.audioRecord.release();
        this.audioRecord = null;
    }

    /**
     * Must follow prepare, because the output path comes from params. KEY_MAX_INPUT_SIZE 4096
     * matches the 4096-byte arrays that feedPcm fills.
     */
    @Override
    public void configure() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioEncodeConfig.SAMPLE_RATE, AudioEncodeConfig.CHANNEL_MONO);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AudioEncodeConfig.AUDIO_BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, AudioEncodeConfig.CHANNEL_MONO);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);

        this.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        this.bufferInfo = new MediaCodec.BufferInfo();
        this.outputStream = new BufferedOutputStream(new FileOutputStream(this.params.getPath()));
    }

    /**
     * Quits both loopers only on API 18 and above, where quitSafely exists; on older APIs they
     * keep running and only the references are dropped. audioRecord and codec are left as they
     * are; RecordSession calls this when configure fails.
     */
    @Override
    public void release() {
        if(this.encodeHandler != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.encodeHandler.getLooper().quitSafely();
            }
            this.encodeHandler = null;
        }

        if(this.recordHandler != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.recordHandler.getLooper().quitSafely();
            }
            this.recordHandler = null;
        }
    }

    @Override
    public boolean isRecording() {
        return this.recording;
    }

    /**
     * Runs on the record thread. Reads continue until stop's release sets audioRecord to null.
     */
    @Override
    public void run() {
        if(this.audioRecord == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.recordHandler.getLooper().quitSafely();
            }
            this.recordHandler = null;

            // Last, since the clip it reports may start the next recording with new handlers.
            stopEncoder();
            return;
        }

        // Sized in bytes from getSamplesPerFrame(), so with 16-bit mono it holds half that many
        // samples.
        byte[] buffer = new byte[this.params.getSamplesPerFrame()];
        int ret = audioRecord.read(buffer, 0, buffer.length);
        if (ret > 0) {
            feedPcm(buffer, ret);
        }
        scheduleRead();
    }

    /**
     * Posted to the encode handler, so it runs after every feedPcm task already queued there. That
     * order puts all captured audio into the file before the end-of-stream buffer.
     */
    private void stopEncoder() {
        encodeHandler.post(new Runnable() {
            @Override
            public void run() {
                if(codec == null) {
                    return;
                }

                // Ends the stream and drains the frames the codec still holds before it stops.
                queueInput(null, 0);
                drainOutput();
                codec.stop();
                codec.release();
                codec = null;

                StorageFileUtils.closeQuietly(outputStream);
                outputStream = null;
                soundTouch.a();
                soundTouch = null;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    encodeHandler.getLooper().quitSafely();
                }
                encodeHandler = null;

                if(clipListener != null) {
                    // This runs on the encode thread, so the listener is called off the main
                    // thread. It comes last, once this clip's state is cleared, since it may
                    // start the next clip.
                    clipListener.onClip(new ClipInfo(params.getPath(), encodedDurationUs, getType()));
                }
            }
        });
    }

    /**
     * buffer is a fresh array for each read, so the posted task can use it later without it being
     * overwritten.
     */
    private void feedPcm(final byte[] buffer, final int length) {
        encodeHandler.post(new Runnable() {
            @Override
            public void run() {
                if(soundTouch != null) {
                    soundTouch.a(buffer);
                    byte[] input;
                    int received;

                    // Pulls output into new 4096-byte arrays until the call returns 0 or less.
                    // Each chunk is queued with twice the returned count as its byte length and
                    // drained at once.
                    while(true) {
                        input = new byte[4096];
                        received = soundTouch.b(input);
                        if(received <= 0) {
                            return;
                        }

                        queueInput(input, received * 2);
                        drainOutput();
                    }
                } else {
                    queueInput(buffer, length);
                    drainOutput();
                }
            }
        });
    }

    private long currentTimeUs() {
        return System.nanoTime() / 1000;
    }

    /**
     * Blocks the encode thread, retrying every 10 ms, until the codec frees an input buffer. A
     * null buffer or a length of 0 or less queues an empty end-of-stream buffer instead of data.
     */
    private void queueInput(byte[] buffer, int length) {
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        int index;
        // wait until an input buffer is available
        do {
            index = codec.dequeueInputBuffer(10000);
        } while (index < 0);

        ByteBuffer inputBuffer = codecInputBuffers[index];
        inputBuffer.clear();
        inputBuffer.position(0);
        if (buffer != null) {
            inputBuffer.put(buffer, 0, length);
        }
        if (length <= 0) {
            codec.queueInputBuffer(index, 0, 0, this.currentTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            codec.queueInputBuffer(index, 0, length, this.currentTimeUs(), 0);
        }
    }

    /**
     * Writes each packet the codec has ready, waiting up to 10 ms for each; any negative index
     * ends the loop, including format or buffer changes. A packet becomes a 7-byte header plus its
     * payload, so a 371-byte payload is written as 378 bytes.
     */
    private void drainOutput() {
        bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] codecOutputBuffers = this.codec.getOutputBuffers();

        int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
        while (index >= 0) {

            ByteBuffer buffer = codecOutputBuffers[index];

            // Codec config data and the empty end-of-stream buffer are no audio frames, so they
            // are returned unwritten.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || bufferInfo.size == 0) {
                codec.releaseOutputBuffer(index, false);
                index = codec.dequeueOutputBuffer(bufferInfo, 10000);
                continue;
            }

            int outPacketSize = bufferInfo.size + 7; // 7 is ADTS header size
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);

            byte[] data = new byte[outPacketSize];
            this.writeAdtsHeader(data, outPacketSize);
            buffer.get(data, 7, outPacketSize - 7);

            try {
                this.outputStream.write(data, 0, data.length);
                this.outputStream.flush();

                // Counted only after a successful write, so a failed write shortens the reported
                // duration.
                this.encodedDurationUs += frameDurationUs;
            } catch (IOException e) {
                Logger.logError(e.getMessage());
            }

            // Packets still held in the codec are written and counted during stopEncoder, so the
            // total may pass the limit.
            if(this.encodedDurationUs >= this.params.getMaxDuration()) {
                this.stop();
            }

            codec.releaseOutputBuffer(index, false);
            index = codec.dequeueOutputBuffer(bufferInfo, 10000);
        }
    }

    /**
     * The header fields are fixed to AAC LC, 44.1 kHz, mono, whatever configure set. length covers
     * the whole packet and is split over three bytes. For 378: byte 3 gets 378 >> 11 = 0, byte 4
     * gets (378 & 0x7FF) >> 3 = 47, and byte 5 gets (2 << 5) + 0x1F = 95. Byte 2 is (1 << 6) + (4
     * << 2) = 80.
     */
    private void writeAdtsHeader(byte[] packet, int length) {
        int profile = 2; //AAC LC
        int freqIdx = 4; //44.1KHz
        int chanCfg = 1; //mono

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * RecordSession subtracts only type 1 clips from its remaining time, so these audio clips
     * don't count.
     */
    @Override
    public int getType() {
        return 2;
    }


}
