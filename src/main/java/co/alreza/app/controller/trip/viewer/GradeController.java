/*
 * Draws a three-segment bar that splits a route into flat, gentle and steep portions, with a
 * distance label for each. The constructor runs the grade analysis on the given coordinates once.
 * updateUi then weights each segment by its percentage, writes the labels and rounds only the
 * outer corners of the non-zero segments.
 */
package co.alreza.app.controller.trip.viewer;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.elevation.GradeAnalyzer;

public class GradeController {
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private View firstSegment;
    private View secondSegment;
    private View thirdSegment;
    private View rootView;
    private float cornerRadius;
    private GradeAnalyzer gradeAnalyzer;

    public GradeController(View rootView, Coordinates coordinates) {
        this.rootView = rootView;
        // The corner radius is 5dp, converted to pixels once and shared by all three segments.
        cornerRadius = Utils.dpToPx(5, VDApplication.getInstance());
        findViews();
        gradeAnalyzer = new GradeAnalyzer();
        // The analysis runs only here, so later updateUi calls always show these coordinates.
        gradeAnalyzer.analyze(coordinates);
    }

    private void findViews() {
        firstSegment = rootView.findViewById(R.id.km_1);
        secondSegment = rootView.findViewById(R.id.km_2);
        thirdSegment = rootView.findViewById(R.id.km_3);
        firstLabel = (TextView) rootView.findViewById(R.id.distance1);
        secondLabel = (TextView) rootView.findViewById(R.id.distance2);
        thirdLabel = (TextView) rootView.findViewById(R.id.distance3);


    }

    /**
     * Layout weights are the percentages themselves, so the segments' relative widths follow the
     * flat, gentle and steep shares.
     */
    public void updateUi() {
        ((LinearLayout.LayoutParams)firstSegment.getLayoutParams()).weight = gradeAnalyzer.getFlatPercent();
        ((LinearLayout.LayoutParams)secondSegment.getLayoutParams()).weight = gradeAnalyzer.getGentlePercent();
        ((LinearLayout.LayoutParams)thirdSegment.getLayoutParams()).weight = gradeAnalyzer.getSteepPercent();

        firstLabel.setText(String.format("%s%s", Utils.formatDistanceOneDecimal(gradeAnalyzer.getFlatDistance()), Utils.getDistanceUnitShort()));
        secondLabel.setText(String.format("%s%s", Utils.formatDistanceOneDecimal(gradeAnalyzer.getGentleDistance()), Utils.getDistanceUnitShort()));
        thirdLabel.setText(String.format("%s%s",  Utils.formatDistanceOneDecimal(gradeAnalyzer.getSteepDistance()), Utils.getDistanceUnitShort()));
        // Corners are set before requestLayout so the redraw uses them. Each segment background
        // must be a GradientDrawable, or the cast fails.
        applyThirdSegmentCorners();
        applySecondSegmentCorners();
        applyFirstSegmentCorners();
        firstSegment.requestLayout();
        secondSegment.requestLayout();
        thirdSegment.requestLayout();
    }

    private void applyThirdSegmentCorners() {
        if(gradeAnalyzer.getSteepPercent() == 0) return;// percent is 0 width should be 0 so no roundcorners are applied
        GradientDrawable gradientDrawable = (GradientDrawable)thirdSegment.getBackground();
        if(gradeAnalyzer.getGentlePercent() > 0 || gradeAnalyzer.getFlatPercent() > 0)
        {
            // setCornerRadii takes x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Only the left pair is rounded here because another segment is non-zero.
            gradientDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius, 0,0, 0,0,cornerRadius,cornerRadius});
        }else{
            // Steep is the only non-zero segment, so all four corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius, cornerRadius,cornerRadius, cornerRadius,cornerRadius,cornerRadius,cornerRadius});
        }
    }

    private void applySecondSegmentCorners() {
        if(gradeAnalyzer.getGentlePercent() == 0)return;
        GradientDrawable gradientDrawable = (GradientDrawable)secondSegment.getBackground();
        // Gentle rounds its left side only without a steep segment and its right side only without
        // a flat one. For example, steep 0 and flat 40 give a rounded left and a square right.
        float left = gradeAnalyzer.getSteepPercent() > 0 ? 0:cornerRadius;
        float right = gradeAnalyzer.getFlatPercent() > 0 ? 0:cornerRadius;
        gradientDrawable.setCornerRadii(new float[]{left,left, right,right, right,right,left,left});
    }

    private void applyFirstSegmentCorners() {
        if(gradeAnalyzer.getFlatPercent() == 0)return;// percent is 0 width should be 0 so no roundcorners are applied
        GradientDrawable gradientDrawable = (GradientDrawable)firstSegment.getBackground();
        if(gradeAnalyzer.getGentlePercent() > 0 || gradeAnalyzer.getSteepPercent() > 0)
        {
            // Mirrors the steep case: only the right pair is rounded while another segment is
            // non-zero.
            gradientDrawable.setCornerRadii(new float[]{0,0, cornerRadius,cornerRadius, cornerRadius,cornerRadius,0,0});
        }else{
            gradientDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius, cornerRadius,cornerRadius, cornerRadius,cornerRadius,cornerRadius,cornerRadius});
        }
    }
}
