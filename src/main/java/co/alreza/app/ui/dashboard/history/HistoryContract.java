/*
 * Pairs the history screen's view and presenter. The presenter loads grouped workouts and yearly
 * summaries and handles page changes and deletions, reporting back through showGroups,
 * onPagesLoaded and onPageDeleteResult.
 */
package co.alreza.app.ui.dashboard.history;

import co.alreza.app.model.container.GroupData;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.ui.base.BasePresenter;

import java.util.List;

public class HistoryContract {

    public interface View {
        void showGroups(List<GroupData> groups);

        void onPagesLoaded(int offset);

        void onPageDeleteResult(int page, boolean success);
    }

    public interface Presenter extends BasePresenter {
        void loadData();

        void onPageChanged(int page);

        void deleteWorkout(String id);

        List<Summary> getYearSummaries();

        List<Summary> getPageSummaries();
    }
}
