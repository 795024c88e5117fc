/*
 * A screen that shows a receipt image chosen through CustomIntentChooserDialog. The camera button
 * opens a new chooser dialog. Results come back to onActivityResult: the cropped-image result
 * loads the file at "imagePath" into the image view, and any other successful result is passed to
 * a fresh dialog's onResult.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norrivex.android.camera.CustomIntentChooserDialog;
import com.norrivex.zervanttracker.R;

public class ZReceiptCaptureActivity extends ZTBaseActivity implements
		View.OnClickListener {
	private ImageView recieptImage;
	private CustomIntentChooserDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_test);
		ImageView btn = (ImageView) findViewById(R.id.camera_button);
		recieptImage = (ImageView) findViewById(R.id.reciept_image);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_button:
			dialog = new CustomIntentChooserDialog(this);
			if (!isFinishing())
				dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the chooser from outliving the paused screen.
		if (dialog != null)
			dialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The cropped image's code expects an "imagePath" extra. Any other code is passed to a
			// new chooser dialog to handle. data is used without a null check.
			if (requestCode == CustomIntentChooserDialog.REQ_RETURN_CROPPED_IMAGE) {
				final String imagePath = data.getStringExtra("imagePath");
				// This BitmapDrawable constructor decodes the image file at the given path.
				final Drawable bm = new BitmapDrawable(imagePath);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						recieptImage.setImageDrawable(bm);
						if (dialog != null)
							dialog.dismiss();
					}
				});
			} else {
				// A new dialog instance handles this result and becomes the one that onPause and
				// the cropped-image branch dismiss.
				dialog = new CustomIntentChooserDialog(this);
				dialog.onResult(requestCode, resultCode, data);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
