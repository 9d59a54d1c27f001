/*
 * Colours of the window frames and panels that Gauge draws.
 */
package unnamed;

public class UiTheme {

	private static UiTheme instance;

	public int frameColor = 0xE0C080;
	public int fillColor = 0xC0102040;

	public static UiTheme getInstance() {
		if (instance == null)
			instance = new UiTheme();
		return instance;
	}
}
