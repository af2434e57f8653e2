/*
 * Loads yearly workout summaries and month-grouped workout lists from the database for a paged
 * history screen, and deletes workouts. loadData and deleteWorkout run inside a transaction on the
 * async database session. Each rebuilds the summaries list and the year-keyed group map while
 * holding the presenter's lock, then calls the view back from that session. onPageChanged runs a
 * serially executed AsyncTask that copies both fields under the same lock and passes the matching
 * groups to the view in onPostExecute. Deleting keeps the workout row flagged as deleted, removes
 * its year's summary or subtracts from it, and starts an upload of changes.
 */
package co.alreza.app.ui.dashboard.history;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.container.GroupData;
import co.alreza.app.model.container.ItemData;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.service.SyncService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class HistoryPresenter implements HistoryContract.Presenter {

    /**
     * Ordered by year, newest first, so a pager page index is a position in this list.
     * getYearSummaries also assigns this field itself.
     */
    private List<Summary> summaries = new ArrayList<>();
    /**
     * Maps a year to its month groups. The groups are in descending end-time order because
     * buildGroupsByYear walks the workouts that way.
     */
    private SparseArray<List<GroupData>> groupsByYear = new SparseArray<>();

    private HistoryContract.View view;

    /**
     * Shared by every page-change task and refilled in the fallback branch of collectGroups
     * without the lock. The serial executor keeps those tasks from overlapping.
     */
    private List<GroupData> allGroups = new ArrayList<>();

    public HistoryPresenter(@NonNull HistoryContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void loadData() {
        // The Runnable runs on the async session's thread, so the view callback below also comes
        // from that thread.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Both fields are swapped under the same monitor that collectGroups uses, so a
                // task never pairs new summaries with an old group map.
                synchronized (HistoryPresenter.this) {
                    summaries = getYearSummaries();
                    groupsByYear = buildGroupsByYear();
                }
                // After a full load the view is always told to show page 0.
                view.onPagesLoaded(0);
            }
        });
    }

    @Override
    public void deleteWorkout(final String workoutId) {
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                boolean deletedSummary = false;
                Workout workout = VDDbHelper.getWorkoutDao().load(workoutId);

                // update Summary.
                int year = workout.getEndDateTime().getYear();
                // The summary row is matched by the year of the workout's end time, which is the
                // same year key that buildGroupsByYear uses.
                Summary summary = VDDbHelper.getSummaryDao().queryBuilder()
                        .where(SummaryDao.Properties.year.eq(year)).unique();

                // A count of 1 or less means this is the year's last workout. The row is then
                // deleted rather than kept with zero totals, for example count 1 gives 0, which is
                // ≤ 0.
                if (summary.getWorkoutCount() - 1 <= 0) {
                    // delete if last one
                    VDDbHelper.getSummaryDao().delete(summary);
                    deletedSummary = true;
                } else {
                    // Otherwise the workout's distance, duration and calories are subtracted from
                    // the year totals and the count drops by one.
                    summary.setDistance(summary.getDistance() - workout.getDistance());
                    summary.setDuration(summary.getDuration() - workout.getDuration());
                    summary.setCalories(summary.getCalories() - workout.getCalories());
                    summary.setWorkoutCount(summary.getWorkoutCount() - 1);
                    VDDbHelper.getSummaryDao().insertOrReplace(summary);
                }

                // delete this workout
                markWorkoutDeleted(workout);

                int index;
                synchronized (HistoryPresenter.this) {
                    // The index is taken before summaries is reloaded, so it is the deleted year's
                    // position in the old list. It is 0 when that year is not found.
                    index = findYearIndex(year);
                    summaries = getYearSummaries();
                    groupsByYear = buildGroupsByYear();
                }

                if (deletedSummary) {
                    // deletedSummary tells the view whether the page for that year has gone as
                    // well.
                    view.onPageDeleteResult(index, deletedSummary);
                } else {
                    view.onPageDeleteResult(index, deletedSummary);
                }
                // The workout row stays in the database with its deleted and dirty flags set, and
                // the upload is started after those flags are saved.
                SyncService.startUploadChanges();
            }
        });
    }

    @Override
    public List<Summary> getPageSummaries() {
        // Returns the cached list without querying. It stays empty until loadData or deleteWorkout
        // has filled it.
        return summaries;
    }

    @Override
    public List<Summary> getYearSummaries() {
        List<Summary> list = VDDbHelper.getSummaryDao().queryBuilder().orderDesc(SummaryDao.Properties.year).list();
        // The result is copied into a new list so a placeholder can be added, and the field is
        // overwritten as a side effect.
        summaries = new ArrayList<>(list);
        
        // Return one item with an empty summary.
        if (summaries.size() == 0) {
            // With no summaries, one summary for the current year with zero totals is returned, so
            // the pager still has exactly one page.
            Summary summary = new Summary();
            summary.setYear(DateTime.now().getYear());
            summary.setCalories(0);
            summary.setDistance(0.0);
            summary.setDuration(0);
            summary.setTotalAscent(0);
            summary.setWorkoutCount(0);
            summaries.add(summary);
        }
        return summaries;
    }

    /**
     * SERIAL_EXECUTOR runs page-change tasks one at a time in submission order, which matters
     * because they all write allGroups.
     */
    @Override
    public void onPageChanged(int page) {
        // Time to load groups into memory.
        new updateWorkoutList().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, page);
    }

    /**
     * Linear search over the current summaries. A missing year returns 0, which is the same as the
     * first page.
     */
    private int findYearIndex(int year) {
        int deletedYearIndex = 0;
        for (int i = 0; i < summaries.size(); i++) {
            if (summaries.get(i).getYear() == year) {
                deletedYearIndex = i;
                break;
            }
        }
        return deletedYearIndex;
    }

    private SparseArray<List<GroupData>> buildGroupsByYear() {
        // Only saved, non-deleted workouts are read, newest end time first. The grouping below
        // depends on this order, because a group is closed whenever the year or the month name
        // changes.
        List<Workout> workouts = VDDbHelper.getWorkoutDao().queryBuilder()
                .where(WorkoutDao.Properties.Deleted.eq(false), WorkoutDao.Properties.Saved.eq(true))
                .orderDesc(WorkoutDao.Properties.EndDateTime).list();

        SparseArray<List<GroupData>> groupsByYear = new SparseArray<>();


        // Running state of the month group being built. A year of 0 means no group has been
        // started yet.
        String shortNameForMonth = "";
        int year = 0;
        double distance = 0.0;
        int monthRuns = 0;

        List<ItemData> itemDatas = new ArrayList<>();
        List<GroupData> itemGroups = new ArrayList<>();

        for (Workout w : workouts) {
            Calendar cal = w.getEndDateTime().toCalendar(Locale.getDefault());

            int yearInt = w.getEndDateTime().getYear();
            // Months are compared by their localized long name and not by number. Within one year
            // the names are distinct. For example, end times in March 2023, March 2023, January
            // 2023 and December 2022 give 2023 → [March (2), January (1)] and 2022 → [December
            // (1)].
            String shortName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

            // This means we are on a new Year. Or we are starting to build.
            if (yearInt != year) {
                // we have a group to save.
                if (year != 0) {
                    // Closes the previous year's last month group before that year's group list is
                    // stored.
                    itemGroups.add(new GroupData(year, shortNameForMonth, distance, monthRuns, itemDatas));
                    itemDatas = new ArrayList<>();

                    // store this groups and reset for new year
                    groupsByYear.put(year, itemGroups);
                    itemGroups = new ArrayList<>();
                }

                // The first workout of a year opens a new month group with a count of 1 and its
                // own distance.
                distance = w.getDistance();
                shortNameForMonth = shortName;
                year = yearInt;
                monthRuns = 1;

            } else if (shortName.equals(shortNameForMonth)) {
                // adjust our found distance count.
                distance += w.getDistance();
                monthRuns++;

            } else {
                // this is a new month. Have to store previous group.
                itemGroups.add(new GroupData(year, shortNameForMonth, distance, monthRuns, itemDatas));
                itemDatas = new ArrayList<>();

                // A month change within the same year has already stored the previous month's
                // group. The new month starts from this workout.
                distance = w.getDistance();
                shortNameForMonth = shortName;
                monthRuns = 1;
            }

            // Added after the branches, so the workout goes into the list that belongs to its
            // month group, even when that list was just created.
            itemDatas.add(new ItemData(w.getId(), w.getName(), w.getDistance(), w.getStartDateTime().getMillis(), w.getDuration()));
        }

        // Collect the last ones.
        if (year != 0) {
            // The loop only closes a group when the year or month changes, so the final group and
            // year are flushed here. With no workouts the year stays 0 and the map is returned
            // empty.
            itemGroups.add(new GroupData(year, shortNameForMonth, distance, monthRuns, itemDatas));
            groupsByYear.put(year, itemGroups);
        }

        return groupsByYear;
    }



    /**
     * Collects groups for a page on a background thread and delivers them on the main thread. A
     * new instance is needed for each execution.
     */
    private class updateWorkoutList extends AsyncTask<Integer, Object, Boolean> {

        /**
         * Filled in doInBackground and read in onPostExecute, each run by one task instance.
         */
        List<GroupData> newGroups = new ArrayList<>();


        @Override
        protected Boolean doInBackground(Integer... params) {
            return collectGroups(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverGroups(aBoolean);
        }

        protected Boolean collectGroups(Integer... params) {
            int page = params[0];
            final List<Summary> summaries;
            final SparseArray<List<GroupData>> groupsByYear;
            // Both references are read under the lock, so a rebuild running at the same time can't
            // leave them mismatched.
            synchronized (HistoryPresenter.this) {
                summaries = HistoryPresenter.this.summaries;
                groupsByYear = HistoryPresenter.this.groupsByYear;
            }

            // This is the usual case: the page is in range and its year has groups. The
            // placeholder summary has no groups, so it falls through to the fallback.
            if (page < summaries.size() && groupsByYear.get(summaries.get(page).getYear()) != null) {
                newGroups.addAll(groupsByYear.get(summaries.get(page).getYear()));

            } else {
                allGroups.clear();
                Integer[] keys = new Integer[groupsByYear.size()];
                int index = 0;
                // SparseArray keeps its keys in ascending order, so walking the indices backwards
                // lists the years newest first. With an empty map the result is an empty list.
                for (int i = groupsByYear.size() - 1; i >= 0; i--) {
                    keys[index++] = groupsByYear.keyAt(i);
                }
                for (Integer k : keys) {
                    allGroups.addAll(groupsByYear.get(k));
                }
                newGroups.addAll(allGroups);
            }
            // The Boolean result is always null and is only passed on to deliverGroups.
            return null;
        }

        protected void deliverGroups(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread as part of onPostExecute.
            view.showGroups(newGroups);
        }
    }


    /**
     * This is a soft delete for the workout row, which is kept but flagged deleted and dirty. Its
     * location and chart rows are removed for good in batch transactions, and null or empty lists
     * are skipped.
     */
    private void markWorkoutDeleted(Workout workout) {
        workout.setDeleted(true);
        workout.setDirty(true);
        workout.save();

        List<LocationData> locationDataList = workout.getLocationDataList();
        if (locationDataList != null && locationDataList.size() > 0) {
            VDDbHelper.getLocationDataDao().deleteInTx(locationDataList);
        }
        List<ChartData> chartDataList = workout.getChartDataList();
        if (chartDataList != null && chartDataList.size() > 0) {
            VDDbHelper.getChartDataDao().deleteInTx(chartDataList);
        }
    }


}
