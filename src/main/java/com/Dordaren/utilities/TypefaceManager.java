package com.Dordaren.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

// Loads the fonts that an xml resource names (<font name="..." file="..."/>) from the assets
public class TypefaceManager {
	
	private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	
	public static void initialize(Context context, int xmlResId) {
		if (!typefaces.isEmpty()) {
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("font")) {
					typefaces.put(parser.getAttributeValue(null, "name"),
							Typeface.createFromAsset(context.getAssets(), parser.getAttributeValue(null, "file")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}
	
	// null until initialize has loaded that font
	public static Typeface getTypeface(String name) {
		return typefaces.get(name);
	}
}
