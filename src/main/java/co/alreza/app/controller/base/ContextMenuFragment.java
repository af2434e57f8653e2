/*
 * Shows a list of labels from a string-array resource, optionally with an icon per row from a
 * typed-array resource, inside a bottom sheet dialog, and hands the tapped label to a listener
 * before closing. `configure` must run before the fragment is created: it keeps the listener in a
 * field and puts the two resource ids in the arguments bundle, which `onCreate` reads back without
 * a null check. `onCreateDialog` then loads both arrays and builds the adapter, `onStart` styles
 * the window once the dialog exists, and `onDestroyView` recycles the typed array that
 * `onCreateDialog` obtained.
 */
package co.alreza.app.controller.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.ui.custom.viewmodel.dialog.DialogUtil;

public class ContextMenuFragment extends DialogFragment {

    public final static String TAG = ContextMenuFragment.class.getSimpleName();

    private ListView listView;
    private String[] selectionStrings;
    private TypedArray selectionImages;
    private OnSelectionClickListener selectionClickListener;
    private int selectionStringArrayId;
    private int selectionImageArrayId;

    /**
     * Returns this so the call can be chained before showing the fragment; passing 0 as the image
     * array id means rows get no icons, as checked in onCreateDialog. Only the ids go into the
     * bundle, so only they survive recreation.
     */
    public ContextMenuFragment configure(int selectionStringArrayId, int
            selectionImageArrayId, OnSelectionClickListener clickListener) {
        setSelectionClickListener(clickListener);
        Bundle bundle = new Bundle();
        bundle.putInt("SELECTION_STRING_ARRAY_ID", selectionStringArrayId);
        bundle.putInt("SELECTION_IMAGE_ARRAY_ID", selectionImageArrayId);
        setArguments(bundle);
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0, so an image id of 0 here and an unset one behave the same way.
        selectionStringArrayId = getArguments().getInt("SELECTION_STRING_ARRAY_ID");
        selectionImageArrayId = getArguments().getInt("SELECTION_IMAGE_ARRAY_ID");
        // Recreated after a rotation or a process restore, the listener is gone: the dialog
        // closes, since a tap on a row would find no listener to call.
        if (selectionClickListener == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shared dialog style is applied first; the window calls that follow are guarded
        // because getWindow() can return null.
        DialogUtil.applyDialogStyle(getActivity(), getDialog());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL);
            // A transparent window background lets the inflated layout draw its own background and
            // shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_context_menu, null);
        listView = (ListView) view.findViewById(R.id.app_context_menu_list_view);
        // The handler indexes selectionStrings by the tapped position; the array is filled a few
        // lines later, before the dialog can be shown and tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectionClickListener.onItemSelected(selectionStrings[i]);
                dismiss();
            }
        });
        // Labels are loaded here so that the adapter and the click handler read the same array,
        // keeping positions aligned.
        selectionStrings = getResources().getStringArray(selectionStringArrayId);
        // With an id of 0 no typed array is obtained and selectionImages stays null, which the
        // adapter treats as "no icons".
        if (selectionImageArrayId != 0) {
            selectionImages = getResources().obtainTypedArray(selectionImageArrayId);
        }
        SelectionArrayAdapter selectionArrayAdapter = new SelectionArrayAdapter(getContext(),
                R.layout.item_context_menu,
                selectionStrings, selectionImages);
        listView.setAdapter(selectionArrayAdapter);
        // Being cancelable, the sheet can be closed by back or an outside tap, in which case the
        // listener is never called.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        return bottomSheetDialog;
    }

    public void setSelectionClickListener(OnSelectionClickListener selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The typed array must be recycled exactly once; nulling it stops a second pass from
        // recycling it again, and onCreateDialog obtains a fresh one if the dialog is rebuilt.
        if (selectionImages != null) {
            selectionImages.recycle();
            selectionImages = null;
        }
    }

    /**
     * Row adapter that keeps its own references to the labels and icons so getView can index them
     * by position.
     */
    private class SelectionArrayAdapter extends ArrayAdapter<String> {
        String[] items = null;
        int layoutResource;
        TypedArray imageArray = null;
        Context context;

        public SelectionArrayAdapter(Context context, int textViewResourceId,
                                     String[] objects, TypedArray imageArray) {
            super(context, textViewResourceId, objects);
            this.layoutResource = textViewResourceId;
            this.context = context;
            this.items = objects;
            this.imageArray = imageArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemViewHolder holder;
            // The first inflation caches the row's views in a holder stored as the view tag;
            // recycled rows fetch the holder back instead of searching the layout again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResource, parent, false);
                holder = new MenuItemViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.item_simple_label_tv);
                holder.checkMark = convertView.findViewById(R.id.item_context_menu_check_mark_view);
                // The icon view is looked up and made visible only when icons exist, so
                // holder.icon stays null otherwise and the bind step below repeats the same check.
                if (imageArray != null) {
                    holder.icon = (ImageView) convertView.findViewById(R.id
                            .item_simple_label_image_iv);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (MenuItemViewHolder) convertView.getTag();
            }
            if (imageArray != null) {
                // Icons are matched to labels by position, so both arrays must list entries in the
                // same order: position 2 takes the third label and the third drawable.
                holder.icon.setImageResource(imageArray.getResourceId(position, -1));
            }

            // Highlight the entry that marks an applied filter
            if (items[position].equalsIgnoreCase(getString(R.string.all_event_filter_applied))) {
                // Both branches set the color and the check mark, because a recycled row may still
                // carry the highlight from the row it showed before.
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color
                        .app_primary));
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color
                        .app_black));
                holder.checkMark.setVisibility(View.GONE);
            }
            holder.label.setText(items[position]);
            return convertView;
        }
    }

    /**
     * Holds the looked-up row views; icon is left null when the menu has no icons.
     */
    private class MenuItemViewHolder {
        TextView label;
        ImageView icon;
        View checkMark;
    }

    /**
     * Receives the label text of the tapped row, not its position.
     */
    public interface OnSelectionClickListener {
        public void onItemSelected(String selectedItem);
    }
}
