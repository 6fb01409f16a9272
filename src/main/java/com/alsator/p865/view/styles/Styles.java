/*
 * Holds app-wide static helpers for views: an id counter, sampled bitmap decoding, sp and dp to
 * pixel conversion, fonts loaded from assets and cached in static fields, fixed and overridable
 * colors, sizes, and a string join. Pixel sizes and fonts read the activity returned by
 * MainActivity.getSharedActivity(), so it must be available when they are called. The two accent
 * colors are process-wide state, set through setColor1 and setColor2 and read by color1, color2
 * and colorButtons.
 */
package com.alsator.p865.view.styles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.alsator.p865.MainActivity;
import com.alsator.p865.view.controls.CustomView;

import java.io.File;
import java.util.Locale;

public final class Styles {
	private static int _id = 0;

	/**
	 * Pre-increment on a shared static counter: the first call returns 1, and each later call
	 * returns one more.
	 */
	public static int getUniqueId() {
		return ++_id;
	}

	/**
	 * Doubles the factor while both halved dimensions, divided by it, stay above the request.
	 * Example: 4000x3000 to 500x500 gives halves 2000 and 1500; the factor passes at 1 and 2, and
	 * at 4 the height gives 375, which is not above 500. So the result is 4, and the decode is
	 * 1000x750.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap getBitmapFromData(byte[] data, CustomView.Size targetSize) {
		return getBitmap(null, data, targetSize);
	}

	public static Bitmap getBitmapFromFile(String filePath, CustomView.Size targetSize) {
		if (filePath == null) {
			return null;
		}
		return getBitmapFromFile(new File(filePath), targetSize);
	}

	public static Bitmap getBitmapFromFile(File file, CustomView.Size targetSize) {
		return getBitmap(file, null, targetSize);
	}

	public static Bitmap getBitmap(File file, byte[] data, CustomView.Size targetSize) {
		// A missing file gives null; when file is null, data must be non-null because its length
		// is read.
		if (file != null && !file.exists()) {
			return null;
		}

		Bitmap bmp = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight, so the sample size can be chosen before any
		// pixels are allocated.
		options.inJustDecodeBounds = true;
		if (file != null) {
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} else {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetSize.width, targetSize.height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		if (file != null) {
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		else {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		return bmp;
	}

	public static float ConvertSPToPX(float sp) {
		// scaledDensity also includes the user's font scale setting, so sp sizes follow it.
		return sp * MainActivity.getSharedActivity().getResources().getDisplayMetrics().scaledDensity;
	}

	public static int ConvertDPToPX(float dp) {
		// Rounds up, so any positive dp gives at least one pixel; for example, 1dp at density 1.5
		// is 2 px.
		return (int)Math.ceil(dp * MainActivity.getSharedActivity().getResources().getDisplayMetrics().density);
	}

	public static Locale locale() {
		return Locale.US;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Fonts.

	private static Typeface _fontDefault = null;
	private static Typeface _fontMedium = null;
	private static Typeface _fontBold = null;
	private static Typeface _fontLight = null;

	public static Typeface fontDefault() {
		if (_fontDefault == null) {
			_fontDefault = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Regular-V01.1.ttf");
		}
		return _fontDefault;
	}

	public static Typeface fontMedium() {
		if (_fontMedium == null) {
			_fontMedium = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Medium-V01.1.ttf");
		}
		return _fontMedium;
	}

	public static Typeface fontBold() {
		if (_fontBold == null) {
			_fontBold = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Bold-V01.1.ttf");
		}
		return _fontBold;
	}

	public static Typeface fontUltraLight() {
		// Creates a new Typeface from the asset on each call, unlike fontName3, which caches the
		// same file in _fontLight.
		return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Light-V01.1.ttf");
	}

	public static Typeface fontName1() {
		// Shares _fontMedium with fontMedium, so both return the same object once either has
		// loaded it.
		if (_fontMedium == null) {
			_fontMedium = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Medium-V01.1.ttf");
		}
		return _fontMedium;
	}

	public static Typeface fontName2() {
		// Shares _fontDefault with fontDefault.
		if (_fontDefault == null) {
			_fontDefault = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Regular-V01.1.ttf");
		}
		return _fontDefault;
	}

	public static Typeface fontName3() {
		if (_fontLight == null) {
			_fontLight = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/IBMPlexSans-Light-V01.1.ttf");
		}
		return _fontLight;
	}

	public static float fontSizeSmall() {
		return ConvertSPToPX(13f);
	}

	public static float fontSizeDefault() {
		return ConvertSPToPX(15f);
	}

	public static float fontSize1() {
		return ConvertSPToPX(20f);
	}

	public static float fontSize2() {
		return ConvertSPToPX(18f);
	}

	public static float fontSize3() {
		return ConvertSPToPX(14f);
	}

	public static float fontSize4() {
		return ConvertSPToPX(12f);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Sizes and paddings.

	public static int marginDefault() {
		return ConvertDPToPX(10f);
	}

	public static int marginSeparator() {
		return ConvertDPToPX(1f);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Colors.

	public static int colorBackgroundWindow() {
		return colorWhite();
	}

	public static int colorBackgroundDefault() {
		return Color.WHITE;
	}

	public static int colorBackgroundAlternative1() {
		return Color.rgb(227, 227, 227);
	}

	public static int colorTextDefault() {
		return Color.rgb(51, 51, 51);
	}

	public static int colorTextAlternative1() {
		return Color.rgb(170, 170, 170);
	}

	public static int colorDefaultLight() {
		return Color.rgb(0, 25, 43);
	}

	public static int colorDefaultDark() {
		return Color.rgb(22, 22, 22);
	}

	public static int colorDefault() {
		return Color.rgb(119, 118, 119);
	}

	private static final int ColorDefault1 		= Color.rgb(5, 74, 218);
	/**
	 * Both accent colors share one default value.
	 */
	private static final int ColorDefault2 		= ColorDefault1;
	/**
	 * Zero means unset: color1 and color2 return the default while the field is 0, so passing 0 to
	 * a setter restores the default.
	 */
	private static int _color1 					= 0;
	private static int _color2 					= 0;

	public static int color1() {
		return _color1 != 0 ? _color1 : ColorDefault1;
	}

	public static void setColor1(int color) {
		_color1 = color;
	}

	public static int color2() {
		return _color2 != 0 ? _color2 : ColorDefault2;
	}

	public static void setColor2(int color) {
		_color2 = color;
	}

	public static int colorWhite() {
		return Color.WHITE;
	}

	public static int colorSeparator() {
		return Color.rgb(236, 240, 242);
	}

	public static int colorButtons() {
		// Follows color2, so setColor2 also changes the button color.
		return color2();
	}

	public static int colorGray() {
		return Color.rgb(224, 224, 224);
	}

	public static int colorGray2() {
		return Color.rgb(209, 209, 209);
	}

	public static int colorDisagree() {
		return Color.rgb(173, 173, 176);
	}

	public static float disabledButtonAlpha() {
		return 0.3f;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Static heights.

	public static int heightDefault1() {
		return ConvertDPToPX(45f);
	}

	/**
	 * Skips null and empty strings and puts the separator only between kept ones; ("-", "a", null,
	 * "", "b") gives "a-b", and no kept strings give "".
	 */
	public static String stringJoin(String separator, String... strings) {
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < strings.length; i++) {
			String str = strings[i];
			if (str != null && str.length() != 0) {
				if (result.length() > 0) {
					result.append(separator);
				}
				result.append(str);
			}
		}

		return result.toString();
	}
}
