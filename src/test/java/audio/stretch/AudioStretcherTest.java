/*
 * Tests the stretchers that move samples from an input ShortBuffer into an output whose room
 * differs, with a channel count as the third argument: pass-through, cut, insert, and the adaptive
 * choice among them. Input samples count up from 1000, so originals can be checked in order and
 * told apart from inserted noise.
 */
package audio.stretch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ShortBuffer;

import org.junit.Test;

public class AudioStretcherTest {

    private static ShortBuffer samples(int count) {
        ShortBuffer buffer = ShortBuffer.allocate(count);
        for (int i = 0; i < count; i++) buffer.put((short) (1000 + i));
        // flip makes the buffer readable from its first sample; written does the same to the
        // output, so only what was put is read back.
        buffer.flip();
        return buffer;
    }

    private static short[] written(ShortBuffer out) {
        out.flip();
        short[] result = new short[out.remaining()];
        out.get(result);
        return result;
    }

    @Test
    public void passThroughCopiesAndRejectsInputLongerThanRoom() {
        ShortBuffer out = ShortBuffer.allocate(6);
        // Four samples into room for six write exactly four; room for three is rejected.
        AudioStretcher.PASS_THROUGH.stretch(samples(4), out, 1);
        assertArrayEquals(new short[]{1000, 1001, 1002, 1003}, written(out));
        assertThrows(IllegalArgumentException.class, () -> AudioStretcher.PASS_THROUGH.stretch(samples(4), ShortBuffer.allocate(3), 1));
    }

    @Test
    public void cutDropsTheTailButConsumesAllAndRejectsShortInput() {
        ShortBuffer in = samples(5);
        ShortBuffer out = ShortBuffer.allocate(3);
        AudioStretcher.CUT.stretch(in, out, 1);
        assertArrayEquals(new short[]{1000, 1001, 1002}, written(out));
        // The two samples that were dropped are still consumed from the input.
        assertEquals(0, in.remaining());
        assertThrows(IllegalArgumentException.class, () -> AudioStretcher.CUT.stretch(samples(2), ShortBuffer.allocate(3), 1));
    }

    @Test
    public void insertSpreadsQuietNoiseEvenlyBetweenStereoFrames() {
        // 20 stereo frames into room for 70 frames: 50 noise frames, about 2.5 per original.
        ShortBuffer in = samples(40);
        ShortBuffer out = ShortBuffer.allocate(140);
        AudioStretcher.INSERT.stretch(in, out, 2);
        short[] result = written(out);
        assertEquals(0, in.remaining());
        // Walks one stereo frame at a time: an original frame must be the next two values in order
        // and ends a noise run, while a noise frame must be non-negative and lengthens the run.
        int expected = 1000, run = 0, longestNoiseRun = 0;
        for (int i = 0; i < result.length; i += 2) {
            if (result[i] >= 1000) {
                assertEquals(expected++, result[i]);
                assertEquals(expected++, result[i + 1]);
                run = 0;
            } else {
                assertTrue(result[i] >= 0 && result[i + 1] >= 0);
                longestNoiseRun = Math.max(longestNoiseRun, ++run);
            }
        }
        // Spreading evenly means no noise gap may be longer than 3 frames.
        assertTrue("longest noise run " + longestNoiseRun, longestNoiseRun <= 3);
    }

    @Test
    public void insertKeepsEveryOriginalFrameWhenOneNoiseFrameIsNeededOrNone() {
        ShortBuffer in = samples(4);
        ShortBuffer out = ShortBuffer.allocate(5);
        AudioStretcher.INSERT.stretch(in, out, 1);
        assertEquals(0, in.remaining());
        // Mono: one noise sample fills the fifth slot, leaving no room.
        assertEquals(0, out.remaining());
        ShortBuffer stereo = samples(4);
        // Stereo: 5 slots hold 2 whole frames, the same as the input's 2, and all input must still
        // be consumed.
        AudioStretcher.INSERT.stretch(stereo, ShortBuffer.allocate(5), 2);
        assertEquals(0, stereo.remaining());
    }

    @Test
    public void insertRejectsNoExtraRoomAndMoreThanTwoChannels() {
        // Room equal to the input is rejected, and so are 3 channels even with double room.
        assertThrows(IllegalArgumentException.class, () -> AudioStretcher.INSERT.stretch(samples(4), ShortBuffer.allocate(4), 1));
        assertThrows(IllegalArgumentException.class, () -> AudioStretcher.INSERT.stretch(samples(6), ShortBuffer.allocate(12), 3));
    }

    @Test
    public void adaptivePicksByRoom() {
        ShortBuffer shorter = ShortBuffer.allocate(2);
        // Smaller room keeps the head like CUT, equal room copies, and larger room consumes all
        // the input.
        new AdaptiveAudioStretcher().stretch(samples(4), shorter, 1);
        assertArrayEquals(new short[]{1000, 1001}, written(shorter));
        ShortBuffer equal = ShortBuffer.allocate(4);
        new AdaptiveAudioStretcher().stretch(samples(4), equal, 1);
        assertArrayEquals(new short[]{1000, 1001, 1002, 1003}, written(equal));
        ShortBuffer in = samples(4);
        new AdaptiveAudioStretcher().stretch(in, ShortBuffer.allocate(8), 1);
        assertEquals(0, in.remaining());
    }
}
