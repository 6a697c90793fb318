/*
 * Binds a row of radio buttons to consecutive days, starting one day before the item's current
 * date, and checks the button matching the selected date. When the user checks a button, the date
 * tagged on it is reported to the registered listener. Binding detaches that listener while it
 * sets the checked button, so only user changes are reported.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.joda.time.LocalDate;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.WeekDayChooserItem;
import ro.ixvibex.mobile.utils.TimeUtils;

public class WeekDaysChooserItemViewHolder extends TvListItemViewHolder<WeekDayChooserItem> implements RadioGroup.OnCheckedChangeListener {

    public interface OnSelectedDayChangeListener {

        public void onSelectedDayChanged(LocalDate newSelectedDate);
    }

    private final RadioGroup radioGroup;

    private OnSelectedDayChangeListener onSelectedDayChangeListener;

    public WeekDaysChooserItemViewHolder(View view) {
        super(view);

        radioGroup = view.findViewById(R.id.weekDaysRadioGroup);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (onSelectedDayChangeListener != null) {
            // The date comes from the tag that onBindItem set on the checked button.
            onSelectedDayChangeListener.onSelectedDayChanged((LocalDate) group.findViewById(checkedId).getTag());
        }
    }

    public void setOnSelectedDayChangeListener(OnSelectedDayChangeListener onSelectedDayChangeListener) {
        this.onSelectedDayChangeListener = onSelectedDayChangeListener;
    }

    @Override
    public void onBindItem(WeekDayChooserItem item, int listPosition) {
        final LocalDate currentDate = item.getCurrentDate();
        final LocalDate selectedDate = item.getSelectedDate();

        // Stays 0 when no button's date equals the selected date, so the first button is checked.
        int checked = 0;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {

            // Child i shows currentDate plus (i − 1) days: child 0 is the day before, child 1 is
            // the current date, and child 2 is the day after.
            final LocalDate radioDate = currentDate.plusDays(i - 1);
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setText(TimeUtils.getDayLabel(radioDate));
            radioButton.setTag(radioDate);

            if (radioDate.equals(selectedDate)) {
                checked = i;
            }
        }

        // The listener is removed while the button is checked from code, so binding does not
        // report a day change, and is restored afterwards.
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.check(radioGroup.getChildAt(checked).getId());
        radioGroup.setOnCheckedChangeListener(this);
    }

}
