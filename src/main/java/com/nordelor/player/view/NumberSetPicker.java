/*
 * Floating number picker added straight to the window manager as a dimmed, centered panel with
 * plus and minus buttons and a digits-only text field. The buttons step value within minValue and
 * maxValue. A text watcher keeps typed input to at most two digits inside that range by trimming
 * any offending character. The showing flag pairs show() with dismiss(), so the view is added and
 * removed in turn. Dismissing by back key, outside touch or a direct call removes the panel and
 * reports the current value as a string to the listener.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;

public class NumberSetPicker implements View.OnClickListener {
	/**
	 * Accepts only the ten digits. Input type 2 is the number class, so soft keyboards offer a
	 * numeric layout.
	 */
	class DigitKeyListener extends NumberKeyListener {

		protected char[] getAcceptedChars() {
			return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'0' };
		}

		public int getInputType() {
			return 2;
		}

		DigitKeyListener() {
			super();
		}
	}

	public interface OnNumberSetListener {
		void onNumberSet(String str);
	}

	class NumberTextWatcher implements TextWatcher {
		final NumberSetPicker owner;

		public void afterTextChanged(Editable s) {
			Editable editable = s;
			Log.i("NumberSetPicker", "afterTextChanged: " + s.toString());
			// Empty text is accepted without changing value, so clearing the field keeps the last
			// valid number. The length test runs before any parse, so text longer than two digits
			// is never parsed.
			if (!s.toString().equals(""))
				if (s.toString().length() > 2
						|| Integer.parseInt(s.toString()) < this.owner.minValue
						|| Integer.parseInt(s.toString()) > this.owner.maxValue) {
					// Invalid text loses the character before the cursor. With range 1 to 60 and
					// text "6", typing "7" gives "67", which is over 60, so the "7" is deleted.
					int start = this.owner.editText.getSelectionStart();
					int end = this.owner.editText.getSelectionEnd();
					if (start - 1 < 0)
						start = 0;
					else
						start--;
					s.delete(start, end);
					// Setting the trimmed text runs this watcher again, which stores the remaining
					// number as value (6 in the example); the cursor then moves to the end.
					this.owner.editText.setText(editable);
					this.owner.editText.setSelection(this.owner.editText
							.getText().length());
				} else
					this.owner.value = Integer.parseInt(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.i("NumberSetPicker", "beforeTextChanged: " + s);
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("NumberSetPicker", "onTextChanged: " + s);
		}

		NumberTextWatcher() {
			super();
			this.owner = NumberSetPicker.this;
		}
	}

	class PickerRootLayout extends LinearLayout {
		final NumberSetPicker owner;

		// Dismisses the picker when the back key is released.
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean flag = true;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					// Tracking the press lets the matching release pass isTracking. A back release
					// whose press did not start here falls through to the default handling.
					getKeyDispatcherState().startTracking(event, this);
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& getKeyDispatcherState().isTracking(event)
						&& !event.isCanceled()) {
					this.owner.dismiss();
				} else {
					flag = super.dispatchKeyEvent(event);
				}
			} else {
				flag = super.dispatchKeyEvent(event);
			}

			return flag;
		}

		// Dismisses the picker when touched outside its bounds.
		public boolean onTouchEvent(MotionEvent event) {
			boolean flag = true;
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A press outside this layout's own bounds dismisses the
			// picker.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
				this.owner.dismiss();
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				this.owner.dismiss();
			else
				flag = super.onTouchEvent(event);

			return flag;
		}

		public PickerRootLayout(Context context) {
			super(context);
			this.owner = NumberSetPicker.this;
		}
	}

	private WindowManager.LayoutParams layoutParams;

	private int pickerHeight;

	private int pickerWidth;

	private PickerRootLayout rootLayout;

	private OnNumberSetListener listener;

	private int minValue;

	private WindowManager windowManager;

	private ImageButton addButton;

	private ImageButton subButton;

	private EditText editText;

	private int value;

	private int maxValue;

	/**
	 * Pairs addView with removeView, so show() and dismiss() each act once per display.
	 */
	private boolean showing;

	private Context context;

	public NumberSetPicker(Context context, OnNumberSetListener listener,
			int initialValue) {
		// The short form uses a range of 1 to 60.
		this(context, listener, 60, 1, initialValue);
	}

	/**
	 * Arguments come in the order maximum, minimum, initial value. The initial value is not
	 * clamped to the range.
	 */
	public NumberSetPicker(Context context, OnNumberSetListener listener,
			int maxValue, int minValue, int initianlValue) {
		this.showing = false;
		// Both bounds start at 0, and the max is set before the min because each setter accepts
		// only a value on the correct side of the other. With 60 and 1, max becomes 60 because 60
		// > 0, then min becomes 1 because 1 < 60.
		this.maxValue = 0;
		this.minValue = 0;
		this.value = 5;
		this.context = context;
		this.windowManager = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE));
		this.listener = listener;
		this.value = initianlValue;
		int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = this.windowManager.getDefaultDisplay().getHeight();
		// The width is two thirds of the shorter screen side, capped at 400 px, and the height is
		// a third of the width. A 720 by 1280 screen gives 480, which is capped to 400 px wide and
		// 133 px tall.
		int width = (screenWidth <= screenHeight ? screenWidth : screenHeight)
				* 2 / 3;
		this.pickerWidth = (width >= 400 ? 400 : width);
		this.pickerHeight = (this.pickerWidth / 3);
		setMaxValue(maxValue);
		setMinValue(minValue);
		buildLayoutParams();
		this.rootLayout = new PickerRootLayout(this.context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.number_picker_layout, null);
		this.rootLayout.addView(view);
		this.addButton = ((ImageButton) view
				.findViewById(R.id.number_picker_add));
		this.subButton = ((ImageButton) view
				.findViewById(R.id.number_picker_sub));
		this.editText = ((EditText) view
				.findViewById(R.id.number_picker_conent));
		this.addButton.setOnClickListener(this);
		this.subButton.setOnClickListener(this);
		this.editText.setKeyListener(new DigitKeyListener());
		this.editText.addTextChangedListener(new NumberTextWatcher());
		this.editText.setText(formatValue());
	}

	/**
	 * Steps up only while below maxValue. Setting the text also runs the watcher, which stores the
	 * same value.
	 */
	private void increment() {
		if (this.value < maxValue) {
			value++;
			editText.setText(formatValue());
			editText.setSelection(editText.getText().length());

		}
	}

	private String formatValue() {
		return String.valueOf(this.value);
	}

	/**
	 * Centered (gravity 17) with a translucent pixel format; flag 2 dims whatever lies behind at
	 * half strength.
	 */
	private void buildLayoutParams() {
		this.layoutParams = new WindowManager.LayoutParams();
		this.layoutParams.width = this.pickerWidth;
		this.layoutParams.height = this.pickerHeight;
		this.layoutParams.gravity = 17;
		this.layoutParams.format = -2;
		this.layoutParams.dimAmount = 0.5F;
		this.layoutParams.flags = 2;
	}

	private void decrement() {
		if (this.value > this.minValue) {
			this.value--;
			editText.setText(formatValue());
			editText.setSelection(editText.getText().length());
		}
	}

	/**
	 * Does nothing unless showing. The view is removed before the listener is told, and the value
	 * is reported as decimal text.
	 */
	public void dismiss() {
		Log.i("NumberSetPicker", new StringBuilder("dismiss")
				.append(formatValue()).toString());
		if (showing) {
			windowManager.removeView(rootLayout);
			if (listener != null)
				listener.onNumberSet(formatValue());
			showing = false;
		}
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.number_picker_add:
			increment();
			break;
		case R.id.number_picker_sub:
			decrement();
			break;
		}
	}

	/**
	 * A maximum not above the current minimum is ignored without notice; setMinValue mirrors this
	 * with its own check.
	 */
	public void setMaxValue(int maxValue) {
		if (maxValue > getMinValue())
			this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		if (minValue < getMaxValue())
			this.minValue = minValue;
	}

	/**
	 * Acts only when not already showing. The field is reset to the current value and fully
	 * selected, so typing replaces it.
	 */
	public void show() {
		if (!showing && this.windowManager != null && this.rootLayout != null) {
			this.windowManager.addView(this.rootLayout, this.layoutParams);
			showing = true;
			this.editText.setText(formatValue());
			this.editText.selectAll();
		}
	}
}
