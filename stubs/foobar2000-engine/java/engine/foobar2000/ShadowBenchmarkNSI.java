// Engine stand-in: the benchmark: decodes the chosen WAV tracks passes x threads times (through its own DSP chain
// and an optional conversion to integer samples with dither) on worker threads, then tells the time and speed.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.MessageBoxNSI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.ixbera.foobar2000.BenchmarkNSI", isInAndroidSdk = false)
public class ShadowBenchmarkNSI {
	static class Config {
		int passes = 1, threads = 1, bits = 16;
		boolean postProc, fullBuffer = true, toInt, dither;
		final Dsp.Chain chain = new Dsp.Chain("dsp.benchmarkChain");
	}

	static Config config(long h) {
		return (Config) Engine.handles.resolve(h);
	}

	@Implementation protected static int getCPUCount() { return Runtime.getRuntime().availableProcessors(); }
	@Implementation protected long initConfigN() { return Engine.handles.add(new Config()); }
	@Implementation protected void deleteConfigN(long c) { Engine.handles.release(c); }
	@Implementation protected String getDSPSummaryN(long c) { return config(c).chain.summary(); }
	@Implementation protected boolean canPostProc() { return false; }
	@Implementation protected int getPassesN(long c) { return config(c).passes; }
	@Implementation protected void setPassesN(long c, int v) { config(c).passes = Math.max(1, v); }
	@Implementation protected int getThreadsN(long c) { return config(c).threads; }
	@Implementation protected void setThreadsN(long c, int v) { config(c).threads = Math.max(1, Math.min(v, 4 * getCPUCount())); }
	@Implementation protected boolean getPostProcN(long c) { return config(c).postProc; }
	@Implementation protected void setPostProcN(long c, boolean v) { config(c).postProc = v; }
	@Implementation protected boolean getFullBufferN(long c) { return config(c).fullBuffer; }
	@Implementation protected void setFullBufferN(long c, boolean v) { config(c).fullBuffer = v; }
	@Implementation protected boolean getToIntN(long c) { return config(c).toInt; }
	@Implementation protected void setToIntN(long c, boolean v) { config(c).toInt = v; }
	@Implementation protected int getBitsN(long c) { return config(c).bits; }
	@Implementation protected void setBitsN(long c, int v) { config(c).bits = Math.max(8, Math.min(v, 32)); }
	@Implementation protected boolean getDitherN(long c) { return config(c).dither; }
	@Implementation protected void setDitherN(long c, boolean v) { config(c).dither = v; }

	@Implementation
	protected String getThreadsText() {
		return "Threads: " + ((Config) Engine.handles.resolve((Long) Prompts.field(real, "mNativeConfig"))).threads;
	}

	@Implementation
	protected String getCoresText() {
		return "CPU cores: " + getCPUCount();
	}

	@Implementation
	protected String getPassesText() {
		return "Passes: " + ((Config) Engine.handles.resolve((Long) Prompts.field(real, "mNativeConfig"))).passes;
	}

	@org.robolectric.annotation.RealObject Object real;

	@Implementation
	protected void configureDSPN(Fb2kMenuContext caller, long c) {
		Engine.withHandle(config(c).chain, h -> Prompts.callStatic("PrefsDSP", "start", caller, h));
	}

	@Implementation
	protected void startBenchmarkN(long c, long trackList, Fb2kMenuContext caller) {
		Config cfg = config(c);
		List<Library.Track> tracks = ContextMenus.tracksOf(Engine.handles.resolve(trackList));
		AtomicBoolean cancelled = new AtomicBoolean();
		long job = Engine.handles.add(cancelled);
		Object progress = caller.pushProgress(job, 4, "Benchmark");
		int total = tracks.size() * cfg.passes;
		new Thread(() -> {
			AtomicInteger done = new AtomicInteger(), decoded = new AtomicInteger();
			AtomicLong audioMs = new AtomicLong();
			long started = System.nanoTime();
			ExecutorService pool = Executors.newFixedThreadPool(cfg.threads);
			for (int pass = 0; pass < cfg.passes; ++pass) {
				for (Library.Track t : tracks) {
					pool.execute(() -> {
						if (cancelled.get()) return;
						long ms = decode(t, cfg);
						audioMs.addAndGet(Math.max(ms, 0));
						if (ms >= 0) decoded.incrementAndGet();
						int n = done.incrementAndGet();
						Engine.inMainThread(() -> {
							Prompts.call(progress, "setItem", t.title);
							Prompts.call(progress, "setProgress", n * 100 / Math.max(1, total));
						});
					});
				}
			}
			pool.shutdown();
			try {
				pool.awaitTermination(1, TimeUnit.HOURS);
			} catch (InterruptedException e) {
				return;
			}
			double seconds = (System.nanoTime() - started) / 1e9;
			Engine.inMainThread(() -> {
				boolean wasCancelled = cancelled.get();
				Prompts.call(progress, "shutdown");
				Engine.handles.release(job);
				if (wasCancelled) return;
				MessageBoxNSI.start(caller, "Benchmark", String.format(Locale.ROOT, "Decoded %d of %d tracks in %.3f s\nAudio length: %.3f s\nSpeed: %.1fx realtime",
						decoded.get(), total, seconds, audioMs.get() / 1000.0, audioMs.get() / 1000.0 / Math.max(seconds, 1e-6)));
			});
		}, "benchmark").start();
	}

	/** Decodes a track once; returns its length in ms (-1 when it cannot be decoded). */
	static long decode(Library.Track t, Config cfg) {
		try (InputStream in = Media.open(t.path)) {
			// Any track that is not a readable WAV makes readWav throw, and that track is counted
			// as not decoded; the benchmark in foobar2000 decodes every format its decoders
			// support.
			Media.Wav wav = Media.readWav(in);
			InputStream src = cfg.fullBuffer ? new java.io.ByteArrayInputStream(in.readAllBytes()) : in;
			Dsp.Run dsp = new Dsp.Run(cfg.chain, wav, 1);
			Random noise = new Random(1);
			byte[] buf = new byte[wav.rate * wav.channels * wav.bits / 8 / 10];
			int n;
			while ((n = src.readNBytes(buf, 0, buf.length)) > 0) {
				byte[] out = dsp.process(buf, n);
				if (cfg.toInt) {
					double scale = Math.pow(2, cfg.bits - 1) - 1;
					for (int s = 0; s + wav.bits / 8 <= out.length; s += wav.bits / 8) {
						double v = Dsp.sample(out, s, wav.bits) * scale + (cfg.dither ? noise.nextDouble() - noise.nextDouble() : 0);
						Dsp.put(out, s, wav.bits, Math.rint(v) / scale);
					}
				}
			}
			return wav.durationMs();
		} catch (Exception e) {
			return -1;
		}
	}
}
