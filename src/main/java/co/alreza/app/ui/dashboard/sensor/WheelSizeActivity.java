/*
 * Lets the user choose the wheel size of one speed/cadence sensor, either from a preset list built
 * from resource arrays or by typing a custom value. selectedIndex tracks the checked preset row,
 * with -1 meaning custom. Taps and the custom input both update wheelSize. Leaving through the
 * heading button or back writes wheelSize into the CadenceDetail row for the MAC address passed
 * in. finish always reports RESULT_OK, and the sensor list uses that result to reload its devices.
 */
package co.alreza.app.ui.dashboard.sensor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.CadenceDetailDao;
import co.alreza.app.ui.custom.HeadingView;

import java.util.ArrayList;
import java.util.List;

public class WheelSizeActivity extends AppCompatActivity {

    /**
     * Starts from the intent extra and is then replaced by a tapped preset or a parsed custom
     * entry.
     */
    private Integer wheelSize;
    private List<Integer> wheelSizes;
    /**
     * Parallel to wheelSizes: label i describes size i. The adapter counts wheelSizes, so the
     * label array must be at least as long.
     */
    private String[] wheelSizeLabels;
    private String macAddress;
    private RecyclerView wheelSizeList;
    private EditText wheelSizeInput;

    /**
     * Index of the checked preset row; -1 means no preset is checked and the custom entry is
     * active.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_size);

        HeadingView headingView = (HeadingView) findViewById(R.id.headingView);
        // Despite its name, this is the heading's right button.
        ImageView rbLeft = headingView.getHeadingRightButton();
        rbLeft.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveWheelSize();
                WheelSizeActivity.this.finish();
            }
        });

        wheelSizeLabels = getResources().getStringArray(R.array.wheel_size_labels);
        int[] sizes = getResources().getIntArray(R.array.wheel_sizes);

        // Boxed into a list so indexOf can match the incoming size against the presets.
        wheelSizes = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            wheelSizes.add(sizes[i]);
        }

        // Defaults to 0 when the extra is missing.
        wheelSize = getIntent().getIntExtra("co.alreza.app.EXTRA_WHEEL_SIZE", 0);
        macAddress = getIntent().getStringExtra("co.alreza.app.EXTRA_DEVICE_MACADDRESS");
        // A size that is not one of the presets gives -1, which starts the screen in custom mode
        // below.
        selectedIndex = wheelSizes.indexOf(wheelSize);

        // The listener reads wheelSizeInput only at click time, by which point onCreate has
        // assigned it.
        findViewById(R.id.llCustomWheelSize).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                wheelSizeInput.requestFocus();
                showCustomInput();
            }
        });

        wheelSizeInput = (EditText) findViewById(R.id.etCustomWheelSize);
        wheelSizeInput.setTypeface(FontCache.getMedium(this));
        wheelSizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, and gaining it switches the screen into custom
                // mode.
                if (!hasFocus) {
                    ActivityUtils.hideKeyboard(WheelSizeActivity.this);
                } else {
                    showCustomInput();
                }
            }
        });

        wheelSizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus moves to the list, so saveWheelSize will not parse again, and the value
                // parsed here is what gets saved. Text that is not a number leaves wheelSize
                // unchanged.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    wheelSizeInput.clearFocus();
                    findViewById(R.id.rv_wheel_sizes).requestFocus();
                    try {
                        wheelSize = Integer.parseInt(wheelSizeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ActivityUtils.hideKeyboard(WheelSizeActivity.this);
                    return true;
                }
                return false;
            }
        });

        // In custom mode the field is prefilled with the current size, for example 0 when no extra
        // was given.
        if (selectedIndex < 0) {
            findViewById(R.id.imIconMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_wheel_size_marker).setVisibility(View.VISIBLE);

            wheelSizeInput.setText(String.valueOf(wheelSize));
        }

        wheelSizeList = (RecyclerView) findViewById(R.id.rv_wheel_sizes);
        wheelSizeList.setLayoutManager(new LinearLayoutManager(this));
        wheelSizeList.setAdapter(new WheelSizeAdapter());
        wheelSizeList.setItemAnimator(new DefaultItemAnimator());

        findViewById(R.id.calculate_wheel_size_link).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.bikecalc.com/wheel_size_math"));
                startActivity(i);
            }
        });

        TextView tvCalculateWheels = (TextView) findViewById(R.id.tv_calculate_wheel_size);
        // The underline only marks the label visually; the click listener above sits on a separate
        // view.
        tvCalculateWheels.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onBackPressed() {
        // Back saves just like the heading button, so leaving the screen either way keeps the
        // current choice.
        saveWheelSize();
        finish();
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every exit, so the caller's handler runs whether or not anything
        // changed.
        setResult(RESULT_OK);

        super.finish();

        overridePendingTransition(R.anim.close_enter_alt, R.anim.close_exit_alt);
    }

    private void showCustomInput() {
        // The old check has to be cleared before selectedIndex becomes -1, since clearSelection
        // finds the checked row through the current index.
        clearSelection();
        // show keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(wheelSizeInput, InputMethodManager.SHOW_IMPLICIT);

        findViewById(R.id.imIconMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.custom_wheel_size_marker).setVisibility(View.VISIBLE);

        selectedIndex = -1;
    }

    private void clearSelection() {
        // Only a row currently laid out can be unchecked here; rows bound later take their check
        // state from selectedIndex.
        View view = wheelSizeList.getLayoutManager().findViewByPosition(selectedIndex);
        if (view != null && selectedIndex >= 0) {
            view.findViewById(R.id.iv_wheel_size_check).setVisibility(View.GONE);
        }
    }

    private void selectItem(final int position) {
        View view = wheelSizeList.getLayoutManager().findViewByPosition(position);
        // Choosing a preset leaves custom mode: the marker hides, the input empties and loses
        // focus, and the keyboard closes.
        if (view != null && position >= 0) {
            view.findViewById(R.id.iv_wheel_size_check).setVisibility(View.VISIBLE);

            findViewById(R.id.imIconMenu).setVisibility(View.GONE);
            findViewById(R.id.custom_wheel_size_marker).setVisibility(View.GONE);

            wheelSizeInput.setText("");
            wheelSizeInput.clearFocus();
            ActivityUtils.hideKeyboard(WheelSizeActivity.this);
        }
    }

    private void saveWheelSize() {
        // The text is parsed only while the input still has focus and is not empty; otherwise
        // wheelSize already holds the tapped preset or the value parsed on Done.
        if (wheelSizeInput.hasFocus() && !TextUtils.isEmpty(wheelSizeInput.getText())) {
            try {
                wheelSize = Integer.parseInt(wheelSizeInput.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        List<CadenceDetail> details = VDDbHelper.getCadenceDetailDao().queryBuilder()
                .where(CadenceDetailDao.Properties.macAddress.eq(macAddress)).list();
        // Only an existing cadence detail row is updated; with no row for this address, nothing is
        // saved.
        if (!details.isEmpty()) {
            CadenceDetail cd = details.get(0);
            cd.setWheelSize(wheelSize);
            VDDbHelper.getCadenceDetailDao().insertOrReplace(cd);
        }
    }

    private class WheelSizeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after the super constructor has stored the inflated row in
         * itemView.
         */
        TextView tvSizeLabel = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvSizeDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        ImageView ivCheck = (ImageView) itemView.findViewById(R.id.iv_wheel_size_check);

        public WheelSizeViewHolder(ViewGroup view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.list_item_wheel_size, view, false));
        }
    }

    private class WheelSizeAdapter extends RecyclerView.Adapter {

        public WheelSizeAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WheelSizeViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WheelSizeViewHolder viewHolder = (WheelSizeViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new OnDebounceClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    // The previous row must be unchecked before selectedIndex changes, because
                    // clearSelection looks it up by the old index.
                    clearSelection();

                    selectItem(position);

                    // update selected item index
                    selectedIndex = position;

                    // The preset list never changes while the screen is open, so the position
                    // captured at bind still maps to the right size.
                    wheelSize = wheelSizes.get(selectedIndex);
                }
            });
            viewHolder.tvSizeLabel.setText(wheelSizeLabels[position]);
            viewHolder.tvSizeDetail.setText(String.valueOf(wheelSizes.get(position)) + getString(R.string.unit_mm));
            // Set on every bind because recycled rows may still show the check from another
            // position.
            viewHolder.ivCheck.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return wheelSizes.size();
        }
    }
}
