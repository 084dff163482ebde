package audio.stretch;

import androidx.annotation.NonNull;

import java.nio.ShortBuffer;

public interface AudioStretcher {

    /**
     * Moves samples from originalBuffer into newBuffer to match newBuffer's remaining room;
     * channels counts interleaved samples per frame.
     */
    public void stretch(@NonNull ShortBuffer originalBuffer, @NonNull ShortBuffer newBuffer, int channels);

    /**
     * Shared instances, reused across calls.
     */
    public static AudioStretcher PASS_THROUGH = new PassThroughAudioStretcher();
    public static AudioStretcher CUT = new CutAudioStretcher();
    public static AudioStretcher INSERT = new InsertAudioStretcher();

}
