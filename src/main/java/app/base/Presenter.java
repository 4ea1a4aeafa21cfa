/*
 * Views call `onStart` once their view exists and `onStop` when it is destroyed. `getView` returns
 * the view the presenter serves.
 */
package app.base;

public interface Presenter<T> {
  void onStart();
  void onStop();
  T getView();
}
