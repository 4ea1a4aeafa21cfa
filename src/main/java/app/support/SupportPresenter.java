/*
 * Contract between the support dialog and its presenter: the presenter handles navigation and
 * debug actions and exposes mode flags and two LiveData streams. The view supplies version and
 * firmware data and the issue text, and renders the info rows.
 */
package app.support;

import androidx.lifecycle.LiveData;

import app.base.MvpView;
import app.base.Presenter;

import com.ixlanor.ai.sdk.cyteria.wireless.FwVersion;

import java.util.LinkedHashMap;

public interface SupportPresenter extends Presenter<SupportPresenter.SupportView> {
    void onBack();

    void onNext();

    void onDebugClicked();

    boolean isDebugEnabled();

    boolean isFreeTextMode();

    LiveData getDataLiveData();

    LiveData getStatusLiveData();

    interface SupportView extends MvpView<SupportPresenter> {
        void showInfoItems(LinkedHashMap<String, String> items);

        String getAppVersionName();

        String getAppVersionCode();

        FwVersion getFirmwareVersion();

        String getIssueText();
    }
}
