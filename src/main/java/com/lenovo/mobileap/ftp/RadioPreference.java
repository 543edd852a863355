package com.lenovo.mobileap.ftp;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.lenovo.mobileap.R;

/** A CheckBoxPreference shown as a radio button, for choices of which one is checked at a time. */
public class RadioPreference extends CheckBoxPreference {

	public RadioPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.radioview);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		RadioButton radio = (RadioButton) view.findViewById(R.id.radiobutton);
		if (radio != null)
			radio.setChecked(isChecked());
	}
}
