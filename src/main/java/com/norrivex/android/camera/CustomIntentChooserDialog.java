/*
 * A full-screen translucent dialog with a camera row and a gallery row for getting a receipt
 * image. Both paths leave the image in one fixed PNG file on external storage, which a crop
 * activity then edits. The host activity must pass its onActivityResult calls to onResult, which
 * chains the steps. A camera capture opens the crop screen directly, a gallery pick first runs
 * BitmapWorkerTask to downscale and rewrite the file, and a finished crop sets the host's result
 * with that file path.
 */
package com.norrivex.android.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivex.zervanttracker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomIntentChooserDialog extends Dialog {
	/**
	 * Pixel limit on the longer side of a gallery image. Above it, decoding is downsampled by a
	 * power of two.
	 */
	final int IMAGE_MAX_SIZE = 720;
	/**
	 * The three request codes are matched in onResult and must stay distinct.
	 */
	public static final int REQ_RETURN_CROPPED_IMAGE = 2;
	private static final int REQ_CAPTURE_IMAGE = 0;
	private static final int REQ_GET_GALLERY_IMAGE = 1;
	private Context context;
	private Activity mActivity;
	private TextView title;
	private TextView message;
	private LinearLayout alertLayout;
	protected static final String PHOTO_TAKEN = "photo_taken";
	private FrameLayout alertContainer;
	private View titleDiv;
	/**
	 * Converted from 0 dp, so it is always 0. It gives zero side padding in the title and message
	 * setters.
	 */
	private int px;
	private float scale;
	private String imagePath;
	/**
	 * Base name of the shared image file. It is also passed to the crop activity.
	 */
	private String imgName = "receipt";
	/**
	 * Starts true. It is saved by onSaveInstanceState, and onRestoreInstanceState can only set it
	 * to true, never back to false.
	 */
	protected boolean taken = true;

	public CustomIntentChooserDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// This must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_chooser_dialog);
		this.context = context;
		// The context must be an Activity, or this cast throws at construction. Results are
		// delivered through that activity.
		mActivity = (Activity) context;

		// mkdir creates only the last folder and its result is ignored. If the folder cannot be
		// made, later writes to imagePath fail.
		String path = Environment.getExternalStorageDirectory() + File.separator + "surbeyImg";
		File imageDirectory = new File(path);
		if (!imageDirectory.exists()) {
			imageDirectory.mkdir();
		}
		// Every camera capture and gallery pick overwrites this same file, so only the latest
		// image survives.
		imagePath = path + File.separator + imgName + ".png";

		title = (TextView) this.findViewById(R.id.custom_alert_title);
		message = (TextView) this.findViewById(R.id.custom_alert_message);
		alertLayout = (LinearLayout) this.findViewById(R.id.custom_alert_main_layout);
		alertContainer = (FrameLayout) this.findViewById(R.id.custom_alert_container);
		titleDiv = this.findViewById(R.id.custom_alert_sep);
		// Density turns dp into pixels. At density 2.0, for example, 5 dp becomes 10 px and 20 dp
		// becomes 40 px.
		scale = context.getResources().getDisplayMetrics().density;
		px = convertDpToPx(0, scale);
		int px5 = convertDpToPx(5, scale);
		int px20 = convertDpToPx(20, scale);
		
		setTitle(context.getResources().getString(R.string.choose_receipt));
		setTitleColor(context.getResources().getColor(R.color.dialog_holo_blue));
		setTitlePaddingTop(0);
		setTitleVisibility(View.VISIBLE);
		setMessageVisibility(View.GONE);
		// Needs a background on alertLayout, because the width is taken from that drawable's
		// minimum width.
		setMessageWidth();

		// Get screen width and height in pixels
		WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		// The two 0.5-weight rows below split the spare height of this 120 dp block evenly.
		rows.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPx(120, scale)));

		LinearLayout cameraRow = new LinearLayout(context);
		cameraRow.setOrientation(LinearLayout.HORIZONTAL);
		cameraRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		cameraRow.setBackgroundColor(context.getResources().getColor(R.color.grey));
		cameraRow.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout galleryRow = new LinearLayout(context);
		galleryRow.setOrientation(LinearLayout.HORIZONTAL);
		galleryRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		galleryRow.setBackgroundColor(context.getResources().getColor(R.color.grey));
		galleryRow.setGravity(Gravity.CENTER_VERTICAL);

		View divider = new View(context);
		// A 1 dp line between the two rows. It takes no weight, so the rows share what is left of
		// the 120 dp.
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, convertDpToPx(1, scale)));
		divider.setBackgroundColor(context.getResources().getColor(R.color.gray_black));

		ImageView cameraIcon = new ImageView(context);
		cameraIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.device_access_camera));
		cameraIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cameraIcon.setPadding(px20, px5, px5, px5);

		ImageView galleryIcon = new ImageView(context);
		galleryIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_picture));
		galleryIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		galleryIcon.setPadding(px20, px5, px5, px5);

		TextView cameraText = new TextView(context);
		cameraText.setText(mActivity.getResources().getString(R.string.from_camera));
		// The size is in scaled pixels, so it follows the user's font-size setting.
		cameraText.setTextSize(22f);
		cameraText.setTextColor(context.getResources().getColor(R.color.white));
		// Weight 1 lets the text take the rest of the row's width after the icon.
		cameraText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		cameraText.setPadding(px20, px5, px5, px5);

		TextView galleryText = new TextView(context);
		galleryText.setText(mActivity.getResources().getString(R.string.from_gallery));
		galleryText.setTextSize(22f);
		galleryText.setTextColor(context.getResources().getColor(R.color.white));
		galleryText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		galleryText.setPadding(px20, px5, px5, px5);

		cameraRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startCameraActivity();
			}
		});

		galleryRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getImageFromGallery();
			}
		});

		cameraRow.addView(cameraIcon);
		cameraRow.addView(cameraText);
		galleryRow.addView(galleryIcon);
		galleryRow.addView(galleryText);

		rows.addView(cameraRow);
		rows.addView(divider);
		rows.addView(galleryRow);

		alertContainer.addView(rows);
		// Matches the 120 dp height of the rows block, so the container does not collapse before
		// layout.
		alertContainer.setMinimumHeight(convertDpToPx(120, scale));
	}

	/**
	 * The camera app writes the full image straight to imagePath through EXTRA_OUTPUT. onResult
	 * then opens the crop screen on that same file.
	 */
	protected void startCameraActivity() {
		// The dialog is dismissed first, so it is not left over the camera or chooser. The
		// activity result still reaches this object through onResult.
		if (isShowing())
			this.dismiss();

		File file = new File(imagePath);
		Uri outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// Passes the format's enum name, "PNG", as text.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		mActivity.startActivityForResult(intent, REQ_CAPTURE_IMAGE);
	}

	public void getImageFromGallery() {
		if (isShowing())
			this.dismiss();

		// Wrapped in a chooser, so the user always picks an app even when a default is set.
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_GET_GALLERY_IMAGE);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The bundle must be non-null. A false value leaves taken unchanged.
		if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {
			taken = true;
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle outState = new Bundle();
		outState.putBoolean(CustomIntentChooserDialog.PHOTO_TAKEN, taken);
		return outState;
	}

	/**
	 * Rounds to the nearest pixel. For example, 5 dp at scale 1.5 gives 7.5 + 0.5 = 8, and 20 dp
	 * at scale 2.625 gives 53.
	 */
	public static int convertDpToPx(int dp, float scale) {
		return (int) (dp * scale + 0.5f);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setTitle(String msg) {
		title.setText(msg);
	}

	public void setTitlePaddingTop(int top) {
		// Because px is 0, only the top padding can be non-zero.
		title.setPadding(px, convertDpToPx(top, scale), px, px);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setTitleDividerColor(int color) {
		titleDiv.setBackgroundColor(color);
	}

	public void setTitleVisibility(int visibile) {
		title.setVisibility(visibile);
	}

	public void setMessageVisibility(int visibile) {
		message.setVisibility(visibile);
	}

	public void setMessageWidth() {
		// The width in pixels is the layout background's minimum width minus 20.
		message.setWidth(alertLayout.getBackground().getMinimumWidth() - 20);
	}

	public void setAlertLayoutGravity() {
		alertLayout.setGravity(Gravity.CENTER);
	}

	public void setMessagePaddingBottom(int bottom) {
		message.setPadding(px, px, px, convertDpToPx(bottom, scale));
	}

	public void inflateContainer(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout params are dropped and MATCH_PARENT
		// is applied instead.
		View v = inflater.inflate(layoutId, null);
		alertContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addViewToContainer(View v, ViewGroup.LayoutParams params) {
		if (params != null)
			alertContainer.addView(v, params);
		else
			alertContainer.addView(v);
	}

	/**
	 * The host must call this from its own onActivityResult. Non-OK results do nothing, apart from
	 * the gallery case that has no data, and unknown codes fall through.
	 */
	public void onResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		switch (requestCode) {
		case REQ_CAPTURE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				openCropImageActivity(mActivity);
			}
			break;
		case REQ_GET_GALLERY_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				if (imageReturnedIntent != null) {
					BitmapWorkerTask bmTask = new BitmapWorkerTask();
					bmTask.execute(imageReturnedIntent);
				} else
					Toast.makeText(context, "Cancelled", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQ_RETURN_CROPPED_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				Intent output = new Intent();
				// Only sets the host's result to imagePath. The host is not finished here.
				output.putExtra("imagePath", imagePath);
				mActivity.setResult(Activity.RESULT_OK, output);
			}
			break;
		}

	}

	/**
	 * Opens CropImage on the shared file with aspectX 1 and aspectY 3. The crop result comes back
	 * under REQ_RETURN_CROPPED_IMAGE.
	 */
	private void openCropImageActivity(Activity activity) {
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 3);
		intent.putExtra("identifier", "fromidpreview");
		intent.putExtra("imagename", imgName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mActivity.startActivityForResult(intent, REQ_RETURN_CROPPED_IMAGE);
		mActivity.overridePendingTransition(R.anim.no_animation, R.anim.slide_right_out);
	}

	public static String getImagePath(Intent imageReturnedIntent, Activity activity) {
		String filePath;

		Uri selectedImage = imageReturnedIntent.getData();
		if (selectedImage != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// This can be null when the provider has no DATA value. The worker then decodes
				// nothing and returns false.
				filePath = cursor.getString(columnIndex);
				cursor.close();
			} else {
				filePath = selectedImage.getPath().replace("file://", "");
			}
		} else {
			filePath = imageReturnedIntent.getAction().replace("file://", "");
		}

		return filePath;
	}

	/**
	 * Copies a gallery pick into the shared PNG file, downscaled, while a progress dialog is
	 * shown. onPostExecute opens the crop screen only after a successful write.
	 */
	class BitmapWorkerTask extends AsyncTask<Intent, Void, Boolean> {
		private ProgressDialog dialog;
		private Intent data;

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show already shows the dialog. The flags make it indeterminate and
			// non-cancelable.
			dialog = ProgressDialog.show(context, "", "Processing Image", true, false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Intent... params) {
			data = params[0];
			Bitmap bitmap = null;
			// If the path is null or the file can't be decoded, bitmap stays null. Nothing is
			// written, and the task returns false.
			String selectedImagePath = getImagePath(data, mActivity);
			if (selectedImagePath != null) {
				int scale = 1;

				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				o.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(selectedImagePath, o);

				if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
					// The scale is 2 raised to the rounded log base 0.5 of the limit divided by
					// the longer side. For 3000x2000, 720/3000 = 0.24, log 0.24 / log 0.5 ≈ 2.06,
					// which rounds to 2, giving scale 4 and 750x500. A 1000 px side gives 0.47,
					// which rounds to 0, so the scale stays 1.
					scale = (int) Math.pow(
							2,
							(int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(selectedImagePath, o2);
			}

			if (bitmap != null) {
				File file = new File(imagePath);
				Log.i("FILEEEE", imagePath);
				try {
					OutputStream outputStream = new FileOutputStream(file);
					// PNG is lossless, so the platform ignores the quality value of 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
					// Frees the pixel memory once it is written. The bitmap is not used after
					// this.
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			return bitmap != null;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// The dialog closes before the crop screen opens, including when status is false.
			dialog.dismiss();
			if (status) {
				openCropImageActivity(mActivity);
			}
		}

	}

}
