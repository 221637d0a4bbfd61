// A plain stand-in for the platform SDK yzcg, which no registry serves.
package yzcg;

import javax.microedition.midlet.MIDlet;

public final class Cgs {

	private Cgs() {
	}

	/** Hands the start to the game at once: it charges nothing and checks nothing. */
	public static void cg(MIDlet midlet, CL listener, int i, String s, boolean b) {
		listener.onGS();
	}
}
