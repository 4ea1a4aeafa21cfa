/*
 * Parcelable state for a signed-in account: the ID token, the Firebase user, a verified flag and
 * the account's sign-in methods, built by AuthStateHolder and completed by AuthCompleteHandler.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public final class AuthSession implements Parcelable {
    public String token;
    public FirebaseUser user;
    public boolean verified;

    public List<String> providers;

    /**
     * Returns null when no user is attached to the session.
     */
    public String getUid() {
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token);
        out.writeParcelable(user, flags);
        // The boolean is stored as one byte, 1 for true; the reader treats any non-zero byte as
        // true.
        out.writeByte((byte) (verified ? 1 : 0));
        out.writeStringList(providers);
    }

    public static final Creator<AuthSession> CREATOR = new Creator<AuthSession>() {
        @Override
        public AuthSession createFromParcel(Parcel in) {
            AuthSession authSession = new AuthSession();
            authSession.verified = false;
            authSession.token = in.readString();
            authSession.user = in.readParcelable(FirebaseUser.class.getClassLoader());
            authSession.verified = in.readByte() != 0;
            authSession.providers = in.createStringArrayList();
            return authSession;
        }

        @Override
        public AuthSession[] newArray(int size) {
            return new AuthSession[size];
        }
    };
}
