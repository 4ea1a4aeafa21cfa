/*
 * Keeps the view passed at construction as a final reference. `onStart` and `onStop` are empty
 * hooks for subclasses.
 */
package app.base;

public abstract class BasePresenter<T> implements Presenter<T> {
  public final T view;

  public BasePresenter(final T view) {
    this.view = view;
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public final T getView() {
    return view;
  }
}
