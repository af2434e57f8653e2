package co.alreza.app.ui.custom.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon view of the dialogs and the sensor list. It adds nothing to ImageView; layouts name it so
 * these icons share one view class.
 */
public class RecyclerImageView extends ImageView {

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
