/*
 * Builds the LiveData of user state that logs a login-success analytics event, reading
 * userService, provider and analytics from the owning SignupPresenter.
 */
package app.auth.ui;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Transformations;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

/**
 * Mode 0 maps the user service's public state through a mode 1 handler (Transformations.map). Mode
 * 1 logs an analytics event for signed-in users and returns the user unchanged.
 */
public final class LoginSuccessHandler implements Function {
   public final int mode;
   public final SignupPresenter owner;

   public LoginSuccessHandler(SignupPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
   }

   @Override
   public Object apply(Object value) {
     switch(this.mode) {
         case 0:
             // Each call returns a new mapped LiveData; the mapping runs while it has an active
             // observer, once per emitted state.
             return Transformations.map(this.owner.userService.publicState, new LoginSuccessHandler(this.owner, 1));
         default:
             UserService.UserState user = (UserService.UserState)value;
             // Signed-out states pass through unchanged with no event.
             if (user.isSignedIn()) {
                 String name = user.getDisplayName();
                 String email = user.getEmail();
                 String uid = user.getUserId();
                 // isVerifiedUser is false only when provider equals "password"; any other
                 // provider string gives true, and provider must be non-null for equals.
                 CyteriaEvent analyticsEvent = new CyteriaEvent.Builder()
                         .setName("onLoginSuccess")
                         .addExtra("name", name)
                         .addExtra("email", email)
                         .addExtra("uid", uid)

                         .addExtra("isVerifiedUser", !this.owner.provider.equals("password"))
                         .addExtra("Provider", this.owner.provider)
                         .build();
                 this.owner.analytics.handleEvent(analyticsEvent);
             }

             return user;
     }
   }
}
