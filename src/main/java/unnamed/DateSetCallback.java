/*
 * Checks the picked date against the current time. If it is accepted, the handler stores year,
 * month and day on the activity, builds the display string and shows it in mBirthday. A rejected
 * date leaves all these fields unchanged.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Birthday picked during registration: kept on the screen and sent with the profile.
 */
public class DateSetCallback implements DatePickerDialog.OnDateSetListener {
    final RegisterInfoActivity activity;

    public DateSetCallback(RegisterInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // getInstance starts from now, so the current time of day is kept. Picking today therefore
        // gives a moment no later than the check's new Date and is accepted, while tomorrow is
        // rejected. The month is zero-based in both DatePicker and Calendar and is stored as
        // received.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        Date date = calendar.getTime();
        // A birthday in the future is rejected
        if (date.getTime() > new Date().getTime()) {
            Toast.makeText(activity, activity.getString(R.string.birthday_error), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.mYear = year;
        activity.mMonth = month;
        activity.mDay = day;
        // The same default-locale format the settings screen reads back.
        activity.mStrBirthday = SimpleDateFormat.getDateInstance().format(date);
        activity.mBirthday.setText(activity.mStrBirthday);
    }
}
