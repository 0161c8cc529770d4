/*
 * Binds 27 subject checkboxes in a given layout to the shared int array checked from
 * personDataActivity, so each tick or untick is recorded in one slot. The boxes form three groups
 * of nine, prefixed one_, two_ and three_. Within a group the subjects run math, english, physics,
 * language, chemistry, biology, geography, politics, history. A box's slot is its group index
 * times nine plus its subject position, so two_physics is 1*9+2 = 11. Each listener writes 1 when
 * its box becomes checked and 0 when it becomes unchecked.
 */
package com.example.personinfo;

import static com.example.personinfo.personDataActivity.checked;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.example.sina.R;

//此类实现了添加checkbox的监听器
public class addListener {
	/**
	 * The layout must contain all 27 checkbox ids, since findViewById returns null for a missing
	 * one and the following setOnCheckedChangeListener call would then throw. Only later changes
	 * are recorded: a box already ticked when this runs leaves its slot at whatever value it
	 * already held.
	 */
	public static void addSubjectListener(View layout) {
		// Group one, subject 0: slot 0*9+0 = 0, the first slot of the array.
		CheckBox one_math = (CheckBox) layout.findViewById(R.id.one_math_checkbox);
		// Setting a box from code after this registration also fires its listener, so programmatic
		// changes reach checked as well as user taps.
		one_math.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[0] = 1;
						}else {
							checked[0] = 0;
						}
					}
				});
		// Group one, subject 1 maps to slot 0*9+1 = 1.
		CheckBox one_english = (CheckBox) layout.findViewById(R.id.one_english_checkbox);
		one_english.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[1] = 1;
						}else {
							checked[1] = 0;
						}
					}
				});
		// Slot 2: group one, third subject, 0*9+2.
		CheckBox one_physics = (CheckBox) layout.findViewById(R.id.one_physics_checkbox);
		one_physics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[2] = 1;
						}else {
							checked[2] = 0;
						}
					}
				});
		// Slot 3 in group one; language is fourth in every group, so it also lands at 12 and 21.
		CheckBox one_language = (CheckBox) layout.findViewById(R.id.one_language_checkbox);
		one_language.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[3] = 1;
						}else {
							checked[3] = 0;
						}
					}
				});
		// Slot 4 in group one; chemistry's slots in the later groups are 13 and 22.
		CheckBox one_chemistry = (CheckBox) layout.findViewById(R.id.one_chemistry_checkbox);
		one_chemistry.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[4] = 1;
						}else {
							checked[4] = 0;
						}
					}
				});
		// Slot 5 in group one; biology repeats at 14 and 23.
		CheckBox one_biology = (CheckBox) layout.findViewById(R.id.one_biology_checkbox);
		one_biology.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checked[5] = 1;
						}else {
							checked[5] = 0;
						}
					}
				});
		// Slot 6 in group one; geography repeats at 15 and 24.
		CheckBox one_geography = (CheckBox) layout.findViewById(R.id.one_geography_checkbox);
		one_geography.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[6] = 1;
						}else {
							checked[6] = 0;
						}
					}
				});
		// Slot 7 in group one; politics repeats at 16 and 25.
		CheckBox one_politics = (CheckBox) layout.findViewById(R.id.one_politics_checkbox);
		one_politics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[7] = 1;
						}else {
							checked[7] = 0;
						}
					}
				});
		// Slot 8, the last of group one (0*9+8); the next group starts at 9.
		CheckBox one_history = (CheckBox) layout.findViewById(R.id.one_history_checkbox);
		one_history.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[8] = 1;
						}else {
							checked[8] = 0;
						}
					}
				});
		// Group two begins here: math is subject 0, so 1*9+0 = 9.
		CheckBox two_math = (CheckBox) layout.findViewById(R.id.two_math_checkbox);
		two_math.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[9] = 1;
						}else {
							checked[9] = 0;
						}
					}
				});
		// Slot 10 = 1*9+1, one past group two's math.
		CheckBox two_english = (CheckBox) layout.findViewById(R.id.two_english_checkbox);
		two_english.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[10] = 1;
						}else {
							checked[10] = 0;
						}
					}
				});
		// Slot 11 = 1*9+2, physics in group two.
		CheckBox two_physics = (CheckBox) layout.findViewById(R.id.two_physics_checkbox);
		two_physics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[11] = 1;
						}else {
							checked[11] = 0;
						}
					}
				});
		// Slot 12 = 1*9+3, language in group two.
		CheckBox two_language = (CheckBox) layout.findViewById(R.id.two_language_checkbox);
		two_language.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[12] = 1;
						}else {
							checked[12] = 0;
						}
					}
				});
		// Slot 13 = 1*9+4, chemistry in group two.
		CheckBox two_chemistry = (CheckBox) layout.findViewById(R.id.two_chemistry_checkbox);
		two_chemistry.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[13] = 1;
						}else {
							checked[13] = 0;
						}
					}
				});
		// Slot 14 = 1*9+5, biology in group two.
		CheckBox two_biology = (CheckBox) layout.findViewById(R.id.two_biology_checkbox);
		two_biology.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[14] = 1;
						}else {
							checked[14] = 0;
						}
					}
				});
		// Slot 15 = 1*9+6, geography in group two.
		CheckBox two_geography = (CheckBox) layout.findViewById(R.id.two_geography_checkbox);
		two_geography.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[15] = 1;
						}else {
							checked[15] = 0;
						}
					}
				});
		// Slot 16 = 1*9+7, politics in group two.
		CheckBox two_politics = (CheckBox) layout.findViewById(R.id.two_politics_checkbox);
		two_politics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[16] = 1;
						}else {
							checked[16] = 0;
						}
					}
				});
		// Slot 17 = 1*9+8, the last slot of group two.
		CheckBox two_history = (CheckBox) layout.findViewById(R.id.two_history_checkbox);
		two_history.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[17] = 1;
						}else {
							checked[17] = 0;
						}
					}
				});
		// Group three begins at 2*9+0 = 18.
		CheckBox three_math = (CheckBox) layout.findViewById(R.id.three_math_checkbox);
		three_math.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[18] = 1;
						}else {
							checked[18] = 0;
						}
					}
				});
		// Slot 19 = 2*9+1, english in group three.
		CheckBox three_english = (CheckBox) layout.findViewById(R.id.three_english_checkbox);
		three_english.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[19] = 1;
						}else {
							checked[19] = 0;
						}
					}
				});
		// Slot 20 = 2*9+2, physics in group three.
		CheckBox three_physics = (CheckBox) layout.findViewById(R.id.three_physics_checkbox);
		three_physics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[20] = 1;
						}else {
							checked[20] = 0;
						}
					}
				});
		// Slot 21 = 2*9+3, language in group three.
		CheckBox three_language = (CheckBox) layout.findViewById(R.id.three_language_checkbox);
		three_language.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[21] = 1;
						}else {
							checked[21] = 0;
						}
					}
				});
		// Slot 22 = 2*9+4, chemistry in group three.
		CheckBox three_chemistry = (CheckBox) layout.findViewById(R.id.three_chemistry_checkbox);
		three_chemistry.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[22] = 1;
						}else {
							checked[22] = 0;
						}
					}
				});
		// Slot 23 = 2*9+5, biology in group three.
		CheckBox three_biology = (CheckBox) layout.findViewById(R.id.three_biology_checkbox);
		three_biology.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[23] = 1;
						}else {
							checked[23] = 0;
						}
					}
				});
		// Slot 24 = 2*9+6, geography in group three.
		CheckBox three_geography = (CheckBox) layout.findViewById(R.id.three_geography_checkbox);
		three_geography.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[24] = 1;
						}else {
							checked[24] = 0;
						}
					}
				});
		// Slot 25 = 2*9+7, politics in group three.
		CheckBox three_politics = (CheckBox) layout.findViewById(R.id.three_politics_checkbox);
		three_politics.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[25] = 1;
						}else {
							checked[25] = 0;
						}
					}
				});
		// Slot 26 = 2*9+8 is the highest index written, so checked needs at least 27 elements.
		CheckBox three_history = (CheckBox) layout.findViewById(R.id.three_history_checkbox);
		three_history.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checked[26] = 1;
						}else {
							checked[26] = 0;
						}
					}
				});
	}
}
