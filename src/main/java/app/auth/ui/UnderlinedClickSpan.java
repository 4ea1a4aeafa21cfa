/*
 * Underlines the link span in the have-an-account text and forwards a tap to the presenter's
 * onTermsClicked; the presenter must be set by then.
 */
package app.auth.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class UnderlinedClickSpan extends ClickableSpan {
   public final CreateAccountFragment fragment;

   public UnderlinedClickSpan(CreateAccountFragment fragment) {
       this.fragment = fragment;
   }

   @Override
   public void onClick(View widget) {
      this.fragment.presenter.onTermsClicked();
   }

   @Override
   public void updateDrawState(TextPaint ds) {
      ds.setUnderlineText(true);
   }
}
