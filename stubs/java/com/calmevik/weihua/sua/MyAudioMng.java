/*
 * Stand-in for the audio manager of the voice SDK's native SIP stack. Audio is a device here: the
 * settings are kept so the app can read them back, and no sound is made or routed.
 */
package com.calmevik.weihua.sua;

public class MyAudioMng {
	public static AudioConfig audioConfig = new AudioConfig();
	public static boolean test_openFec;
	public static boolean IsAiliaoModel;
	public static int test_pkgnum;
	public static int test_g729pkgnum;
	static boolean speakerOn;

	public static void setSpeakerOn(boolean on) {
		speakerOn = on;
	}

	/** Audio tuning values, kept as set. */
	public static class AudioConfig {
		int audioRecordSampleRate, audioPlaySampleRate;
		int speakAudioModeConfType, speakAudioRoute, speakEnabledAEC, speakAECTailLen, speakEnablePlayAgc, speakEnableRecordAgc, speakAudioPlayStreamType;
		int insideAudioModeConfType, insideAudioRoute, insideEnabledAEC, insideAECTailLen, insideEnablePlayAgc, insideEnableRecordAgc, insideAudioPlayStreamType;
		float speakPlayExtraAmp, speakRecordExtraAmp, insidePlayExtraAmp, insideRecordExtraAmp;

		public void setAudioRecordSampleRate(int v) { audioRecordSampleRate = v; }
		public void setAudioPlaySampleRate(int v) { audioPlaySampleRate = v; }
		public void setSpeakAudioModeConfType(int v) { speakAudioModeConfType = v; }
		public void setSpeakAudioRoute(int v) { speakAudioRoute = v; }
		public void setSpeakEnabledAEC(int v) { speakEnabledAEC = v; }
		public void setSpeakAECTailLen(int v) { speakAECTailLen = v; }
		public void setSpeakEnablePlayAgc(int v) { speakEnablePlayAgc = v; }
		public void setSpeakEnableRecordAgc(int v) { speakEnableRecordAgc = v; }
		public void setSpeakPlayExtraAmp(float v) { speakPlayExtraAmp = v; }
		public void setSpeakRecordExtraAmp(float v) { speakRecordExtraAmp = v; }
		public void setSpeakAudioPlayStreamType(int v) { speakAudioPlayStreamType = v; }
		public void setInsideAudioModeConfType(int v) { insideAudioModeConfType = v; }
		public void setInsideAudioRoute(int v) { insideAudioRoute = v; }
		public void setInsideEnabledAEC(int v) { insideEnabledAEC = v; }
		public void setInsideAECTailLen(int v) { insideAECTailLen = v; }
		public void setInsideEnablePlayAgc(int v) { insideEnablePlayAgc = v; }
		public void setInsideEnableRecordAgc(int v) { insideEnableRecordAgc = v; }
		public void setInsidePlayExtraAmp(float v) { insidePlayExtraAmp = v; }
		public void setInsideRecordExtraAmp(float v) { insideRecordExtraAmp = v; }
		public void setInsideAudioPlayStreamType(int v) { insideAudioPlayStreamType = v; }
	}
}
