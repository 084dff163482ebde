package audio.stretch;

import androidx.annotation.NonNull;

import java.nio.ShortBuffer;

public class PassThroughAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(@NonNull ShortBuffer originalBuffer, @NonNull ShortBuffer newBuffer, int channels) {
        // The input must fit, or put would overflow newBuffer; any spare room is left unwritten.
        if(originalBuffer.remaining() > newBuffer.remaining())
            throw new IllegalArgumentException("Illegal use of PassThroughAudioStretcher");

        newBuffer.put(originalBuffer);
    }

}
