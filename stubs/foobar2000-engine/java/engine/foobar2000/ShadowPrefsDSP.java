// Engine stand-in: the DSP Manager's natives over a DSP chain (the playback one, or a benchmark's own).
package engine.foobar2000;

import com.ixbera.foobar2000.DSPSkipSilenceNSI;
import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.PrefsDSP", isInAndroidSdk = false)
public class ShadowPrefsDSP {
	private Dsp.Chain mChain;

	@Implementation
	protected long initN(long manager) {
		mChain = (Dsp.Chain) Engine.handles.resolve(manager);
		return Engine.handles.add(mChain);
	}

	@Implementation protected int dspCount() { return mChain.ids.size(); }
	@Implementation protected String dspName(int index) { return mChain.name(index); }
	@Implementation protected String dspUniqueID(int index) { return mChain.ids.get(index); }
	@Implementation protected boolean dspEnabled(int index) { return mChain.enabled.get(index); }
	@Implementation protected boolean dspConfigurable(int index) { return mChain.ids.get(index).equals("skipsilence"); }

	@Implementation
	protected boolean dspToggle(int index, boolean enable) {
		mChain.enabled.set(index, enable);
		mChain.save();
		return enable;
	}

	@Implementation
	protected void dspSwap(int i1, int i2) {
		java.util.Collections.swap(mChain.ids, i1, i2);
		java.util.Collections.swap(mChain.enabled, i1, i2);
		mChain.save();
	}

	@Implementation
	protected void dspConfigure(int index, Fb2kMenuContext ctx) {
		if (!dspConfigurable(index)) return;
		Engine.withHandle(mChain, h -> DSPSkipSilenceNSI.start(ctx, h));
	}
}
