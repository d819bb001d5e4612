/*
 * Passes the chosen hour and minute from the platform time picker on to a
 * BTDialog.OnDlgTimePickerListener unchanged; with a null listener the choice is dropped.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.dw.btime.view.BTDialog;

public class TimePickerListenerAdapter implements TimePickerDialog.OnTimeSetListener {
    private final BTDialog.OnDlgTimePickerListener listener;

    public TimePickerListenerAdapter(BTDialog.OnDlgTimePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSeted(view, hourOfDay, minute);
        }
    }
}
