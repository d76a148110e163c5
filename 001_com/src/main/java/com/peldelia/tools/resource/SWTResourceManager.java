/*
 * Static caches for fonts, colours and images. Each getter builds a key and returns the cached
 * object when there is one; otherwise it creates the object on the current display and stores it.
 */
package com.peldelia.tools.resource;

import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * 字体、颜色和图片的缓存，同一资源只创建一次。
 */
public class SWTResourceManager {
	private static HashMap<String, Font> fontMap = new HashMap<String, Font>();
	private static HashMap<RGB, Color> colorMap = new HashMap<RGB, Color>();
	private static HashMap<String, Image> imageMap = new HashMap<String, Image>();

	public static Font getFont(String name, int height, int style) {
		String key = name + "|" + height + "|" + style; //$NON-NLS-1$ //$NON-NLS-2$
		Font font = fontMap.get(key);
		if (font == null) {
			// Display.getCurrent is null off the UI thread, so these getters have to be called on
			// it.
			font = new Font(Display.getCurrent(), new FontData(name, height, style));
			fontMap.put(key, font);
		}
		return font;
	}

	public static Color getColor(int r, int g, int b) {
		// RGB implements equals and hashCode, so equal components find the same Color.
		RGB rgb = new RGB(r, g, b);
		Color color = colorMap.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colorMap.put(rgb, color);
		}
		return color;
	}

	/**
	 * 以clazz.getResourceAsStream读取图片，"/"开头的路径从根读取，否则从clazz所在的包读取；读取不到返回null
	 */
	public static Image getImage(Class<?> clazz, String path) {
		// The class is part of the key because a relative path resolves from that class's package.
		String key = clazz.getName() + "|" + path; //$NON-NLS-1$
		Image image = imageMap.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				// A missing or unreadable image is not cached, so each later call tries the load
				// again.
				if (in == null)
					return null;
				image = new Image(Display.getCurrent(), in);
			} catch (Exception e) {
				return null;
			}
			imageMap.put(key, image);
		}
		return image;
	}
}
