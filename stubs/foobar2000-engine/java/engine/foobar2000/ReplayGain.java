// Engine stand-in: ReplayGain: source and processing modes and the two preamps (kept in config), the gains a scan
// computes for tracks (kept in config), the scale factor playback applies, and the scanner on a worker thread.
package engine.foobar2000;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

class ReplayGain {
	static final float PREAMP_MIN = -12, PREAMP_MAX = 12;
	static final int SOURCE_NONE = 0, SOURCE_TRACK = 1, SOURCE_ALBUM = 2;
	static final int PROCESS_NONE = 0, PROCESS_GAIN = 1, PROCESS_GAIN_PEAK = 2, PROCESS_PEAK = 3;
	/** The loudness a scan aims at, as an RMS level in dBFS. */
	static final double REFERENCE_DB = -20;

	static int sourceMode() { return Engine.config.getInt("rg.sourceMode", SOURCE_NONE); }
	static int processingMode() { return Engine.config.getInt("rg.processingMode", PROCESS_NONE); }
	static float preamp(int which) { return Float.parseFloat(Engine.config.getString("rg.preamp" + which, which == 1 ? "0" : "-6")); }

	/** Sets a preamp, clamped to the slider's range; returns what was set. */
	static float setPreamp(int which, float db) {
		float v = Math.max(PREAMP_MIN, Math.min(PREAMP_MAX, db));
		Engine.config.setString("rg.preamp" + which, Float.toString(v));
		return v;
	}

	/** A track's scan result: track gain, track peak, album gain, album peak; or null. */
	static double[] info(Library.Track t) {
		String v = Engine.config.getString("rg." + t.path, "");
		if (v.isEmpty()) return null;
		String[] f = v.split(",");
		return new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]) };
	}

	static String describe(Library.Track t) {
		double[] i = info(t);
		return i == null ? "ReplayGain: not scanned" : String.format(Locale.ROOT, "ReplayGain track gain: %+.2f dB, peak %.4f; album gain: %+.2f dB, peak %.4f", i[0], i[1], i[2], i[3]);
	}

	/** The factor playback scales a track by. */
	static double scale(Library.Track t) {
		int source = sourceMode(), mode = processingMode();
		if (source == SOURCE_NONE || mode == PROCESS_NONE) return 1;
		double[] i = info(t);
		if (i == null) return mode == PROCESS_PEAK ? 1 : Math.pow(10, preamp(2) / 20);
		double gainDb = source == SOURCE_ALBUM ? i[2] : i[0], peak = source == SOURCE_ALBUM ? i[3] : i[1];
		double gain = Math.pow(10, (gainDb + preamp(1)) / 20), limit = peak > 0 ? 1 / peak : Double.MAX_VALUE;
		switch (mode) {
		case PROCESS_GAIN: return gain;
		case PROCESS_GAIN_PEAK: return Math.min(gain, limit);
		default: return Math.min(1, limit);
		}
	}

	/** Sum of squares, sample count and peak of a track's samples; null when it is not a WAV that can be read. */
	static double[] measure(Library.Track t) {
		try (InputStream in = Media.open(t.path)) {
			// Only WAV files are measured here, so other formats give null and stay unscanned,
			// unlike foobar2000, whose scanner reads any format it can decode.
			Media.Wav wav = Media.readWav(in);
			int bytes = wav.bits / 8;
			byte[] buf = new byte[bytes * 4096];
			double sum = 0, peak = 0;
			long count = 0;
			int n;
			while ((n = in.readNBytes(buf, 0, buf.length)) > 0) {
				for (int s = 0; s + bytes <= n; s += bytes) {
					double v = Dsp.sample(buf, s, wav.bits);
					sum += v * v;
					peak = Math.max(peak, Math.abs(v));
					++count;
				}
			}
			return new double[] { sum, count, peak };
		} catch (Exception e) {
			return null;
		}
	}

	static double gainFor(double sum, double count) {
		double rms = Math.sqrt(sum / Math.max(1, count));
		// The gain comes from plain RMS against REFERENCE_DB, not from the EBU R128 loudness that
		// foobar2000's scanner measures.
		return rms <= 0 ? 0 : REFERENCE_DB - 20 * Math.log10(rms);
	}

	/** Scans tracks album by album; stops when cancelled; reports progress (done, total) and returns how many were scanned. */
	static int scan(List<Library.Track> tracks, java.util.function.BooleanSupplier cancelled, java.util.function.BiConsumer<Integer, Library.Track> progress) {
		int done = 0, scanned = 0;
		for (List<Library.Track> album : Library.albums(tracks).values()) {
			double[][] m = new double[album.size()][];
			double sum = 0, count = 0, peak = 0;
			for (int i = 0; i < album.size(); ++i) {
				if (cancelled.getAsBoolean()) return scanned;
				progress.accept(done, album.get(i));
				m[i] = measure(album.get(i));
				++done;
				if (m[i] == null) continue;
				++scanned;
				sum += m[i][0];
				count += m[i][1];
				peak = Math.max(peak, m[i][2]);
			}
			for (int i = 0; i < album.size(); ++i) {
				if (m[i] == null) continue;
				Engine.config.setString("rg." + album.get(i).path, String.format(Locale.ROOT, "%.4f,%.6f,%.4f,%.6f", gainFor(m[i][0], m[i][1]), m[i][2], gainFor(sum, count), peak));
			}
		}
		return scanned;
	}
}
