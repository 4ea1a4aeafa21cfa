package app.util;

import androidx.core.content.ContextCompat;

/**
 * The scanner views' name for ContextCompat: colours and permission checks.
 */
public final class PermissionUtil extends ContextCompat {
}
