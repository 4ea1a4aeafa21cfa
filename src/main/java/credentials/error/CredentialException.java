/*
 * Base for credential errors; holds one non-null type string set once.
 */
package credentials.error;

import org.jetbrains.annotations.NotNull;

public abstract class CredentialException {
    @NotNull
    public final String type;

    public CredentialException(@NotNull String type) {
        this.type = type;
    }

}
