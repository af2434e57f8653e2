/*
 * Extends the platform date picker so that the dividers of its month, day and year spinners are
 * recoloured when it is built. The three inner NumberPickers are found by ids read through
 * reflection from the platform's internal R.id class, and each one is passed to
 * Utils.setPickerDivider. setTextColor repeats the same lookup and uses Utils.setPickerTextColor
 * instead. All four constructors call setDividerColor after super, so the child views already
 * exist when they are searched.
 */
package co.alreza.app.ui.custom.viewmodel;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import co.alreza.app.R;
import co.alreza.app.common.utils.Utils;

import java.lang.reflect.Field;

public class DatePicker extends android.widget.DatePicker {
    /**
     * The R.color.divider resource id, passed unchanged to Utils.setPickerDivider by every
     * constructor.
     */
    private static final int dividerColor = R.color.divider;

    public DatePicker(Context context) {
        super(context);
        setDividerColor(dividerColor);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerColor(dividerColor);
    }
    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDividerColor(dividerColor);
    }

    @TargetApi(21)
    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDividerColor(dividerColor);
    }


    /**
     * Each call repeats the reflective id lookup instead of caching the ids.
     */
    public void setDividerColor(int color) {
        try {
            // The month, day and year ids are static int fields, which is why getInt takes null. A
            // missing field throws before any picker is touched.
            Class<?> idclass = Class.forName("com.android.internal.R$id");
            Field monthField = idclass.getField("month");
            final int monthId = monthField.getInt(null);
            Field dayField = idclass.getField("day");
            final int dayId = dayField.getInt(null);
            Field yearField = idclass.getField("year");
            final int yearId = yearField.getInt(null);

            // findViewById searches only this view's own hierarchy. Whether each id is present
            // depends on the platform layout in use, and the casts assume a NumberPicker.
            NumberPicker monthPicker = (NumberPicker) findViewById(monthId);
            NumberPicker dayPicker = (NumberPicker) findViewById(dayId);
            NumberPicker yearPicker = (NumberPicker) findViewById(yearId);

            Utils.setPickerDivider(monthPicker, color);

            Utils.setPickerDivider(dayPicker, color);

            Utils.setPickerDivider(yearPicker, color);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the same three pickers as setDividerColor and sets their text to the given
     * colour. A missing class or field only prints a stack trace.
     */
    public void setTextColor(int color) {
        try {
            Class<?> idclass = Class.forName("com.android.internal.R$id");
            Field monthField = idclass.getField("month");
            final int monthId = monthField.getInt(null);
            Field dayField = idclass.getField("day");
            final int dayId = dayField.getInt(null);
            Field yearField = idclass.getField("year");
            final int yearId = yearField.getInt(null);

            NumberPicker monthPicker = (NumberPicker) findViewById(monthId);
            NumberPicker dayPicker = (NumberPicker) findViewById(dayId);
            NumberPicker yearPicker = (NumberPicker) findViewById(yearId);
            Utils.setPickerTextColor(monthPicker, color);
            Utils.setPickerTextColor(dayPicker, color);
            Utils.setPickerTextColor(yearPicker, color);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
