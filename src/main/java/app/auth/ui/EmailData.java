/*
 * Serializable holder for one email string, which the constructor leaves null.
 */
package app.auth.ui;

import java.io.Serializable;

public final class EmailData implements Serializable {
	public String email;

	public EmailData() {
		super();
	}
}
