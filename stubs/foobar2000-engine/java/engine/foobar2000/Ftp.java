// Engine stand-in: foobar2000's FTP server (the FTP* natives), over the FTP helper both apps share.
package engine.foobar2000;

class Ftp {
	static final int DEFAULT_PORT = 2121;

	static boolean isRunning() {
		return false;
	}

	static void toggle(boolean op) {
	}

	static String address() {
		return "";
	}
}
