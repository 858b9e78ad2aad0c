/*
 * Stateless bitmap helpers. The circle and rounded-corner crops first draw an opaque mask shape,
 * then paint the source over it with SRC_IN, so only pixels inside the shape survive.
 * loadImgThumbnail reads the bounds first to pick a power-of-two sample size, then stretches the
 * result to the exact size through zoomBitmap. saveImage and getBitmap pair up by file name over
 * the app's private files. The two URI helpers turn a picked image's URI into a file path.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: round and rounded-corner photos, scaling, thumbnails, and images kept in the
 * app's files.
 */
public class ImageUtils {

	/**
	 * A circle of the given diameter cut from the middle of the source, scaled to fit. A size of
	 * 0 or less (a view not laid out yet) uses the source's shorter side. recycle frees the source.
	 */
	public static Bitmap createCircleImage(Bitmap source, int size, boolean recycle) {
		if (source == null) {
			return null;
		}
		// side is the largest centred square of the source; e.g. a 300x200 source gives 200,
		// cropped from x 50 to 250 and y 0 to 200.
		int side = Math.min(source.getWidth(), source.getHeight());
		if (size <= 0) {
			size = side;
		}
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This opaque circle is the mask; its anti-aliased edge gives the result a soft rim.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the next bitmap only where the circle already has pixels; without it the
		// whole square would show.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, size, size), paint);
		// The result is a new bitmap, so the source may be recycled once it has been drawn.
		if (recycle) {
			source.recycle();
		}
		return target;
	}

	/** The bitmap with its corners rounded by the given radius. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle is the mask that the bitmap is then painted into with
		// SRC_IN.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Draws any drawable into a new bitmap of its intrinsic size (at least 1x1). */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned as is, without drawing, so its size is the
			// bitmap's, not the intrinsic one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables such as plain colours report -1 as their intrinsic size; the floor of 1 keeps
		// createBitmap from getting a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Scales the bitmap to w x h; a size of 0 or less keeps the bitmap as it is. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Decodes the file at about w x h, sampling large images down. */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Doubles the sample while halving once more would still cover w x h, so the decode is
		// never smaller than asked. E.g. 4000x3000 to 500x500 goes to 2, then 4, and stops there
		// because 3000/8 = 375 < 500; it decodes at 1000x750. A failed bounds read or a size of 0
		// keeps the sample at 1.
		while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w
				&& opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so this decode returns pixels. The result is
		// then stretched to exactly w x h without keeping the aspect ratio.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return zoomBitmap(BitmapFactory.decodeFile(filePath, opts), w, h);
	}

	/** Reads an image saved by saveImage from the app's files; null when there is none. */
	public static Bitmap getBitmap(Context context, String fileName) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			// A missing file makes openFileInput throw FileNotFoundException, an IOException,
			// which becomes null here. Data that isn't an image decodes to null as well.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Saves the bitmap as a JPEG under the app's files. */
	public static void saveImage(Context context, String fileName, Bitmap bitmap)
			throws IOException {
		// A null bitmap or a blank name returns quietly without writing anything.
		if (bitmap == null || StringUtil.isEmpty(fileName)) {
			return;
		}
		// MODE_PRIVATE replaces any file of the same name.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// JPEG has no alpha channel, so the transparent corners of a circle image don't
			// survive a save.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** The path of a file:// URI, or null for any other kind. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** The file path the media store keeps for a content:// image URI, or null. */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// query may return null, and an empty result leaves path null too; either way the caller
		// gets null.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
			}
			cursor.close();
		}
		return path;
	}
}
