package audio.stretch;

import androidx.annotation.NonNull;

import java.nio.ShortBuffer;
import java.util.Random;

public class InsertAudioStretcher implements AudioStretcher {

    private static final Random RANDOM = new Random();

    @Override
    public void stretch(@NonNull ShortBuffer originalBuffer, @NonNull ShortBuffer newBuffer, int channels) {
        // Only lengthens: the room must strictly exceed the input, and only mono or stereo is
        // handled.
        if(originalBuffer.remaining() >= newBuffer.remaining())
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT");

        if(channels != 1 && channels != 2)
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT. Channels:" + channels);

        // Counts are in frames. E.g. stereo, 100 samples in and room for 160, gives 50 original
        // and 30 noise frames.
        int totalDeMuestrasPosibles = originalBuffer.remaining() / channels;
        int muestrasASintetizar = (int) Math.floor(((double) (newBuffer.remaining() -  originalBuffer.remaining())) / ((double) channels));
        int muestrasASintetizarOriginal = totalDeMuestrasPosibles;
        int nuevasOriginal = muestrasASintetizar;

        // Both ratios start at 1.0, and ties favour original frames.
        float proporcionOriginales = ratio(totalDeMuestrasPosibles, muestrasASintetizarOriginal);
        float proporcionNuevas = ratio(muestrasASintetizar, muestrasASintetizar);

        // Interleave original samples with noise samples according to the remaining proportions
        // until both run out
        while(totalDeMuestrasPosibles > 0 || muestrasASintetizar > 0) {
            if(proporcionOriginales >= proporcionNuevas) {
                newBuffer.put(originalBuffer.get());
                // Stereo writes both samples of a frame together so the channels stay interleaved.
                if(channels == 2) newBuffer.put(originalBuffer.get());
                totalDeMuestrasPosibles--;
                proporcionOriginales = ratio(totalDeMuestrasPosibles, muestrasASintetizarOriginal);
            } else {
                newBuffer.put(nextNoiseSample());
                if(channels == 2) newBuffer.put(nextNoiseSample());
                muestrasASintetizar--;
                proporcionNuevas = ratio(muestrasASintetizar, nuevasOriginal);
            }
        }
    }

    private static short nextNoiseSample() {
        // Quiet noise in 0..299, never negative.
        return (short) RANDOM.nextInt(300);
    }

    private static float ratio(int total, int totalOriginal) {
        // With zero frames of a kind there are none left to place, so its share is 0.
        return totalOriginal == 0 ? 0 : (float) total / (float) totalOriginal;
    }

}
