/*
 * Shows two DatePickers seeded with the given range, and wires 确定 and 取消 once in the constructor,
 * after setContentView so the views can be found. The click on 确定 reads mListener when it is
 * pressed, so a listener set any time before then still receives the range. Nothing is reported
 * for 取消 or for a refused range.
 */
package com.almenix.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.almenix.R;

/**
 * Picks a date range: a start and an end date. Months are zero-based, as in DatePicker and
 * Calendar.MONTH. 确定 reports both dates to the listener and closes; a start later than the end
 * is refused with a tip. 取消 just closes.
 */
public class DatesPickerDialog extends Dialog {

	/**
	 * Receives the chosen range; months are zero-based.
	 */
	public interface OnDateSetListener {
		void onDateSet(int start_year, int start_monthOfYear, int start_dayOfMonth,
				int end_year, int end_monthOfYear, int end_dayOfMonth);
	}
	
	private DatePicker mStartPicker;
	private DatePicker mEndPicker;
	/**
	 * Null until setOnDateSetListener; with no listener 确定 still closes the dialog but reports
	 * nothing.
	 */
	private OnDateSetListener mListener = null;
	
	public DatesPickerDialog(Context context, int start_year, int start_monthOfYear, int start_dayOfMonth,
			int end_year, int end_monthOfYear, int end_dayOfMonth) {
		super(context);
		setTitle("选择日期范围");
		setContentView(R.layout.view_dates_picker);
		
		mStartPicker = (DatePicker) findViewById(R.id.startDatePicker);
		mEndPicker = (DatePicker) findViewById(R.id.endDatePicker);
		mStartPicker.updateDate(start_year, start_monthOfYear, start_dayOfMonth);
		mEndPicker.updateDate(end_year, end_monthOfYear, end_dayOfMonth);
		
		Button btnApply = (Button) findViewById(R.id.apply);
		Button btnCancel = (Button) findViewById(R.id.cancel);
		btnApply.setOnClickListener(ApplyListener);
		btnCancel.setOnClickListener(CancelListener);
	}
	
	public void setOnDateSetListener(OnDateSetListener listener) {
		mListener = listener;
	}
	
	private View.OnClickListener ApplyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 结束正在输入的数字
			mStartPicker.clearFocus();
			mEndPicker.clearFocus();
			
			int sy = mStartPicker.getYear(), sm = mStartPicker.getMonth(), sd = mStartPicker.getDayOfMonth();
			int ey = mEndPicker.getYear(), em = mEndPicker.getMonth(), ed = mEndPicker.getDayOfMonth();
			// Packs each date into year*10000 + month*100 + day, which orders like the dates
			// because months (0 to 11) and days (1 to 31) stay below 100. Start year Y, month 11,
			// day 5 gives Y*10000+1105; end year Y+1, month 0, day 2 gives Y*10000+10002, so that
			// range is accepted. Equal dates pass.
			if (sy * 10000 + sm * 100 + sd > ey * 10000 + em * 100 + ed) {
				Toast.makeText(getContext(), "开始日期不能晚于结束日期！", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Closes before the listener runs; the dialog stays open only when the range is
			// refused.
			dismiss();
			if (mListener != null) {
				mListener.onDateSet(sy, sm, sd, ey, em, ed);
			}
		}
	};
	
	private View.OnClickListener CancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			cancel();
		}
	};
}
