/*
 * Lets the user pick which display type goes into one display slot. The slot index arrives as an
 * intent extra. The presenter fills a RecyclerView with the allowed types and supplies the type
 * stored for that slot, which gets the check mark. Tapping a row stores that type for the slot
 * through the presenter and closes the screen. The header button and back also close it, and every
 * path uses the slide-down transition in finish.
 */
package co.alreza.app.ui.workout.customdisplaysetting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.model.enumtype.DisplayType;
import co.alreza.app.ui.custom.HeadingView;

public class CustomizeDisplayActivity extends AppCompatActivity implements CustomDisplayContract.View {
    /**
     * The slot being edited, read from the intent; it is 0 when the extra is absent.
     */
    private int selectedIndex;
    /**
     * The type currently stored for selectedIndex; rows whose type equals it show the check icon.
     */
    private DisplayType selectedType;

    private CustomDisplayItemAdapter adapter;
    private RecyclerView recyclerView;
    private CustomDisplayContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_display);

        selectedIndex = getIntent().getIntExtra("co.alreza.app.EXTRA_SELECTED_DISPLAY_CONTAINER_INDEX", 0);

        setupHeader();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        presenter = new CustomDisplayPresenter(this);
        // start calls showDisplayTypes synchronously, which creates the adapter. Rows are bound on
        // a later layout pass, so they still see the selectedType assigned on the next line.
        presenter.start();
        selectedType = presenter.getDisplayType(selectedIndex);
    }

    private void setupHeader() {
        HeadingView headingView = (HeadingView) findViewById(R.id.headingView);
        ImageButton imageButton = headingView.getHeadingRightButton();
        imageButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED before closing, and finish adds the slide-down transition.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_hold_position, R.anim.activity_slide_to_bottom);
    }

    @Override
    public void showDisplayTypes(DisplayType[] displayTypes) {
        // A new adapter and layout manager are set each time a type list arrives.
        adapter = new CustomDisplayItemAdapter(displayTypes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_hold_position, R.anim.activity_slide_to_bottom);
    }

    private class CustomDisplayItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        DisplayType[] displayTypes;

        private CustomDisplayItemAdapter(DisplayType[] displayTypes) {
            this.displayTypes = displayTypes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder displayHolder = (ViewHolder) holder;

            final DisplayType type = displayTypes[position];
            // Visibility is set in both branches because holders are recycled. INVISIBLE rather
            // than GONE keeps the icon's space, so rows keep the same layout.
            if (selectedType == type) {
                displayHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                displayHolder.checkIcon.setVisibility(View.INVISIBLE);
            }

            // Maps each type to its label string; every type in the two interactor lists has a
            // case here.
            switch (type) {
                case CLOCK:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_clock));
                    break;
                case CALORIES:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_calories));
                    break;
                case DISTANCE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_distance));
                    break;
                case DURATION:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_duration));
                    break;
                case AVERAGE_SPEED:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_average_speed));
                    break;
                case AVERAGE_CADENCE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_average_cadence));
                    break;
                case CADENCE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_cadence));
                    break;
                case ELEVATION:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_elevation));
                    break;
                case ELEVATION_GAIN:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_elevation_gain));
                    break;
                case GRADE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_grade));
                    break;
                case HEART_RATE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_heart_rate));
                    break;
                case RANKING:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_ranking));
                    break;
                case SPEED:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_speed));
                    break;
                case TEMPERATURE:
                    displayHolder.titleText.setText(getString(R.string.secondary_display_temperature));
                    break;
            }

            // Set on every bind, so a recycled row gets the listener for its current type. The
            // captured type is written to the slot, then the screen closes.
            holder.itemView.setOnClickListener(new OnDebounceClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    presenter.setDisplayType(selectedIndex, type);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() { return displayTypes.length; }
    }

    /**
     * Keeps the row's title and check icon, so onBindViewHolder doesn't look them up again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView checkIcon;

        ViewHolder(ViewGroup parent) {
            // Inflated with the parent for its layout params but with attachToRoot false, since
            // RecyclerView adds the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_custom_display, parent, false));
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);
        }
    }
}
