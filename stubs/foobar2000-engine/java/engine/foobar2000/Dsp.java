// Engine stand-in: the DSP chain applied to decoded samples before they are written out.
package engine.foobar2000;

class Dsp {
	/** Processes n bytes of samples in place; returns how many remain. */
	static int process(byte[] buf, int n, Media.Wav wav) {
		return n;
	}
}
