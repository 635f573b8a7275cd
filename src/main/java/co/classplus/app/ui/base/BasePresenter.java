package co.classplus.app.ui.base;

import android.os.Bundle;

import app.base.MvpView;
import app.base.MvpView2;
import app.data.DataManager;
import app.utils.rx.SchedulerProvider;
import co.classplus.app.data.network.retrofit.RetrofitException;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What every presenter shares: the attached screen, the data layer, the schedulers, the
 * subscriptions, and the report of a failed call with a Retry that hands the saved Bundle and tag
 * back to the presenter's own retry override.
 */
public class BasePresenter<V> implements MvpView<V> {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    private V view;

    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        compositeDisposable.clear();
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    public V view() {
        return view;
    }

    public V getMvpView() {
        return view;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public boolean getStudent() {
        return dataManager.getUserType() == DataManager.USER_TYPE_STUDENT;
    }

    public boolean isTutor() {
        return dataManager.getUserType() == DataManager.USER_TYPE_TUTOR;
    }

    /** A parent or tutor acting for one student has that student's id stored. */
    public boolean isStudentSelected() {
        return dataManager.getStudentId() != DataManager.NO_STUDENT;
    }

    /** Shows the failure's message with a Retry action; Retry hands bundle and tag to {@link #retry}. */
    public void handleError(RetrofitException e, Bundle bundle, String tag) {
        if (!(view instanceof MvpView2)) return;
        MvpView2 screen = (MvpView2) view;
        screen.hideLoading();
        screen.showRetry(e == null ? null : e.getErrorMessage(), () -> retry(bundle, tag));
    }

    public void handleError(RetrofitException e, Bundle bundle) {
        handleError(e, bundle, null);
    }

    /** A failure that the user is not told of. */
    public void handleSilentError(RetrofitException e, Bundle bundle, String tag) {
    }

    /** The one retry entry: each presenter overrides the hook below that it uses. */
    public void retry(Bundle bundle, String tag) {
        handleApiResult(bundle, tag);
        retryApiCall(bundle, tag);
        onRetry(bundle, tag);
        retryFailedRequest(bundle, tag);
        retryCall(bundle, tag);
        retryFromBundle(bundle, tag);
        retryRequest(bundle, tag);
    }

    public void handleApiResult(Bundle bundle, String tag) {
    }

    public void retryApiCall(Bundle bundle, String tag) {
    }

    public void onRetry(Bundle bundle, String tag) {
    }

    public void retryFailedRequest(Bundle bundle, String tag) {
    }

    public void retryCall(Bundle bundle, String tag) {
    }

    public void retryFromBundle(Bundle bundle, String tag) {
    }

    public void retryRequest(Bundle bundle, String tag) {
    }
}
