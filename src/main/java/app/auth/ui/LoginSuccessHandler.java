package app.auth.ui;

import androidx.lifecycle.j0_2;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.functions.OneArgFunction;

/**
 * Mode 0 passes the user service's public state and a mode 1 handler to j0_2.b. Mode 1 logs an
 * analytics event for signed-in users and returns the user unchanged.
 */
public final class LoginSuccessHandler implements OneArgFunction {
   public final int mode;
   public final SignupPresenter owner;

   public LoginSuccessHandler(SignupPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
   }

   @Override
   public Object invoke(Object value) {
     switch(this.mode) {
         case 0:
             return j0_2.b(this.owner.userService.publicState, new LoginSuccessHandler(this.owner, 1));
         default:
             UserService.UserState user = (UserService.UserState)value;
             // Signed-out users are returned without logging.
             if (user.isSignedIn()) {
                 String name = user.getDisplayName();
                 String email = user.getEmail();
                 String uid = user.getUserId();
                 // isVerifiedUser is true for any provider other than "password".
                 CyteriaEvent analyticsEvent = new CyteriaEvent.Builder()
                         .setName("onLoginSuccess")
                         .addExtra("name", name)
                         .addExtra("email", email)
                         .addExtra("uid", uid)

                         .addExtra("isVerifiedUser", !this.owner.provider.equals("password"))
                         .addExtra("Provider", this.owner.provider)
                         .build();
                 this.owner.analytics.logEvent(analyticsEvent);
             }

             return user;
     }
   }
}
