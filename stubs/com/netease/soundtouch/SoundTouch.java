// Stand-in for SoundTouch (com.netease.soundtouch), in Java: tempo change by a small WSOLA time-stretch
// (overlapping sequences joined where they correlate best) and pitch change by stretch plus linear resampling,
// on 16-bit little-endian mono PCM at 44.1 kHz.
package com.netease.soundtouch;

public class SoundTouch {
    /**
     * Rate and channel count are fixed here (mono, 44.1 kHz), so stereo bytes would be treated as
     * one channel; SoundTouch takes both as settings.
     */
    private static final int SAMPLE_RATE = 44100;
    /** sequence, overlap and seek window lengths (40, 8 and 15 ms) */
    private static final int SEQUENCE = SAMPLE_RATE * 40 / 1000;
    private static final int OVERLAP = SAMPLE_RATE * 8 / 1000;
    private static final int SEEK = SAMPLE_RATE * 15 / 1000;

    private float tempo = 1f;
    private float pitch = 1f;

    private final FloatQueue input = new FloatQueue();
    private final FloatQueue stretched = new FloatQueue();
    private final FloatQueue output = new FloatQueue();
    private final float[] overlapTail = new float[OVERLAP];
    private double inputPos;
    private double resamplePos;

    /** setTempo: 2 plays twice as fast, 0.5 half as fast. */
    public void a(float newTempo) {
        tempo = newTempo > 0 ? newTempo : 1f;
    }

    /** setPitchSemiTones */
    public void b(float semiTones) {
        pitch = (float) Math.pow(2.0, semiTones / 12.0);
    }

    /** putBytes: 16-bit little-endian mono samples. */
    public void a(byte[] bytes) {
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            input.add((short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8)));
        }
        process();
    }

    /** getBytes: fills out with processed samples; returns the number of samples (2 bytes each) written. */
    public int b(byte[] out) {
        int count = Math.min(output.size(), out.length / 2);
        for (int i = 0; i < count; i++) {
            float v = output.get(i);
            int s = Math.round(Math.max(-32768f, Math.min(32767f, v)));
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        output.drop(count);
        return count;
    }

    /** close: drops all buffered audio. */
    public void a() {
        input.clear();
        stretched.clear();
        output.clear();
    }

    private void process() {
        float stretchTempo = tempo / pitch;
        if (Math.abs(stretchTempo - 1f) < 1e-4f) {
            stretched.addAll(input);
            input.clear();
        } else {
            stretch(stretchTempo);
        }
        if (Math.abs(pitch - 1f) < 1e-4f) {
            output.addAll(stretched);
            stretched.clear();
        } else {
            resample(pitch);
        }
    }

    private void stretch(float stretchTempo) {
        double hop = (SEQUENCE - OVERLAP) * stretchTempo;
        while (input.size() >= (int) inputPos + SEEK + SEQUENCE) {
            int base = (int) inputPos;
            int best = bestOffset(base);
            int start = base + best;
            for (int i = 0; i < OVERLAP; i++) {
                float w = i / (float) OVERLAP;
                stretched.add(overlapTail[i] * (1f - w) + input.get(start + i) * w);
            }
            for (int i = OVERLAP; i < SEQUENCE - OVERLAP; i++) {
                stretched.add(input.get(start + i));
            }
            for (int i = 0; i < OVERLAP; i++) {
                overlapTail[i] = input.get(start + SEQUENCE - OVERLAP + i);
            }
            inputPos += hop;
            int consumed = (int) inputPos;
            input.drop(consumed);
            inputPos -= consumed;
        }
    }

    /** The offset in the seek window where the input best continues the previous sequence's tail. */
    private int bestOffset(int base) {
        int best = 0;
        double bestScore = -Double.MAX_VALUE;
        for (int k = 0; k < SEEK; k++) {
            double corr = 0, norm = 1e-9;
            for (int i = 0; i < OVERLAP; i++) {
                float x = input.get(base + k + i);
                corr += overlapTail[i] * x;
                norm += x * x;
            }
            double score = corr / Math.sqrt(norm);
            if (score > bestScore) {
                bestScore = score;
                best = k;
            }
        }
        return best;
    }

    /**
     * Plain linear interpolation with no low-pass filter first, whereas SoundTouch by default runs
     * an anti-alias filter when it changes the rate.
     */
    private void resample(float rate) {
        while (resamplePos + 1 < stretched.size()) {
            int i = (int) resamplePos;
            float f = (float) (resamplePos - i);
            output.add(stretched.get(i) * (1f - f) + stretched.get(i + 1) * f);
            resamplePos += rate;
        }
        int consumed = Math.min((int) resamplePos, stretched.size());
        stretched.drop(consumed);
        resamplePos -= consumed;
    }

    /** A growable queue of float samples. */
    private static final class FloatQueue {
        private float[] data = new float[8192];
        private int start;
        private int end;

        int size() {
            return end - start;
        }

        float get(int index) {
            return data[start + index];
        }

        void add(float value) {
            if (end == data.length) {
                int size = size();
                float[] grown = size * 2 + 16 > data.length ? new float[(size + 16) * 2] : data;
                System.arraycopy(data, start, grown, 0, size);
                data = grown;
                start = 0;
                end = size;
            }
            data[end++] = value;
        }

        void addAll(FloatQueue other) {
            for (int i = 0; i < other.size(); i++) {
                add(other.get(i));
            }
        }

        void drop(int count) {
            start += Math.min(count, size());
        }

        void clear() {
            start = end = 0;
        }
    }
}
