/*
 * One image of the animations: its name is known when the animations are loaded and the image
 * itself is read by AnimationLoader.loadImages.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageRes {

	public String name;
	public Image image;

	public ImageRes(String name) {
		this.name = name;
	}

	public void release() {
		image = null;
	}
}
