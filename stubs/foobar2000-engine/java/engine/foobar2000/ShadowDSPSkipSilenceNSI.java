// Engine stand-in: Skip Silence's settings.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.DSPSkipSilenceNSI", isInAndroidSdk = false)
public class ShadowDSPSkipSilenceNSI {
	@Implementation protected int getThreshold() { return Dsp.SkipSilence.threshold(); }
	@Implementation protected void setThreshold(int v) { Engine.config.setInt("dsp.skipSilence.threshold", v); }
	@Implementation protected int getMinDuration() { return Dsp.SkipSilence.minDuration(); }
	@Implementation protected void setMinDuration(int v) { Engine.config.setInt("dsp.skipSilence.minDuration", v); }
	@Implementation protected boolean getLeaveInitial() { return Dsp.SkipSilence.leaveInitial(); }
	@Implementation protected void setLeaveInitial(boolean v) { Engine.config.setInt("dsp.skipSilence.leaveInitial", v ? 1 : 0); }

	@Implementation
	protected void resetData() {
		for (String v : new String[] { "threshold", "minDuration", "leaveInitial" }) Engine.config.remove("dsp.skipSilence." + v);
	}
}
