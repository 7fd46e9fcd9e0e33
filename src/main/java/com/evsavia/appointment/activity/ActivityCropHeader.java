package com.evsavia.appointment.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.evsavia.appointment.R;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user crop a picked photo to a square and writes the result back over the same file. When
 * the write succeeds it returns RESULT_OK with the incoming intent, so the caller can reread that path.
 */
public class ActivityCropHeader extends BaseActivity {

	public static final String EXTRAS_IMAGE = "ASPECT_RATIO_Y";

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	CropImageView mCropImageView;
	Bitmap croppedImage;
	String imagePath;
	int aspectRatioX = 256;
	int aspectRatioY = 256;
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.activity_crop_header);
		mCropImageView = (CropImageView) findViewById(R.id.id_0);
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setGuidelines(0);
		// A 256:256 ratio with the fixed flag keeps the crop box square, which matches the 256x256
		// output written on save.
		mCropImageView.setAspectRatio(aspectRatioX, aspectRatioY);

		if (extras != null) {
			imagePath = extras.getString(EXTRAS_IMAGE);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Samples the source down to near screen size, so a large camera photo is not decoded
			// at full resolution.
			mCropImageView.setImageBitmap(decodeSampledBitmapFromFile(imagePath,
					dm.widthPixels, dm.heightPixels));
		} else
			toast("照片无效,请重新选择!");
	}

	@Override
	public void toolbarBackOnclick(View v) {
		// Back saves the crop too, so every way out of this screen tries to overwrite the file.
		toolbarForwardOnclick(v);
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		if (imagePath == null) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
			return;
		}
		croppedImage = mCropImageView.getCroppedImage();
		boolean saved = false;

		// Overwrite the source file with the cropped image scaled to 256x256
		FileOutputStream fileOutputStream = null;
		try {
			// Truncates the original file, which the cropped image then replaces.
			fileOutputStream = new FileOutputStream(new File(imagePath));
			saved = Bitmap.createScaledBitmap(croppedImage, 256, 256, false).compress(
					Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					saved = false;
				}
		}

		setResult(saved ? RESULT_OK : RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key also commits the crop, the same as both toolbar buttons.
			toolbarForwardOnclick(null);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the requested size keep 1. If the bounds decode failed, outWidth
		// and outHeight are -1, so this also yields 1.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Resize the bitmap to closest smaller scale, not stretching.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// A quick bit of math to calculate how many additional times we
			// should subdivide the image
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String pathName,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass returns no bitmap and allocates no pixels. It only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be false here, or this decode would also return only bounds and
		// no bitmap.
		return BitmapFactory.decodeFile(pathName, options);
	}
}
