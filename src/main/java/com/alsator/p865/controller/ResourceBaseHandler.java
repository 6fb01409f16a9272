package com.alsator.p865.controller;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base for handlers that upload photos the user picked or captured: prepares such a photo in
 * place before it is sent.
 */
public abstract class ResourceBaseHandler extends UserBaseHandler
{
	/**
	 * Longest side, in pixels, of a prepared photo.
	 */
	private static final int ImageSizeMax = 1024;
	/**
	 * JPEG quality from 0 to 100, used when the photo is written back.
	 */
	private static final int ImageQuality = 90;

	/**
	 * Rewrites the photo file as an upright JPEG no larger than ImageSizeMax on its longest side:
	 * the camera's EXIF orientation is applied to the pixels. A file that cannot be decoded is
	 * left as it is.
	 */
	protected void saveImage(File file)
	{
		Bitmap bitmap = Styles.getBitmapFromFile(file, new CustomView.Size(ImageSizeMax, ImageSizeMax));

		if (bitmap == null)
		{
			return;
		}

		Matrix matrix = new Matrix();

		// scale
		float scale = Math.min(1f, (float)ImageSizeMax / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// The scale is capped at 1, so small photos are never enlarged. A 2048x1536 bitmap gets
		// 0.5 and becomes 1024x768.
		matrix.postScale(scale, scale);

		// orientation
		try
		{
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());

			// Each post-operation applies after the scaling. A missing tag counts as normal and
			// leaves the matrix at scale only.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					matrix.postScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					matrix.postScale(1, -1);
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					matrix.postRotate(90);
					matrix.postScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					matrix.postRotate(270);
					matrix.postScale(-1, 1);
					break;
			}
		}
		catch (IOException exception)
		{
		}

		// With an identity matrix createBitmap may hand back the source bitmap itself; hence the
		// comparison before recycling.
		Bitmap bitmapPrepared = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// write back as JPEG
		try
		{
			FileOutputStream stream = new FileOutputStream(file);

			try
			{
				bitmapPrepared.compress(Bitmap.CompressFormat.JPEG, ImageQuality, stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch (IOException exception)
		{
		}

		// Recycled only when it is a distinct bitmap, so no bitmap is recycled twice.
		if (bitmapPrepared != bitmap)
		{
			bitmapPrepared.recycle();
		}
		bitmap.recycle();
	}
}
