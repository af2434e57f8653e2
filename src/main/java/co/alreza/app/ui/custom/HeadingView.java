/*
 * Header bar that inflates view_heading into itself and offers a title, left and right image
 * buttons, a labelled round button and a notification badge. Every constructor runs
 * initAttributes. That method reads the HeadingView XML attributes when they are given, then
 * inflates and binds the child views, applies the styling and calls setType last to pick the
 * visible buttons. Afterwards callers reach the image buttons through the getters and change the
 * text, colours and badge through the setters.
 */
package co.alreza.app.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alreza.app.R;

public class HeadingView extends RelativeLayout {
    private TextView headingTextView;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private LinearLayout roundButton;
    private TextView roundButtonLabel;

    private TextView notificationCountView;
    private String heading;
    /**
     * Boxed so that null can mean "not read from XML", in which case the layout's own colour is
     * kept.
     */
    private Integer headingTextColor;
    private int headingTextSize;
    private String roundButtonText;
    private int roundButtonTextSize;
    private Integer roundButtonTextColor;
    private Integer roundButtonBackground;
    /**
     * Layout type: 0 shows only the right button, 1 shows both image buttons, 2 shows only the
     * round button.
     */
    private int type;

    public HeadingView(Context context) {
        super(context);

        initAttributes(context, null);
    }

    public HeadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public HeadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs);
    }

    public ImageButton getHeadingRightButton() {
        return rightButton;
    }

    public ImageButton getHeadingLeftButton() {
        return leftButton;
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener that was set before.
     */
    public void setRoundButtonClickListener(View.OnClickListener listener) {
        if (listener != null) {
            roundButton.setOnClickListener(listener);
        }
    }

    public void setHeading(String str) {
        headingTextView.setText(str);
    }

    public void setHeadingTextColor(int color) {
        headingTextView.setTextColor(color);
    }

    public void setRoundButtonBackground(int resId) {
        roundButton.setBackgroundResource(resId);
    }

    public void setRoundButtonText(String str) {
        roundButtonLabel.setText(str);
    }

    public void setRoundButtonTextColor(int color) {
        roundButtonLabel.setTextColor(color);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER_VERTICAL);

        // For a view built in code without attributes, the fields keep Java defaults: null colours
        // and background, zero sizes and type 0.
        if (attrs != null && context != null) {
            // No default style is used. The fixed indices below must match each attribute's
            // position in the HeadingView styleable array.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeadingView, 0, 0);
            try {

                // Type
                type = a.getInt(7, 0);

                // Heading text
                heading = a.getString(4);

                // Heading text color
                headingTextColor = a.getColor(5,
                        ContextCompat.getColor(context, R.color.light));

                // Heading text size
                headingTextSize = a.getDimensionPixelSize(6,
                        getResources().getDimensionPixelSize(R.dimen.heading_text_size));

                // Round button background
                roundButtonBackground = a.getResourceId(0, R.drawable.bg_heading_round_button);

                // Round button text
                roundButtonText = a.getString(1);

                // Round button text size
                roundButtonTextSize = a.getDimensionPixelSize(3,
                        getResources().getDimensionPixelSize(R.dimen.heading_round_button_text_size));

                // Round button text color
                roundButtonTextColor = a.getColor(2,
                        ContextCompat.getColor(context, R.color.light));
            } finally {
                // release the TypedArray so that it can be reused.
                a.recycle();
            }
        }

        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below find them. Binding must happen before any setter touches them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_heading, this, true);

        headingTextView = (TextView) findViewById(R.id.heading_textview);
        rightButton = (ImageButton) findViewById(R.id.right_button);
        leftButton = (ImageButton) findViewById(R.id.left_button);
        roundButton = (LinearLayout) findViewById(R.id.round_button);
        roundButtonLabel = (TextView) findViewById(R.id.round_button_label);
        notificationCountView = (TextView) findViewById(R.id.notification_count);

        // Everything starts hidden, so a type other than 0, 1 or 2 leaves all three buttons
        // hidden.
        hideAllButtons();

        // Instantiate all the properties
        if (headingTextColor != null) {
            headingTextView.setTextColor(headingTextColor);
        }

        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  headingTextSize);

        if (!TextUtils.isEmpty(heading)) {
            setHeading(heading);
        }

        // When attributes exist but the background is unset, this holds bg_heading_round_button.
        if (roundButtonBackground != null) {
            setRoundButtonBackground(roundButtonBackground);
        }

        if (!TextUtils.isEmpty(roundButtonText)) {
            setRoundButtonText(roundButtonText);
        }

        if (roundButtonTextColor != null) {
            roundButtonLabel.setTextColor(roundButtonTextColor);
        }

        roundButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, roundButtonTextSize);

        // Runs last because it needs the buttons bound above.
        setType(type);
    }

    /**
     * Other values leave visibility as it is.
     */
    public void setType(int type) {
        if (type == 1) {
            rightButton.setVisibility(VISIBLE);
            leftButton.setVisibility(VISIBLE);
            roundButton.setVisibility(GONE);
        } else if (type == 2) {
            rightButton.setVisibility(GONE);
            leftButton.setVisibility(GONE);
            roundButton.setVisibility(VISIBLE);
        } else if (type == 0) {
            rightButton.setVisibility(VISIBLE);
            leftButton.setVisibility(GONE);
            roundButton.setVisibility(GONE);
        }
    }

    public void hideAllButtons() {
        rightButton.setVisibility(GONE);
        leftButton.setVisibility(GONE);
        roundButton.setVisibility(GONE);
    }

    /**
     * Badge rule: 150 shows "+", 7 shows "7", and 0 or a negative count hides the badge.
     */
    public void setNotificationCounts(int count) {
        if (count > 99) {
            notificationCountView.setVisibility(VISIBLE);
            notificationCountView.setText("+");
        } else if (count > 0) {
            notificationCountView.setVisibility(VISIBLE);
            notificationCountView.setText(String.valueOf(count));
        } else {
            notificationCountView.setVisibility(GONE);
        }
    }
}
