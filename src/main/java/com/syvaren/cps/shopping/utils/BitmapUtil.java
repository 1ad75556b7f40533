/*
 * Static image helpers that share no state. One scales a bitmap to the screen width under a height
 * cap. One checks whether an image URL is already held in the ImageLoader singleton's memory or
 * disk cache. One re-encodes a bitmap at falling quality until it fits a kilobyte limit.
 */
package com.syvaren.cps.shopping.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

	/**
	 * Fits the bitmap to the screen width unless that makes it taller than maxHight, then fits the
	 * height instead. Example: screen 1080, bitmap 540x800, maxHight 1000 gives scaleWidth 2 and
	 * height 1600, which is over 1000, so the scale becomes 1000/800 = 1.25 and the result is
	 * 675x1000.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, int maxHight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		try{
			float scaleWidth=SystemConfig.getWidth() / width;
			if (maxHight < (int) (height * scaleWidth)) {

				float scaleWidth2 = maxHight / height;
				return Bitmap.createScaledBitmap(bgimage, (int) (scaleWidth2 * width), maxHight, true);
			}
			else{
				return Bitmap.createScaledBitmap(bgimage, SystemConfig.getWidth(), (int) (height * scaleWidth), true);
			}
        	
        }catch(OutOfMemoryError e){
        	// 内存不足时返回原图
        }
		return bgimage;
	}

	
	private static final String Tag = BitmapUtil.class.getSimpleName();
	/** * 检测图片名称是否已经存在  url_thumb为链接地址 */
	public static boolean checkImageExist(String url_thumb) {
		// The literal text "null" is treated like an empty URL, so it never reaches the caches.
		if (TextUtils.isEmpty(url_thumb) || url_thumb.equals("null")) {
			return false;
		}
		MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
		// 先判断内存中是否存在
		if (memoryCache.get(url_thumb) != null) {
			return true;
		}
		// Reached only on a memory miss; a disk entry counts only if the file still exists.
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		// 再判断图片是否存在于手机存储中
		File file = diskCache.get(url_thumb);
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 对图片进行压缩（去除透明度）
	 * 
	 * @param bitmap
	 *            ;
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int maxkb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 100;
		// Sizes are compared in whole kilobytes by integer division, so 1500 bytes counts as 1.
		// The JPEG qualities tried are 100, 90 and so on down to 20; the loop stops when options
		// reaches 10. The result can therefore still be larger than maxkb.
		while (baos.toByteArray().length / 1024 > maxkb && options != 10) { // 循环判断如果压缩后图片是否大于maxkb,大于继续压缩
			baos.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// 把压缩后的数据存放到baos中
		byte[] b = baos.toByteArray();
		// 把压缩后的数据b转换为bitmap
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

}
