/*
 * Checks phone numbers and passwords with regular expressions, loads network images into
 * ImageViews through Universal Image Loader, sizes a ListView to fit all its rows, and turns
 * elapsed milliseconds into a relative-time label. Every image method goes through the private
 * display method, which builds cached options. Any resizing or round cropping happens inside the
 * BitmapDisplayer it plugs in, once the bitmap has arrived.
 */
package com.drabebex.logistics.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabebex.logistics.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.regex.Pattern;

/** Input checks, image loading helpers and small formatting helpers. */
public class Tool {

	/**
	 * True only for eleven digits starting with 1; null gives false.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && Pattern.matches("^1\\d{10}$", phoneNumber);
	}

	/**
	 * Accepts 6 to 15 ASCII letters or digits and nothing else; null gives false.
	 */
	public static boolean isPasword(String password) {
		return password != null && Pattern.matches("^[0-9A-Za-z]{6,15}$", password);
	}

	/**
	 * Scales the loaded bitmap to exactly width by height, ignoring its aspect ratio.
	 */
	public static void getImage(ImageView imageView, String url, final int width, final int height, Bitmap defaultBitmap) {
		display(imageView, url, defaultBitmap, new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				imageAware.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
			}
		});
	}

	public static void getImageForWith(ImageView imageView, String url, final int width, Bitmap defaultBitmap) {
		display(imageView, url, defaultBitmap, new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				// Keeps the aspect ratio with integer arithmetic, so a 400x300 image at width 200
				// gets height 150.
				int height = bitmap.getHeight() * width / bitmap.getWidth();
				imageAware.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
			}
		});
	}

	public static void getRoundBitmap(ImageView imageView, String url, Bitmap defaultBitmap) {
		display(imageView, url, defaultBitmap, new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				imageAware.setImageBitmap(toRoundBitmap(bitmap));
			}
		});
	}

	public static void getImage2(ImageView imageView, String url, Bitmap defaultBitmap) {
		display(imageView, url, defaultBitmap, null);
	}

	/**
	 * Caches in memory and on disk. A non-null default bitmap is shown while loading, for an empty
	 * URL and on failure. A null displayer leaves the library's default display in place.
	 */
	private static void display(ImageView imageView, String url, Bitmap defaultBitmap, BitmapDisplayer displayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true);
		if (defaultBitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), defaultBitmap);
			builder.showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		// Uses the loader held statically by BaseActivity.
		BaseActivity.imageLoader.displayImage(url, imageView, builder.build());
	}

	/**
	 * Crops the centred square and masks it to a circle: a 400x300 bitmap gives size 300, a shader
	 * shifted left by 50, and a circle of radius 150 centred at 150,150.
	 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Measures every row unconstrained and sets the list height to the sum of the rows plus the
	 * dividers between them, so every row fits without the list scrolling; a null adapter leaves
	 * the list unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Reports only the largest whole unit. For example, 90,000,000 ms gives one day and 7,200,000
	 * ms gives two hours, while anything under a minute, negative input included, falls through to
	 * the last label.
	 */
	public static String formatDuring(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = mss / (1000 * 60 * 60);
		long minutes = mss / (1000 * 60);
		if (days > 0) {
			return days + "天前";
		} else if (hours > 0) {
			return hours + "小时前";
		} else if (minutes > 0) {
			return minutes + "分钟前";
		}
		return "刚刚";
	}
}
