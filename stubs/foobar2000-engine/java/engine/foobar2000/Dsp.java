// Engine stand-in: DSP. A chain of DSPs (order and enabled state kept in config; the benchmark has its own chain):
// Skip Silence (configurable), Downmix to mono, Reverse stereo; then ReplayGain scaling. Works on PCM WAV samples.
package engine.foobar2000;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class Dsp {
	static final String[] IDS = { "skipsilence", "downmix", "reverse" };
	static final String[] NAMES = { "Skip Silence", "Downmix to mono", "Reverse stereo channels" };

	/** An ordered list of DSPs with their enabled state, kept under a config name. */
	static class Chain {
		final String var;
		final List<String> ids = new ArrayList<String>();
		final List<Boolean> enabled = new ArrayList<Boolean>();

		Chain(String var) {
			this.var = var;
			for (String e : Engine.config.getString(var, "skipsilence:0,downmix:0,reverse:0").split(",")) {
				ids.add(e.split(":")[0]);
				enabled.add(e.endsWith(":1"));
			}
		}

		void save() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.size(); ++i) sb.append(i > 0 ? "," : "").append(ids.get(i)).append(enabled.get(i) ? ":1" : ":0");
			Engine.config.setString(var, sb.toString());
		}

		String name(int i) {
			return NAMES[java.util.Arrays.asList(IDS).indexOf(ids.get(i))];
		}

		String summary() {
			List<String> on = new ArrayList<String>();
			for (int i = 0; i < ids.size(); ++i) if (enabled.get(i)) on.add(name(i));
			return on.isEmpty() ? "None" : String.join(", ", on);
		}
	}

	/** Skip Silence settings: threshold (dB), minimum silence (ms), whether the silence a track starts with stays. */
	static class SkipSilence {
		static int threshold() { return Engine.config.getInt("dsp.skipSilence.threshold", -60); }
		static int minDuration() { return Engine.config.getInt("dsp.skipSilence.minDuration", 1000); }
		static boolean leaveInitial() { return Engine.config.getInt("dsp.skipSilence.leaveInitial", 1) != 0; }
	}

	static Chain playback() {
		return new Chain("dsp.chain");
	}

	/** Sample values of PCM data (8-bit unsigned, 16-bit, 32-bit float), as -1..1. */
	static double sample(byte[] b, int at, int bits) {
		switch (bits) {
		case 8: return ((b[at] & 0xFF) - 128) / 128.0;
		case 16: return (short) ((b[at] & 0xFF) | (b[at + 1] << 8)) / 32768.0;
		default: return Float.intBitsToFloat((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24);
		}
	}

	static void put(byte[] b, int at, int bits, double v) {
		v = Math.max(-1, Math.min(v, 1));
		switch (bits) {
		case 8: b[at] = (byte) (Math.round(v * 127) + 128); break;
		case 16: {
			int s = (int) Math.round(v * 32767);
			b[at] = (byte) s;
			b[at + 1] = (byte) (s >> 8);
			break;
		}
		default: {
			int s = Float.floatToIntBits((float) v);
			for (int i = 0; i < 4; ++i) b[at + i] = (byte) (s >> (8 * i));
		}
		}
	}

	/** The DSP state of one track's playback (or benchmark run). */
	static class Run {
		final Media.Wav wav;
		final List<String> active = new ArrayList<String>();
		final double gain;
		private final int frame, bytes;
		private final ByteArrayOutputStream silence = new ByteArrayOutputStream();
		private long silentFrames;
		private boolean heardSound, dropping;

		Run(Chain chain, Media.Wav wav, double gain) {
			this.wav = wav;
			this.gain = gain;
			for (int i = 0; i < chain.ids.size(); ++i) if (chain.enabled.get(i)) active.add(chain.ids.get(i));
			bytes = wav.bits / 8;
			frame = bytes * wav.channels;
		}

		/** Processes n bytes of samples; returns the bytes to write. */
		byte[] process(byte[] in, int n) {
			byte[] buf = java.util.Arrays.copyOf(in, n);
			for (String id : active) {
				if (id.equals("downmix") && wav.channels > 1) {
					for (int f = 0; f + frame <= n; f += frame) {
						double sum = 0;
						for (int c = 0; c < wav.channels; ++c) sum += sample(buf, f + c * bytes, wav.bits);
						for (int c = 0; c < wav.channels; ++c) put(buf, f + c * bytes, wav.bits, sum / wav.channels);
					}
				} else if (id.equals("reverse") && wav.channels == 2) {
					for (int f = 0; f + frame <= n; f += frame) {
						double l = sample(buf, f, wav.bits);
						put(buf, f, wav.bits, sample(buf, f + bytes, wav.bits));
						put(buf, f + bytes, wav.bits, l);
					}
				} else if (id.equals("skipsilence")) {
					buf = skipSilence(buf);
				}
			}
			if (gain != 1) {
				for (int s = 0; s + bytes <= buf.length; s += bytes) put(buf, s, wav.bits, sample(buf, s, wav.bits) * gain);
			}
			return buf;
		}

		/** The bytes of silence held back, neither written nor dropped yet. */
		int held() { return silence.size(); }

		/** Holds back silent frames; a run longer than the minimum is dropped (but the one a track starts with, if asked). */
		private byte[] skipSilence(byte[] buf) {
			double threshold = Math.pow(10, SkipSilence.threshold() / 20.0);
			long minFrames = (long) SkipSilence.minDuration() * wav.rate / 1000;
			boolean keepInitial = SkipSilence.leaveInitial();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int f = 0; f + frame <= buf.length; f += frame) {
				boolean silent = true;
				for (int c = 0; c < wav.channels && silent; ++c) silent = Math.abs(sample(buf, f + c * bytes, wav.bits)) < threshold;
				if (silent && (heardSound || !keepInitial)) {
					++silentFrames;
					if (silentFrames > minFrames) {
						dropping = true;
						silence.reset();
					}
					if (!dropping) silence.write(buf, f, frame);
				} else {
					if (silent) {
						out.write(buf, f, frame);
						continue;
					}
					heardSound = true;
					if (!dropping) out.write(silence.toByteArray(), 0, silence.size());
					silence.reset();
					silentFrames = 0;
					dropping = false;
					out.write(buf, f, frame);
				}
			}
			return out.toByteArray();
		}
	}
}
