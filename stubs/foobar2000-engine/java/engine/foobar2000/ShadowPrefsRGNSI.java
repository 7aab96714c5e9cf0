// Engine stand-in: the ReplayGain page's natives.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.PrefsRGNSI", isInAndroidSdk = false)
public class ShadowPrefsRGNSI {
	@Implementation protected long initNative(long callback) { return Engine.handles.add(this); }
	@Implementation protected float currentPreamp1() { return ReplayGain.preamp(1); }
	@Implementation protected float currentPreamp2() { return ReplayGain.preamp(2); }
	@Implementation protected int currentSourceModeIndex() { return ReplayGain.sourceMode(); }
	@Implementation protected int currentProcessingModeIndex() { return ReplayGain.processingMode(); }
	@Implementation protected void setSourceMode(int v) { Engine.config.setInt("rg.sourceMode", v); }
	@Implementation protected void setProcessingMode(int v) { Engine.config.setInt("rg.processingMode", v); }
	@Implementation protected float setPreamp1(float v) { return ReplayGain.setPreamp(1, v); }
	@Implementation protected float setPreamp2(float v) { return ReplayGain.setPreamp(2, v); }
	@Implementation protected void flushState() { }
	@Implementation protected String getDialogTitle() { return "ReplayGain"; }
}
