/*
 * Callbacks the summary fragments use to make their host activity switch pages.
 */
package co.alreza.app.controller.trip.summary;

interface TargetTeammateSelectListener {
    void showTeammateLocation(String teammateId);

    void showRankingTab();
}
