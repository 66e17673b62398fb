/*
 * Checks a date picked in the birthday dialog. Future dates are refused with a toast, and a date
 * equal to the stored birthday is dropped. Any other date is formatted as text and handed to the
 * settings activity's requestBirthday. BirthdayUpdateCallback later parses that text with the same
 * default date format.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;
import com.taobao.hupan.core.HupanApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SettingsActivity activity;

    public BirthdayDateSetListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The calendar starts at the current moment, so only year, month and day are replaced and
        // the time of day stays at now. The month arrives zero-based from DatePicker, the same as
        // Calendar.MONTH.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Picking today gives a moment computed just before the new Date() below, so today is
        // accepted. Picking tomorrow is about 24 hours ahead and gets the toast.
        Date date = calendar.getTime();
        // A birthday in the future is rejected
        if(date.getTime() > new Date().getTime()) {
            Toast.makeText(this.activity, this.activity.getString(R.string.birthday_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The default-locale date format is used here. The stored birthday and
        // BirthdayUpdateCallback's parse must use the same format for the comparison and the parse
        // to match.
        String formatted = SimpleDateFormat.getDateInstance().format(date);
        String current = HupanApplication.getInstance().getCurrentUser().getBirthday();
        // When no birthday is stored, any valid date goes through. When one is stored, an
        // identical formatted string means nothing changed, so no request is sent.
        if(!TextUtils.isEmpty(current)) {
            if(current.equals(formatted)) {
                return;
            }
        }

        this.activity.requestBirthday(formatted);
    }
}
