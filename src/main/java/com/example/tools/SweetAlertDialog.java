/*
 * Builds a message dialog from one layout. The constructor picks the picture from the type, hides
 * the content line and the cancel button, and wires both buttons to dismiss the dialog before
 * calling the listener set for that button. Each setter changes one view and returns the dialog,
 * so calls chain and end with show(), as Tools does.
 */
package com.example.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sina.R;

/**
 * A message dialog whose type is shown by its picture: 1 error, 2 success, 3 warning. A button
 * closes the dialog, then runs its listener if one is set.
 */
public class SweetAlertDialog extends Dialog {
	private TextView titleText;
	private TextView contentText;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Either listener may stay null; a click then only dismisses the dialog.
	 */
	private OnSweetClickListener cancelListener;
	private OnSweetClickListener confirmListener;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int type) {
		super(context, R.style.alert_dialog);
		setContentView(R.layout.alert_dialog);
		// Any type other than 1 or 2, such as 0 or 7, gets the warning picture.
		int picture = type == 1 ? R.drawable.error_circle
				: type == 2 ? R.drawable.success_circle : R.drawable.warning_circle;
		((ImageView) findViewById(R.id.custom_image)).setImageResource(picture);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		// Both stay hidden until setContentText or showCancelButton asks for them, so a title-only
		// dialog shows one button.
		contentText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so anything the listener shows
				// appears with this dialog already gone.
				dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(SweetAlertDialog.this);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(SweetAlertDialog.this);
				}
			}
		});
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText.setText(text);
		// Null or empty text keeps the line hidden; setContentText("") after a non-empty text
		// hides it again.
		contentText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}
}
