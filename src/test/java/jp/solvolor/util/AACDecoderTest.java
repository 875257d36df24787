/*
 * Decodes the committed two-second tone and checks the sample count, the loudness, cancellation
 * and a short output buffer.
 */
package jp.solvolor.util;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AACDecoderTest {
	@Test
	public void decodesToneSegmentToStereoPcm() throws Exception {
		byte[] tone = Files.readAllBytes(Paths.get("stubs", "tone.aac"));
		short[] pcm = new short[960000];
		AACDecoder dec = new AACDecoder();
		dec.start();
		int n = dec.decodeStep(() -> false, tone, tone.length, pcm);
		// A cancel check that always answers true must end the step before it yields samples.
		int cancelled = dec.decodeStep(() -> true, tone, tone.length, pcm);
		// Into a 5000-short buffer the step must still produce something, but never more than
		// fits.
		int small = dec.decodeStep(() -> false, tone, tone.length, new short[5000]);
		dec.stop();
		assertTrue("cancelled " + cancelled, cancelled <= 0);
		assertTrue("small " + small, small > 0 && small <= 5000);
		int loud = 0;
		for (int i = 0; i < n; i++) {
			loud += Math.abs(pcm[i]) > 1000 ? 1 : 0;
		}
		// Two seconds of 48 kHz stereo is 192000 shorts, give or take the encoder's frames.
		assertTrue("shorts " + n, n > 180000 && n < 200000);
		assertTrue("loud " + loud, loud > n / 2);
	}
}
