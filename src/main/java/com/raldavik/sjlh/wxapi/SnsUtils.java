/*
 * Turns Android bitmaps into PNG or other compressed byte arrays, builds shrunken share
 * thumbnails, and decodes images from files, resources or byte arrays with subsampling so large
 * sources fit a size budget. The file loaders chain private steps in a fixed order: decode with an
 * inSampleSize from the bounds pass, rotate by the EXIF orientation, optionally scale to fit, then
 * copy to a mutable ARGB_8888 bitmap. Most steps that make a new bitmap recycle their input, so
 * callers must use only the returned bitmap afterwards. MAX_PHOTO_WIDTH and MAX_PHOTO_HEIGHT are
 * shared mutable statics read by every loader that takes no explicit size.
 */
package com.raldavik.sjlh.wxapi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SnsUtils : 通用函数
 * 
 */
public class SnsUtils {
	private static final String Log_TAG = "SnsUtils";
	/**
	 * Public and non-final, so assigning it changes the limit used by loadBitmap, fitInBitmap and
	 * loadBitmapOverdue everywhere.
	 */
	public static int MAX_PHOTO_HEIGHT = 1024;
	public static int MAX_PHOTO_WIDTH = 1024;

	
	private static final int THUMB_SIZE = 192;
	
	/**
	 * byte[] getThumbData
	 * 
	 * @param srcBitmap 原始位图
	 * 
	 */
	public static byte[] getThumbData(Bitmap srcBitmap) {
		
		// Starts at 192 pixels; getThumbDataInternal shrinks further if the PNG comes out too
		// large.
		return getThumbDataInternal(srcBitmap, THUMB_SIZE);
	}
	
