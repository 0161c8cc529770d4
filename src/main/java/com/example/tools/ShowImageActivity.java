/*
 * Previews the picture whose Uri arrives as the intent's data, then lets the user keep it or drop
 * it.
 */
package com.example.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.sina.R;

import java.io.IOException;
import java.io.InputStream;

/** Shows the chosen picture; save returns result code 4 with its Uri, cancel just closes. */
public class ShowImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_showimage);
		try {
			// The whole image is decoded at full size from the content resolver stream; after an
			// IOException the view stays empty, but both buttons still work.
			InputStream picture = getContentResolver().openInputStream(getIntent().getData());
			((ImageView) findViewById(R.id.showimage_picture)).setImageBitmap(BitmapFactory.decodeStream(picture));
			picture.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.showimage_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same Uri goes back with code 4; cancel finishes without setResult, so the
				// caller gets the default RESULT_CANCELED.
				setResult(4, new Intent().setData(getIntent().getData()));
				finish();
			}
		});
		findViewById(R.id.showimage_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
