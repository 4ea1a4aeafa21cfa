package app.account2;

import app.analytics.AnalyticsLogger;
import app.base.MvpView;
import app.base.Presenter;

/**
 * Presenter contract of the first two delete-account steps; both step fragments implement View2.
 */
public interface DeleteYourAccountContract extends Presenter<DeleteYourAccountContract.View2> {

    void goToSecondStep();

    void cancel();

    void submitDeleteRequest();

    void reportUserProblem(String status);

    AnalyticsLogger getAnalytics();

    interface View2 extends MvpView<DeleteYourAccountContract> {
        /**
         * The deletion reason sent with the request.
         */
        String getDescriptionText();
    }
}