	/**
	 * byte[] getData
	 * 
	 * @param srcBitmap 原始位图
	 * 
	 */
	public static byte[] getData(Bitmap srcBitmap) {
		
		if (srcBitmap == null) {
			return null;
		}
		
		byte[] fullData = null;
		ByteArrayOutputStream fullBAOS = new ByteArrayOutputStream();
		try {
			srcBitmap.compress(CompressFormat.PNG, 100, fullBAOS);
			fullData = fullBAOS.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycles the caller's bitmap even when compression fails, so the argument is
			// unusable after this call.
			srcBitmap.recycle();
			try {
				fullBAOS.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fullData;
	}

	
	/**
	 * String buildTransaction
	 * 
	 * @param type 事务类型前缀
	 * 
	 */
	public static String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp; two calls with the same type in the
		// same millisecond return equal strings.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	/**
	 * byte[] getThumbDataInternal
	 * 
	 * @param srcBitmap 原始位图
	 * 
	 */
	private static byte[] getThumbDataInternal(Bitmap srcBitmap, int thumbSize) {
		
		if (srcBitmap == null) {
			return null;
		}
		
		byte[] result = null;
		
		// scaleImage scales so both sides reach at least thumbSize, so the thumbnail may be larger
		// than thumbSize on one side.
		Bitmap thumbBitmap = scaleImage(srcBitmap, thumbSize, thumbSize);
		if (thumbBitmap == null) {
			return null;
		}
		
		ByteArrayOutputStream thumbBAOS = new ByteArrayOutputStream();
		try {
			thumbBitmap.compress(CompressFormat.PNG, 100, thumbBAOS);
			result = thumbBAOS.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			thumbBitmap.recycle();
			try {
				thumbBAOS.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Retries from the untouched source at 75% of the current size while the PNG exceeds 32
		// KiB, e.g. 192, then 144, 108, 81, until it fits.
		if (null != result && result.length > 32 * 1024) {
			return getThumbDataInternal(srcBitmap, (int)(thumbSize * 0.75));
		}
		return result;
	}
	/**
	 * Bitmap scaleImage
	 * 
	 * @param srcBitmap 原始位图
	 * 
	 */
	public static Bitmap scaleImage(Bitmap srcBitmap, int wantedWidth, int wantedHeight) {
		
		if (srcBitmap == null) {
			return null;
		}
		
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		
		if (width == 0 || height == 0) {
			return null;
		}
		
		Bitmap dstBitmap;
		
		float scaledWidth  = (float) width;
		float scaledHeight = (float) height;
		
		float scaleX = wantedWidth / scaledWidth;
		float scaleY = wantedHeight / scaledHeight;
		// Takes the larger ratio so the result covers the wanted box rather than fitting inside
		// it; e.g. 400x200 to 192x192 gives scaleX 0.48, scaleY 0.96, so the output is 384x192.
		float scale  = scaleX >= scaleY? scaleX : scaleY;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		// With filter false the scaling uses nearest-neighbour sampling.
		dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, false);

		return dstBitmap;
	}
	

	public static Bitmap decodeAndScaleImage(String imgPath, int width, int height) {

		try {
			// To get the bounds of image without output bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);

			// Calc inSampleSize to do scale down, value 1 is no scale.
			int scale = 1;
			// Doubles the sample size while halving again still keeps both sides at or above the
			// request, so the decode never falls below it; e.g. 4000x3000 with 1024x1024 stops at
			// 2, giving about 2000x1500.
			while (options.outWidth/ scale / 2 >= width && options.outHeight / scale/ 2 >= height) {
				scale *= 2;
			}

			// A fresh Options object clears inJustDecodeBounds so the second decode returns
			// pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			
			return BitmapFactory.decodeFile(imgPath, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static Bitmap decodeAndScaleImage(Resources res, int resid,  int width, int height) {

		try {
			// To get the bounds of image without output bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resid, options);

			// Calc inSampleSize to do scale down, value 1 is no scale.
			int scale = 1;
			while (options.outWidth/ scale / 2 >= width && options.outHeight / scale/ 2 >= height) {
				scale *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			
			return BitmapFactory.decodeResource(res, resid, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A null buff throws at buff.length, which the catch turns into a null result.
	 */
	public static Bitmap decodeAndScaleImage(byte[] buff, int width, int height) {

		try {
			// To get the bounds of image without output bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(buff, 0, buff.length, options);

			// Calc inSampleSize to do scale down, value 1 is no scale.
			int scale = 1;
			while (options.outWidth/ scale / 2 >= width && options.outHeight / scale/ 2 >= height) {
				scale *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			
			return BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	 public static byte[] bmpToByteArray(final Bitmap bmp, final CompressFormat format, int quality, final boolean needRecycle) {  

	        ByteArrayOutputStream output = new ByteArrayOutputStream();  
	        // Compresses before recycling, since a recycled bitmap cannot be compressed.
	        bmp.compress(format, quality, output);  
	        if (needRecycle) {  
	            bmp.recycle();  
	        }  
	          
	        byte[] result = output.toByteArray();  
	        try {  
	            output.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	          
	        return result;  
	    }
	 
	  /**
	   * Returns {width, height} scaled to fit inside the wanted box keeping aspect ratio; e.g.
	   * 2000x1000 into 1024x1024: scaleX 0.512 is not above scaleY 1.024, so the result is 1024 by
	   * (int)(512+0.5) = 512.
	   */
	  public static int[] getFitInSize(int srcWidth, int srcHeight, int wantedWidth, int wantedHeight) {
		  
			int[] dstSize = { 0, 0 };
			double scaleX = wantedWidth / (double) srcWidth;
			double scaleY = wantedHeight / (double) srcHeight;

			if (scaleX > scaleY) {
				dstSize[0] = (int) (srcWidth * scaleY + 0.5);
				dstSize[1] = wantedHeight;
			} else {
				dstSize[0] = wantedWidth;
				dstSize[1] = (int) (srcHeight * scaleX + 0.5);
			}

			return dstSize;
		}
	  
	  public static Bitmap loadBitmap(String inPath)
		{
			Bitmap result = decode(inPath, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
			if (result == null)
				return null;

			// copy makes the result mutable ARGB_8888 and recycles the rotated bitmap when it is a
			// separate object.
			return copy(handleOrientation(result, inPath));
		}

	  public static Bitmap loadBitmap(String inPath, boolean isFitIn)
		{
			Bitmap result = decode(inPath, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
			if (result == null)
				return null;

			result = handleOrientation(result, inPath);
			if (isFitIn)
			{
				// Fit-in can also enlarge, because handleFitIn applies the ratio even when it
				// exceeds 1.
				result = handleFitIn(result, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
			}

			return copy(result);
		}
	  
		public static Bitmap fitInBitmap(Bitmap srcBm)
		{
			Bitmap resultBm = handleFitIn(srcBm, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
			resultBm = copy(resultBm);
			return resultBm;
		}

		public static Bitmap loadBitmap(String inPath, boolean isFitIn, int reqWidth, int reqHeight)
		{
			Bitmap result = decode(inPath, reqWidth, reqHeight);
			if (result == null)
				return null;

			result = handleOrientation(result, inPath);
			if (isFitIn)
			{
				result = handleFitIn(result, reqWidth, reqHeight);
			}

			return copy(result);
		}

		public static Bitmap loadBitmap(String inPath, boolean isFitIn, boolean isMutable, int reqWidth, int reqHeight)
		{
			Bitmap result = decode(inPath, reqWidth, reqHeight);
			if (result == null)
				return null;

			result = handleOrientation(result, inPath);
			if (isFitIn)
			{
				result = handleFitIn(result, reqWidth, reqHeight);
			}

			// Only this overload can return the decoded, possibly immutable bitmap without the
			// copy step.
			if (isMutable)
				return copy(result);
			else
				return result;
		}

		/**
		 * Bounds pass first; unreadable or missing files leave outWidth or outHeight at 0 or less
		 * and return null without a pixel decode.
		 */
		private static Bitmap decode(String inPath, int reqWidth, int reqHeight)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(inPath, opts);

			if (opts.outHeight <= 0 || opts.outWidth <= 0)
				return null;

			int sampleSize = Math.max(reqWidth, reqHeight);
			int widthSampleSize = opts.outWidth / sampleSize;
			int heightSampleSize = opts.outHeight / sampleSize;
			// Uses the larger of the two integer ratios against max(reqWidth, reqHeight), at least
			// 1; e.g. 4000x3000 with 1024 gives 3 and 2, so inSampleSize 3.
			sampleSize = widthSampleSize < heightSampleSize ? heightSampleSize : widthSampleSize;
			opts.inSampleSize = sampleSize < 1 ? 1 : sampleSize;

			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Config.ARGB_8888;

			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeFile(inPath, opts);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			catch (Error e)
			{
				// Catching Error also covers out-of-memory during the pixel decode, which then
				// yields null.
				e.printStackTrace();
			}

			return bitmap;
		}

		private static Bitmap handleOrientation(Bitmap in, String inPath)
		{
			ExifInterface exifInterface = null;
			try
			{
				exifInterface = new ExifInterface(inPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			int degree = 0;
			if (exifInterface != null)
			{
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				// Only the three plain rotations change the image; mirrored, normal and undefined
				// orientations leave degree at 0.
				switch (orientation)
				{
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				}
			}

			return degree != 0 ? rotate(in, degree) : in;
		}

		private static Bitmap handleFitIn(Bitmap bitmap, int reqWidth, int reqHeight)
		{
			try
			{
				// scaling
				Matrix matrix = new Matrix();
				float scaleX = reqWidth / (float) bitmap.getWidth();
				float scaleY = reqHeight / (float) bitmap.getHeight();
				// The smaller ratio makes the whole image fit inside reqWidth by reqHeight.
				float scale = scaleX < scaleY ? scaleX : scaleY;

				matrix.postScale(scale, scale);

				Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may return the same object when nothing changes, and recycling it
				// then would destroy the result.
				if (tempBitmap != bitmap)
				{
					bitmap.recycle();
					bitmap = tempBitmap;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}

			return bitmap;
		}

		private static Bitmap copy(Bitmap bitmap)
		{
			try
			{
				// If the copy fails and returns null, the original is already recycled and null is
				// returned.
				Bitmap temp = bitmap.copy(Config.ARGB_8888, true);
				if (temp == bitmap)
					return bitmap;

				bitmap.recycle();

				if (temp != null)
				{
					// Touch width and height to validate the copied bitmap
					int width = temp.getWidth();
					int height = temp.getHeight();
				}

				bitmap = temp;

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}

			return bitmap;
		}
		
		/**
		 * Unlike loadBitmap, computes the fit-in size from the bounds pass before decoding and
		 * scales to it exactly, rotating last.
		 */
		public static Bitmap loadBitmapOverdue(String inPath)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Config.ARGB_8888;
			opts.inInputShareable = true;
			opts.inPurgeable = true;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(inPath, opts);
			// 检测解码是否成功
			if (opts.outHeight <= 0 || opts.outWidth <= 0)
				return null;

			ExifInterface exifInterface = null;
			try
			{
				exifInterface = new ExifInterface(inPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			int rotate = 0;
			// Starts with the sides crossed; the 90 and 270 branches restore them, so getFitInSize
			// below sees the image as displayed after rotation in every case.
			int w = opts.outHeight;
			int h = opts.outWidth;
			if (exifInterface != null)
			{
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				{
					rotate = 180;
					w = opts.outHeight;
					h = opts.outWidth;
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				{
					rotate = 270;
					w = opts.outWidth;
					h = opts.outHeight;
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				{
					rotate = 90;
					w = opts.outWidth;
					h = opts.outHeight;
				}
			}

			// 从配置值获取目标图片的大小
			int[] sizeOut = getFitInSize(h, w, MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
			int fitWidth = sizeOut[0];
			int fitHeight = sizeOut[1];

			int myWidth = 1;
			int myHeight = 1;
			// Each ratio floors the source side over its fit side; e.g. unrotated 4000x3000 fits
			// to 1024x768, giving floor(3000/768)=3 and floor(4000/1024)=3, so inSampleSize 3.
			myHeight = (int)Math.floor((double)w / (double)fitHeight);
			myWidth = (int)Math.floor((double)h / (double)fitWidth);

			opts.inSampleSize = myHeight;
			if (opts.inSampleSize < myWidth) {
				opts.inSampleSize = myWidth;
			}
			if (opts.inSampleSize < 1) {
				opts.inSampleSize = 1;
			}

			opts.inJustDecodeBounds = false;
			Bitmap ret;
			try
			{
				ret = BitmapFactory.decodeFile(inPath, opts);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret = null;
			}
			catch (Error e)
			{
				e.printStackTrace();
				ret = null;
			}
			if(ret==null){
				return ret;
			}
			// For unrotated images the swap puts the fit sizes back into the stored orientation,
			// so fitHeight here holds the stored width target and fitWidth the stored height
			// target.
			if(rotate!= 90 && rotate!=270){
				int t =fitWidth;
				fitWidth = fitHeight;
				fitHeight = t;
			}
			int width = ret.getWidth();
			int height = ret.getHeight();
			// Skips scaling when the decoded bitmap already lies within the targets, then rotates
			// to display orientation.
			if (width <= fitHeight && height <= fitWidth){
				if(rotate > 0)
					ret = rotate(ret, rotate);
				return ret;
			}
			Bitmap tmp = null;
			try{
				// Width argument is fitHeight and height is fitWidth because of the swap above; an
				// Error leaves tmp null, and rotate then returns null.
				tmp = Bitmap.createScaledBitmap(ret, fitHeight, fitWidth, true);
				if(tmp != ret){
					ret.recycle();
				}
			}catch (Error e) {
				e.printStackTrace();
			}
			if(rotate > 0)
				tmp = rotate(tmp, rotate);
			return tmp;
		}
		
		public static  Bitmap rotate(Bitmap bm, int degree)
		{
			if (degree == 0 || bm == null)
				return bm;
			Matrix m = new Matrix();
			// Rotating about the centre lets createBitmap size the output to the rotated bounds,
			// so 90 and 270 swap width and height.
			m.setRotate(degree, (float) bm.getWidth() / 2,
					(float) bm.getHeight() / 2);
			try
			{
				Bitmap bmp2;
				bmp2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m, true);
				if (bm != bmp2)
				{
					bm.recycle();
					bm = bmp2;
				}
				return bm;
			}
			catch (Error error)
			{
				error.printStackTrace();
				// On an Error the input comes back unrotated and not recycled.
				return bm;
			}
		}
		
		public static Bitmap decodeFile(String pathName)
		{
			try
			{
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Config.ARGB_8888;
				return BitmapFactory.decodeFile(pathName, option);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}

			return null;
		}
		
		public static Bitmap bitmapCrop(Bitmap srcbmp, Rect cutRect)
		{
			if (null == srcbmp || null == cutRect)
				return null;

			// A rect with zero or negative width or height makes createBitmap throw; the source
			// bitmap is left untouched.
			Bitmap cutbmp = Bitmap.createBitmap(cutRect.right - cutRect.left, cutRect.bottom - cutRect.top, srcbmp.getConfig());
			Canvas canvas = new Canvas(cutbmp);

			Rect dstrect = new Rect(0, 0, cutRect.right - cutRect.left, cutRect.bottom - cutRect.top);
			// Draws only the cutRect region of the source onto the new bitmap's origin at 1:1
			// size.
			canvas.drawBitmap(srcbmp, cutRect, dstrect, null);
			return cutbmp;
		}
}
