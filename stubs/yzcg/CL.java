// A plain stand-in for the platform SDK yzcg, which no registry serves.
package yzcg;

public interface CL {

	/** Called once the platform lets the game start. */
	void onGS();
}
