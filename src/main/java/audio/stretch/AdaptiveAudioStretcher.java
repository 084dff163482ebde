package audio.stretch;

import androidx.annotation.NonNull;

import java.nio.ShortBuffer;

public class AdaptiveAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(@NonNull ShortBuffer originalBuffer, @NonNull ShortBuffer newBuffer, int channels) {
        // Picks by size: more room than input goes to INSERT, less to CUT, and equal sizes to
        // PASS_THROUGH.
        if(originalBuffer.remaining() < newBuffer.remaining())
            INSERT.stretch(originalBuffer, newBuffer, channels);
        else if(originalBuffer.remaining() > newBuffer.remaining())
            CUT.stretch(originalBuffer, newBuffer, channels);
        else
            PASS_THROUGH.stretch(originalBuffer, newBuffer, channels);
    }

}
