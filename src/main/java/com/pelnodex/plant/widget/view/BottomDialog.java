package com.pelnodex.plant.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelnodex.plant.R;

/**
 * A dialog without a title in bottom_dialog_style; the callers place it at the bottom.
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public BottomDialog create() {
			BottomDialog dialog = new BottomDialog(context, R.style.bottom_dialog_style);
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
