package audio.stretch;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class CutAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(@NonNull ShortBuffer originalBuffer, @NonNull ShortBuffer newBuffer, int channels) {
        // Only shortens; the input must be at least as long as the room in newBuffer.
        if(originalBuffer.remaining() < newBuffer.remaining())
            throw new IllegalArgumentException("Illegal use of CutAudioStretcher");

        // E.g. 100 samples remaining with room for 80: the last 20 are dropped.
        int cantidadACortar = originalBuffer.remaining() - newBuffer.remaining();

        ((Buffer) originalBuffer).limit(originalBuffer.limit() - cantidadACortar);
        // The limit is then restored and the position set to it, so the dropped tail counts as
        // consumed.
        newBuffer.put(originalBuffer);
        ((Buffer) originalBuffer).limit(originalBuffer.limit() + cantidadACortar);
        ((Buffer) originalBuffer).position(originalBuffer.limit());
    }

}
