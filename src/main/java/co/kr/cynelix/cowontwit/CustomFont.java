/*
 * Loads a font asset into the static myNewFace when constructed; it stays null until an instance
 * has been created.
 */
package co.kr.cynelix.cowontwit;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {
	static Typeface myNewFace = null;
	Context mContext;
	CustomFont(Context c) {
		mContext = c;

		myNewFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/DINReg.ttf");
	}

}
