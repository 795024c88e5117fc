/*
 * All the cutting happens once in onCreate; the two buttons only write or drop the result and then
 * finish.
 */
package com.norrivex.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrivex.zervanttracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at "image-path" cut to the aspect "aspectX":"aspectY" around its centre. Save
 * writes the cut image as a new PNG beside the source, named from "imagename" and the time, and
 * returns its path as "imagePath"; cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

	private Bitmap cropped;
	private File source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Intent intent = getIntent();
		source = new File(intent.getStringExtra("image-path"));
		// Missing aspect extras default to 1, which gives a square cut.
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);

		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
		// Example: a 4000 by 3000 image at 1:1 compares 4000 with 3000, so w becomes 3000 and h
		// stays 3000. The long casts keep these products from overflowing.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Keep the full height when the image is wider than the aspect, else the full width.
		if ((long) w * aspectY > (long) h * aspectX)
			w = h * aspectX / aspectY;
		else
			h = w * aspectY / aspectX;
		// The offsets centre the cut. The 4000 by 3000 image starts at x 500, and a 1000 by 1000
		// image at 16:9 gets h 562 and starts at y 219.
		cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);

		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_save) {
			// The time stamp gives each save a new name, so an earlier crop in the same folder is
			// not overwritten.
			File out = new File(source.getParentFile(),
					getIntent().getStringExtra("imagename") + "_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream stream = new FileOutputStream(out);
				cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.close();
				setResult(RESULT_OK, new Intent().putExtra("imagePath", out.getPath()));
			} catch (IOException e) {
				// A failed write returns RESULT_CANCELED with no path.
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
