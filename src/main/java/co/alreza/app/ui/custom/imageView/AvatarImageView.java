package co.alreza.app.ui.custom.imageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Round avatar loaded through Glide, from an S3 object key in the "alreza-images" bucket, from a
 * local file, or for the current user. Nothing is drawn while loading or when the load fails, so
 * the initials laid out under the avatar stay visible.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The current user's avatar: the local file that is not yet uploaded, else the server copy.
     */
    public void loadAvatar() {
        File avatarFile = Preferences.getProfileAvatarFile();
        if (avatarFile.exists()) {
            loadAvatar(avatarFile);
        } else {
            loadAvatar(User.currentUser().getUserAvatarKey());
        }
    }

    /**
     * A local file is read again on every load, because a new pick is written under the same
     * name.
     */
    public void loadAvatar(File file) {
        Glide.with(getContext())
                .load(file)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .circleCrop())
                .into(this);
    }

    public void loadAvatar(String avatarKey) {
        loadAvatar(avatarKey, null);
    }

    public void loadAvatar(String avatarKey, RequestListener<Drawable> listener) {
        String url = Server.s3Server.getPresignedUrl("alreza-images", avatarKey);
        Glide.with(getContext())
                .load(new GlidePhotoCacheKey(url))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .circleCrop())
                .listener(listener)
                .into(this);
    }
}
