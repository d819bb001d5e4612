/*
 * Bridges the platform date-set callback to BTDialog's date listener, passing the picker, year,
 * month and day through unchanged, with the month zero-based as the platform gives it. A null
 * listener ignores the callback.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dw.btime.view.BTDialog;

public class DatePickerListenerAdapter implements DatePickerDialog.OnDateSetListener {
    private final BTDialog.OnDlgDatePickerListener listener;

    public DatePickerListenerAdapter(BTDialog.OnDlgDatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSeted(view, year, month, dayOfMonth);
        }
    }
}
