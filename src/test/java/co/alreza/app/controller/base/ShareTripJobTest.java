/*
 * Stores a route for a new guest user, opens it in RouteViewerActivity, fires the toolbar's share
 * action, and follows the link it produces. The chooser wraps an ACTION_SEND whose text is the
 * link. That text is parsed as a URI, sent to DeepLinkActivity as ACTION_VIEW, and followed until
 * a screen opens. That screen must be a route viewer showing the same route id that was shared.
 */
package co.alreza.app.controller.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.deeplink.DeepLinkActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.User;
import replacement.Replacements;

/** Share trip: the viewer's share action offers a short link that opens the same trip. */
@RunWith(RobolectricTestRunner.class)
public class ShareTripJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once, before the test.
        AppLaunch.replacements();
    }

    @Test
    public void shareOffersAShortLinkThatOpensTheTrip() {
        // Preferences are cleared and a new guest is saved, so the share runs as that guest and
        // not as a user left by another test.
        Preferences.clearAll();
        User.newGuest().save();
        Route route = new Route();
        // The nanoTime suffix keeps this id apart from routes that earlier runs stored in the same
        // database.
        route.setId("shared-route-" + System.nanoTime());
        route.setName("Harbour loop");
        route.setEncodedPath("_p~iF~ps|U_ulLnnqC");
        route.setOverviewEncodedPath("_p~iF~ps|U_ulLnnqC");
        route.setDistance(12500d);
        route.setTotalAscent(120);
        Coordinates points = new Coordinates();
        points.add(new Coordinate(new LatLng(38.5, -120.2)));
        points.add(new Coordinate(new LatLng(40.7, -120.95)));
        route.setElevationPoints(points);
        route.setUpdatedAt(System.currentTimeMillis());
        // The route is inserted straight into the local route table before launch, so the viewer
        // loads it by id.
        VDDbHelper.getRouteDao().insert(route);
        AppLaunch.launch();

        Intent open = new Intent().putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", route.getId())
                .putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "route");
        Activity viewer = Robolectric.buildActivity(RouteViewerActivity.class, open).setup().get();
        // Idling after setup and again after the share action lets queued work finish before the
        // started activity is read.
        AppLaunch.idle();
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        AppLaunch.idle();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT; the shared text is read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)));
        // follow returns the activity that the deep link screen leads to, and that activity is
        // checked to be the viewer.
        Activity opened = AppLaunch.follow(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get());
        assertEquals(RouteViewerActivity.class, opened.getClass());
        assertEquals(route.getId(), opened.getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
    }
}
