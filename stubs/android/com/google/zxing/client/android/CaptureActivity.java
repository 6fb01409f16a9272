/*
 * Stand-in for the ZXing barcode scanner app's camera activity (not served here): an image file
 * stands in for the camera frame and is decoded with the served com.google.zxing core.
 *
 * Intent extra "IMAGE_PATH" (String): path of the image file to decode as the camera frame.
 * Answer, as the scanner gives it: RESULT_OK with "SCAN_RESULT" (the text) and "SCAN_RESULT_FORMAT"
 * (the barcode format's name), or RESULT_CANCELED when there is no image or no code in it.
 * The stand-in keeps no scan history, so "SAVE_HISTORY" has nothing to turn off.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes the given frame as soon as it is created, answers and finishes.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Result result = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        if (result != null) {
            // Only the text and the format are returned. The scanner app also adds extras such as
            // SCAN_RESULT_BYTES when it has them.
            Intent intent = new Intent(getIntent().getAction());
            intent.putExtra("SCAN_RESULT", result.getText());
            intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Returns null when the file is missing or unreadable or holds no code.
     */
    private static Result decode(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap);
        }
        catch (NotFoundException e) {
            return null;
        }
    }
}
