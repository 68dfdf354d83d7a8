/*
 * Links a year, a month and a day WheelView through their change listeners. A year or month change
 * rebuilds the day wheel for that month's length, and any change rewrites the text. Wheel indexes
 * are offsets: year index 0 is startYear, month index 0 is January and day index 0 is the 1st.
 */
package cn.com.vallavio.common.android.policy.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Sets up three WheelViews as a date picker that writes the picked date as "yyyy-MM-dd" into a
 * TextView.
 */
public class AbWheelUtil {

	/**
	 * Fills the year wheel with startYear to startYear + endYearOffset, the month wheel with 1 to 12
	 * and the day wheel with the days of the picked month (leap years included), and selects the
	 * default date (kept inside the years). Every change of a wheel and a tap on ok write the date
	 * into textView; initStart also writes it right away. The cancel button is left to the caller.
	 */
	public static void initWheelDatePicker(Activity activity, final TextView textView,
			final WheelView mWheelViewY, final WheelView mWheelViewM, final WheelView mWheelViewD,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			final int startYear, int endYearOffset, boolean initStart) {
		mWheelViewY.setAdapter(new AbStringWheelAdapter(numbers(startYear, startYear + endYearOffset)));
		mWheelViewM.setAdapter(new AbStringWheelAdapter(numbers(1, 12)));
		// Defaults are set before any listener is attached, so setup fires no callbacks. An
		// out-of-range default is clamped by WheelView.setCurrentItem; for example, a defaultYear
		// before startYear selects startYear.
		mWheelViewY.setCurrentItem(defaultYear - startYear);
		mWheelViewM.setCurrentItem(defaultMonth - 1);
		// The day wheel needs its items before the default day is selected; with no items,
		// setCurrentItem would clamp the day to index 0.
		setDays(mWheelViewY, mWheelViewM, mWheelViewD, startYear);
		mWheelViewD.setCurrentItem(defaultDay - 1);

		final Runnable writeDate = new Runnable() {
			@Override
			public void run() {
				textView.setText(String.format(Locale.US, "%04d-%02d-%02d",
						startYear + mWheelViewY.getCurrentItem(),
						mWheelViewM.getCurrentItem() + 1, mWheelViewD.getCurrentItem() + 1));
			}
		};
		// Shared by year and month because both can change the number of days. The day wheel gets
		// its own listener, which only rewrites the text.
		WheelView.OnWheelChangedListener monthListener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays(mWheelViewY, mWheelViewM, mWheelViewD, startYear);
				writeDate.run();
			}
		};
		mWheelViewY.setOnWheelChangedListener(monthListener);
		mWheelViewM.setOnWheelChangedListener(monthListener);
		mWheelViewD.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				writeDate.run();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				writeDate.run();
			}
		});
		if (initStart) {
			writeDate.run();
		}
	}

	/** Puts the days of the picked year and month on the day wheel, keeping the day if it fits. */
	private static void setDays(WheelView year, WheelView month, WheelView day, int startYear) {
		// GregorianCalendar months are 0-based, the same as the month wheel index, so no
		// adjustment is needed. A February in a leap year gives 29.
		int days = new GregorianCalendar(startYear + year.getCurrentItem(), month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		AbStringWheelAdapter adapter = day.getAdapter();
		if (adapter == null || adapter.getItemsCount() != days) {
			day.setAdapter(new AbStringWheelAdapter(numbers(1, days)));
			// Re-selecting clamps the day to the new length. For example, the 31st (index 30)
			// moved to a 30-day month becomes index 29, and that change reaches the day listener,
			// which rewrites the text.
			day.setCurrentItem(day.getCurrentItem());
		}
	}

	private static List<String> numbers(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}
}
