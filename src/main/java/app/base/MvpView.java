/*
 * Lets a presenter hand work back to its view for running on the UI thread.
 */
package app.base;

public interface MvpView<T extends Presenter> {
  void postToUi(Runnable task);
}
