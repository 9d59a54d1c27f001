/*
 * A script being run by StageRunner: its commands and the next one to run. waiting is set while
 * the script waits for scripted moves or actions, which return to the script screen when done.
 */
package unnamed;

public class Script {

	public byte[][] commands;
	public int next;
	public boolean waiting;

	public Script(byte[][] commands) {
		this.commands = commands;
	}
}
