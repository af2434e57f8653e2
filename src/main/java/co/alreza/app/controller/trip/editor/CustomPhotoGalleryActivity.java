/*
 * Lets the user pick up to maxSelection photos from a three-column grid of device images and
 * unexpired trip-default photos, and mirrors the picks in a horizontal strip. Incoming picks
 * arrive as a JSON string list in an intent extra and are normalized into keys that selectedPaths,
 * selectedFlags and selectedSourceUrls share. Both adapters read these collections and notify each
 * other on taps. onResume rebuilds the grid from MediaStore, prefixing each path with
 * "local-not-upload", and then prepends trip photos from the database on a background transaction.
 * The OK button returns selectedPaths as JSON in the same extra.
 */
package co.alreza.app.controller.trip.editor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.dao.Photo;
import co.alreza.app.model.dao.PhotoDao;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.imageView.SquareImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPhotoGalleryActivity extends TwoButtonToolbarActivity {
    private RecyclerView galleryRecycler;
    private RecyclerView selectedRecycler;

    // local photos on the device and trip default photos
    private List<String> galleryPaths;
    private GalleryImageAdapter galleryAdapter;
    // selected photos
    private List<String> selectedPaths = new ArrayList<>();
    private SelectedImageAdapter selectedAdapter;
    /**
     * Maps a selection key to the name used for the "alreza-images" bucket. Any key present here
     * loads its thumbnail remotely, and any key absent is treated as a prefixed local path.
     */
    private Map<String, String> selectedSourceUrls = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Membership set that mirrors selectedPaths for quick "is selected" checks; every value put
     * here is true, and add and remove sites keep it in step with selectedPaths.
     */
    private HashMap<String, Boolean> selectedFlags = new HashMap<>();
    /**
     * Checked only in the grid tap handler before adding a photo, so a list passed in through the
     * intent is taken in full.
     */
    private int maxSelection = 10;

    private TextView countText;
    private View selectedContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_gallery);
        setupToolbar();

        selectedContainer = findViewById(R.id.selected_images_container);
        countText = (TextView) findViewById(R.id.selected_count_text);

        galleryAdapter = new GalleryImageAdapter();
        galleryRecycler = (RecyclerView) findViewById(R.id.grid_photo_recycler_view);
        galleryRecycler.setHasFixedSize(true);
        // The span count 3 here must match the count given to GridItemDecoration, or the computed
        // left and right gaps will not line up with the real columns.
        galleryRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        galleryRecycler.addItemDecoration(new GridItemDecoration(3));
        galleryRecycler.setAdapter(galleryAdapter);

        selectedAdapter = new SelectedImageAdapter();
        selectedRecycler = (RecyclerView) findViewById(R.id.selected_photo_recycler_view);
        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.addItemDecoration(new ListItemDecoration(1));
        // A one-span horizontal grid lays the selected thumbnails out as a single scrolling row.
        selectedRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        selectedRecycler.setAdapter(selectedAdapter);

        // Selections are read before the count is shown, so the strip container is visible from
        // the start whenever the caller passed any photos; galleryPaths stays null until onResume
        // fills it.
        loadSelectedFromIntent();

        updateSelectionCount();
    }

    /**
     * The list is returned as held, so local entries keep their "local-not-upload" prefix,
     * trip-default entries are unchanged, and other server entries come back as just the text
     * after their last "/".
     */
    @Override
    protected void onToolBarRightButtonClick() {
        // return selected photos to the caller
        String data = VDApplication.gson.toJson(selectedPaths);
        Intent intent = new Intent();
        intent.putExtra("co.alreza.app.EXTRA_SELECTED_IMAGE_LIST", data);
        setResult(Activity.RESULT_OK, intent);
        closeScreen();
    }

    @Override
    protected void onToolBarLeftImageButtonClick() {
        // Cancel sets no data, so the caller keeps its previous selection.
        setResult(Activity.RESULT_CANCELED);
        closeScreen();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.title_gallery));
        getRightButton().setText(getString(R.string.ok));
        getRightButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setImageResource(R.drawable.ic_toolbar_close);
        getLeftImageButton().setVisibility(View.VISIBLE);

        applyColors();
    }

    /**
     * The plural string is used only above one, so zero and one both use the singular format; for
     * example, 2 picks give photos_selected_fmt with "2". The strip container is hidden when
     * nothing is picked.
     */
    private void updateSelectionCount() {
        String text;
        if (selectedPaths.size() > 1) {
            text = getString(R.string.photos_selected_fmt, String.valueOf(selectedPaths.size()));
        } else {
            text = getString(R.string.photo_selected_fmt, String.valueOf(selectedPaths.size()));
        }
        countText.setText(text);
        selectedContainer.setVisibility(selectedPaths.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every resume, so the grid is rebuilt from scratch each time and trip photos are
     * prepended again afterward.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // get images from gallery
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN);
        galleryPaths = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The prefix marks a device file; loadThumbnail strips exactly this many characters to
            // get the file path back.
            galleryPaths.add("local-not-upload" + cursor.getString(dataColumn));
        }

        cursor.close();
        galleryAdapter.notifyDataSetChanged();

        // Called after galleryPaths is replaced, so the trip photos are inserted at the front of
        // the new list.
        loadTripPhotos();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        closeScreen();
    }

    // read intent selected images list and then add it to selected photo list and the flag map
    private void loadSelectedFromIntent() {
        // set selected photo
        String data = getIntent().getStringExtra("co.alreza.app.EXTRA_SELECTED_IMAGE_LIST");
        // A missing or empty extra leaves all three selection collections empty.
        if (!TextUtils.isEmpty(data)) {
            List<String> list = VDApplication.gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
            for (String path : list) {
                // A non-zero index means the string does not start with the local prefix, so it is
                // treated as a server entry.
                if (path.indexOf("local-not-upload") != 0) {
                    // server url
                    if (path.contains("trip-default")) {
                        // trip default photo, kept as it is
                        selectedSourceUrls.put(path, path);
                        // The same string becomes both the key and its source value, so the
                        // thumbnail loads remotely under that name.
                        selectedPaths.add(path);
                        selectedFlags.put(path, true);
                    } else {
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        selectedSourceUrls.put(fileName, path);
                        selectedPaths.add(fileName);
                        selectedFlags.put(fileName, true);

                    }
                } else {
                    // local photo
                    selectedPaths.add(path);
                    selectedFlags.put(path, true);
                }
            }
        }
    }

    // load trip default photos that have not expired
    private void loadTripPhotos() {
        // The query runs on the greenDAO async session, off the UI thread. That is why
        // selectedSourceUrls is a synchronized map: it is written here and read in loadThumbnail
        // on the UI thread.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                final List<String> photoPaths = new ArrayList<>();
                // Matches trip-default photos whose expiry is unset or not yet past.
                List<Photo> photos = VDDbHelper.getPhotoDao().queryBuilder().where(
                        PhotoDao.Properties.photoTypeProperty.eq("trip-default"),
                        VDDbHelper.getPhotoDao().queryBuilder().or(
                                PhotoDao.Properties.expiredAtProperty.isNull(),
                                PhotoDao.Properties.expiredAtProperty.ge(System.currentTimeMillis())
                        )
                )   .list();

                // When nothing matches, nothing is posted and the grid keeps only device images.
                if (photos != null && photos.size() > 0) {
                    // insert photos to the beginning of the list
                    for (Photo photo : photos) {
                        // Inserting at index 0 reverses the query order; rows A, B, C become C, B,
                        // A.
                        photoPaths.add(0, photo.getFileName());
                        selectedSourceUrls.put(photo.getFileName(), photo.getFileName());
                    }

                    // galleryPaths is changed only on the UI thread, where the adapter reads it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prepending shifts every device image's position by the number of
                            // trip photos, so the full data-set refresh rebinds the stored
                            // container ids.
                            galleryPaths.addAll(0, photoPaths);
                            galleryAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    // load thumbnail of the imageView and cache it
    private void loadThumbnail(String galleryPath, SquareImageView imageView) {
        Glide.with(this).clear(imageView);
        int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
        if (selectedSourceUrls.get(galleryPath) != null) {
            String fileName = (selectedSourceUrls.get(galleryPath));
            String url = Server.s3Server.getPresignedUrl("alreza-images", fileName);
            Glide.with(this).load(new GlidePhotoCacheKey(url)).into(imageView);
        } else {
            // For example, "local-not-upload/sdcard/x.jpg" becomes "/sdcard/x.jpg". Local images
            // are resized to the thumbnail size and skip the disk cache.
            String path = galleryPath.substring("local-not-upload".length());
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions().override(thumbnailSize, thumbnailSize).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imageView);
        }
    }

    /**
     * Gives each strip item a left gap only. With columns = 1, position % 1 is always 0, so every
     * item gets the full gap on its left.
     */
    private class ListItemDecoration extends RecyclerView.ItemDecoration {
        private int columns;

        public ListItemDecoration(int columns) {
            this.columns = columns;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            int gap = getResources().getDimensionPixelSize(R.dimen.gallery_gap);

            outRect.left = gap - (parent.getChildAdapterPosition(view) % columns) * gap / columns;
        }
    }

    /**
     * Splits the gap so the outer edges get the full gap and neighbours share it. With gap 12 and
     * 3 spans, column 0 gets left 12 and right 4, column 1 gets 8 and 8, and column 2 gets 4 and
     * 12, so each inner seam totals 12.
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;

        public GridItemDecoration(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            int gap = getResources().getDimensionPixelSize(R.dimen.gallery_gap);

            int column = parent.getChildAdapterPosition(view) % spanCount;

            outRect.left = gap - column * gap / spanCount;
            outRect.right = (column + 1) * gap / spanCount;

            // Only the first row gets a top gap, while every item gets a bottom gap, so rows are
            // separated by exactly one gap.
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = gap;
            }
            outRect.bottom = gap;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on bind, but the click handler reads the position from the container's view id
         * instead.
         */
        int position;
        View container;
        SquareImageView thumbnail;
        ImageView checkMark;

        public ImageViewHolder(ViewGroup parent) {
            super(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_gallery_image, parent, false));
            container = itemView.findViewById(R.id.container);
            thumbnail = (SquareImageView) itemView.findViewById(R.id.img_photo);
            checkMark = (ImageView) itemView.findViewById(R.id.check_mark);
        }
    }

    private class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        View container;
        SquareImageView thumbnail;
        ImageView checkMark;

        public SelectedImageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_selected_image, parent, false));
            container = itemView.findViewById(R.id.container);
            thumbnail = (SquareImageView) itemView.findViewById(R.id.img_photo);
            checkMark = (ImageView) itemView.findViewById(R.id.check_mark);
        }
    }

    private class SelectedImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImageViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            int itemSize = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemSize, itemSize);
            baseHolder.itemView.setLayoutParams(layoutParams);

            SelectedImageViewHolder holder = (SelectedImageViewHolder) baseHolder;
            // The key rides on the view tag, so the click handler acts on the item bound at the
            // time, not on a captured position.
            holder.container.setTag(selectedPaths.get(position));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String selectedTag = (String) view.getTag();
                    selectedFlags.remove(selectedTag);
                    // The index is taken before removal so notifyItemRemoved points at the slot
                    // that held the item.
                    int index = selectedPaths.indexOf(selectedTag);
                    selectedPaths.remove(selectedTag);
                    selectedAdapter.notifyItemRemoved(index);
                    updateSelectionCount();
                    // Refreshes the matching grid cell so its check mark and dimming are cleared.
                    int galleryPosition = galleryPaths.indexOf(selectedTag);
                    galleryAdapter.notifyItemChanged(galleryPosition);
                }
            });
            loadThumbnail(selectedPaths.get(position), holder.thumbnail);
            // The check shows only while the key is still in selectedFlags.
            boolean isVisible = selectedFlags.containsKey(selectedPaths.get(position));
            holder.checkMark.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return selectedPaths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    private class GalleryImageAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return galleryPaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            final ImageViewHolder holder = (ImageViewHolder) baseHolder;
            holder.position = position;
            loadThumbnail(galleryPaths.get(position), holder.thumbnail);

            // The adapter position is stored as the container's view id, and the click handler
            // reads it back; each rebind overwrites it.
            holder.container.setId(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = view.getId();
                    String path = galleryPaths.get(position);
                    // A tap toggles the photo: a selected one is removed from both collections and
                    // from the strip at its old index, and an unselected one is added at the end.
                    if (selectedFlags.containsKey(path)) {
                        selectedFlags.remove(path);
                        int index = selectedPaths.indexOf(path);
                        selectedPaths.remove(path);

                        selectedAdapter.notifyItemRemoved(index);
                    } else {
                        // With 10 picks already made, tapping an 11th photo shows the toast and
                        // changes nothing.
                        if (selectedPaths.size() >= maxSelection) {
                            Toast.makeText(CustomPhotoGalleryActivity.this, getString(R.string.gallery_max_reached),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            selectedFlags.put(path, true);
                            selectedPaths.add(path);
                            selectedAdapter.notifyItemInserted(selectedPaths.size() - 1);
                        }
                    }
                    // The count and this cell are refreshed in every branch, including when the
                    // limit blocks the pick.
                    updateSelectionCount();
                    galleryAdapter.notifyItemChanged(position);
                }
            });

            // Both states are set explicitly because holders are recycled: a picked cell shows the
            // check at half alpha, and an unpicked one is reset to full alpha.
            boolean isVisible = selectedFlags.containsKey(galleryPaths.get(position));

            if (isVisible) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.thumbnail.setAlpha(0.5f);
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
                holder.thumbnail.setAlpha(1f);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
