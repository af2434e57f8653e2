/*
 * Extends the platform time picker so that its hour, minute and AM/PM spinners get recoloured
 * dividers when it is built. The spinner ids are read through reflection from the platform's
 * internal R.id class. Each NumberPicker is found in this view's hierarchy and passed to
 * Utils.setPickerDivider. All four constructors do this after super, once the children exist.
 */
package co.alreza.app.ui.custom.viewmodel;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import co.alreza.app.R;
import co.alreza.app.common.utils.Utils;

import java.lang.reflect.Field;

public class TimePicker extends android.widget.TimePicker {
    /**
     * The R.color.divider_light resource id, passed unchanged by every constructor.
     */
    private static final int dividerColor = R.color.divider_light;

    public TimePicker(Context context) {
        super(context);
        applyDividerColor(dividerColor);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDividerColor(dividerColor);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDividerColor(dividerColor);
    }

    @TargetApi(21)
    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyDividerColor(dividerColor);
    }

    /**
     * Private and called only from the constructors, so the dividers are set once per instance.
     * Unlike the date picker, there is no text colour method.
     */
    private void applyDividerColor(int color) {
        try {
            Class<?> idclass = Class.forName("com.android.internal.R$id");
            final Field field = idclass.getField("hour");
            final int hourId = field.getInt(null);
            final Field field2 = idclass.getField("minute");
            final int minuteId = field2.getInt(null);
            final Field field3 = idclass.getField("amPm");
            final int amPmId = field3.getInt(null);

            // The ids are looked up within this view only, and the casts assume that each found
            // view is a NumberPicker.
            NumberPicker hourPicker = (NumberPicker) findViewById(hourId);
            NumberPicker minutePicker = (NumberPicker) findViewById(minuteId);
            NumberPicker amPmPicker = (NumberPicker) findViewById(amPmId);

            Utils.setPickerDivider(hourPicker, color);
            Utils.setPickerDivider(minutePicker, color);
            Utils.setPickerDivider(amPmPicker, color);



        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
