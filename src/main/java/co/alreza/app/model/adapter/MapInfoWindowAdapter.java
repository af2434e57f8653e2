/*
 * Supplies custom map marker popups, chosen by the marker's tag string. Google Maps first asks
 * getInfoWindow for a full window: stop markers get the stop layout, and every other marker gets
 * null. For those, Maps then asks getInfoContents, which fills the teammate layout for teammate
 * and finish-zone markers and returns null otherwise, so the default popup is used. Each layout is
 * inflated once in the constructor and rebound on every request, so the same two views are reused
 * for all markers.
 */
package co.alreza.app.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.socket.message.TeammateInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Built once per adapter; the same view instance is returned for every stop marker, with only
     * its texts replaced.
     */
    private StopInfoWindowViewHolder stopInfoViewHolder;
    private TeammateInfoWindowViewHolder teammateInfoViewHolder;
    private Context context;

    public MapInfoWindowAdapter(Context context) {
        this.context = context;
        stopInfoViewHolder = new StopInfoWindowViewHolder();
        teammateInfoViewHolder = new TeammateInfoWindowViewHolder();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A null tag fails both checks; tags are compared with equals, so a marker matches only
        // when its tag equals one of these exact strings.
        if (marker.getTag() != null &&
                (marker.getTag().equals("TAG_STOPS_MARKER") || marker.getTag().equals("TAG_STOPS_MARKER_END"))) {
            stopInfoViewHolder.bind(marker);
            return stopInfoViewHolder.view;
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (marker.getTag() != null &&
                (marker.getTag().equals("TAG_TEAMMATE_MARKER") || marker.getTag().equals("TAG_FINISHZONE_MARKER"))) {
            // The marker's snippet holds the member id used to look up live teammate data in
            // GroupRideManager, not text that is shown.
            teammateInfoViewHolder.bindTeammate(marker.getSnippet());
            return teammateInfoViewHolder.view;
        }
        return null;
    }

    private class StopInfoWindowViewHolder {
        View view;
        TextView titleText;
        TextView snippetText;

        @SuppressLint("InflateParams")
        StopInfoWindowViewHolder() {
            // Inflated with no parent because the map receives the returned view directly, not
            // through a view hierarchy.
            view = LayoutInflater.from(context).inflate(R.layout.pin_stop_layout, null);
            titleText = (TextView) view.findViewById(R.id.titleTextView);
            snippetText = (TextView) view.findViewById(R.id.snippetTextView);
        }

        void bind(Marker marker) {
            titleText.setText(marker.getTitle());
            snippetText.setText(marker.getSnippet());
        }
    }

    private class TeammateInfoWindowViewHolder {
        TextView nameText;
        TextView speedText;
        TextView rankText;
        View view;

        @SuppressLint("InflateParams")
        TeammateInfoWindowViewHolder() {
            view = LayoutInflater.from(context).inflate(R.layout.pin_teammate_layout, null);
            nameText = (TextView) view.findViewById(R.id.nameTextView);
            speedText = (TextView) view.findViewById(R.id.speedTextView);
            rankText = (TextView) view.findViewById(R.id.rankTextView);
        }

        /**
         * Three cases by ride status. Completed shows the ready message and the rank. Aborted
         * hides the rank and shows a speed of "0". Any other status shows the rank and the current
         * speed. Speeds are followed by the speed unit label in size 14 and the book typeface.
         */
        void bindTeammate(String memberId) {
            TeammateInfo teammate = GroupRideManager.getInstance().getTeammate(memberId);
            nameText.setText(teammate.getFullName());
            if (teammate.getRideStatus() == TeammateInfo.COMPLETED) {
                speedText.setText(context.getString(R.string.user_is_ready));
                showRanking(teammate.getRanking());
            } else if (teammate.getRideStatus() == TeammateInfo.ABORT_MISSION) {
                rankText.setVisibility(View.GONE);
                speedText.setText(Utils.applySizeAndTypefaceSpan("0", 14, Utils.getSpeedUnitLabel(), FontCache.getBook(context)));

            } else {
                showRanking(teammate.getRanking());
                speedText.setText(Utils.applySizeAndTypefaceSpan(Utils.formatNonNegativeValue(teammate.getSpeed()), 14, Utils.getSpeedUnitLabel(), FontCache.getBook(context)));
            }
        }

        /**
         * Sets the view to VISIBLE every time because the shared view may still have its rank
         * hidden by an earlier aborted teammate; ranking 2 is shown as "#2".
         */
        private void showRanking(int ranking) {
            rankText.setVisibility(View.VISIBLE);
            String rankString = "#" + ranking;
            rankText.setText(rankString);
        }
    }

}
