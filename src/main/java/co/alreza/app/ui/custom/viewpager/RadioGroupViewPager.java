/*
 * Pager that keeps an external RadioGroup of page dots in step with the selected page. setAdapter
 * rebuilds one RadioButton per page, using the page index as the view id. A page-change listener
 * registered in the constructor checks the matching button and redraws each dot as selected or
 * unselected. The RadioGroup must be passed to setRadioGroup before setAdapter, or no dots are
 * built. Swipe control comes from VDViewPager.
 */
package co.alreza.app.ui.custom.viewpager;

import co.alreza.app.R;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 *  This ViewPager will automatically generate and manage its own RadioButtons.
 */

public class RadioGroupViewPager extends VDViewPager {

    private Context context;
    /**
     * Read from the adapter in setAdapter only; later changes to the adapter's count are not seen
     * until setAdapter is called again.
     */
    private int pageCount = 0;
    private int currentPage;
    private RadioGroup radioGroup;

    public RadioGroupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addPageListener();
    }

    public void setRadioGroup(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        pageCount = adapter.getCount();
        populateRadioButtons();
    }

    private void addPageListener() {
        this.addOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int position) {
                if (radioGroup != null) {
                    // Works because each button's id is its page index.
                    radioGroup.check(position);
                    currentPage = position;
                    updateCheckedState();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void updateCheckedState() {
        // Visits every page. With 3 pages and currentPage 1, dot 1 gets the selected drawable and
        // dots 0 and 2 the unselected one.
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i) {
                ((RadioButton) radioGroup.findViewById(i)).setButtonDrawable(R.drawable.page_dot_selected);
            } else {
                ((RadioButton) radioGroup.findViewById(i)).setButtonDrawable(R.drawable.page_dot_unselected);
            }
        }
    }

    private void populateRadioButtons() {
        /* Reset the radio group */
        if (radioGroup == null) {
            return;
        }
        // Clearing first drops the dots from an earlier adapter, so calling setAdapter again does
        // not duplicate them.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        // A single page, or none, gets no dots at all.
        if (pageCount > 1) {
            /* Recreate the radio group */
            for (int i = 0; i < pageCount; i++) {
                addRadioButton(i);
            }
        }
    }

    private void addRadioButton(int i){
        RadioButton radioButton = new RadioButton(context);
        // Using the page index as the id lets check(position) and findViewById(i) locate this
        // button.
        radioButton.setId(i);
        // Page 0 starts drawn as selected and the others as unselected, until a page change
        // redraws them.
        if (i == 0) {
            radioButton.setButtonDrawable(R.drawable.page_dot_selected);
        } else {
            radioButton.setButtonDrawable(R.drawable.page_dot_unselected);
        }
        LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.page_indicator_margin);
        params.setLayoutDirection(3);
        // The same margin on left and right, from the page_indicator_margin dimension, spaces the
        // dots apart.
        params.setMargins(margin, 0, margin, 0);
        // Inserted at index i, so the dots stay in page order.
        radioGroup.addView(radioButton, i, params);
    }

}
