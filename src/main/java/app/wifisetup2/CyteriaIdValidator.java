/*
 * Checks a typed device ID in three stages and returns the first failure as a ValidationResult:
 * only ASCII digits, then exactly nine characters, then a Luhn-style check digit. Each result says
 * whether it passes and, for a failure, which string resource holds its message.
 */
package app.wifisetup2;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.regex.Pattern;

public final class CyteriaIdValidator {

    ///region Methods
    public static ValidationResult validate(String input) {
        ValidationResult result;
        // The + needs at least one digit, so an empty string fails here as ILLEGAL_CHARS before
        // the length test.
        if (!Pattern.compile("^([0-9]+)$").matcher(input).matches()) {
            result = ValidationResult.ILLEGAL_CHARS;

        } else if (input.length() != 9) {
            result = ValidationResult.INVALID_LENGTH;

        } else {
            int len = input.length();
            int checkSum = 0;
            boolean odd = true;

            // Walks left from the second-to-last digit and doubles every other digit, starting
            // with that one, subtracting 9 from any product above 9; the last digit is the check
            // digit and is added afterwards.
            for (int i = len - 2; i >= 0; i--) {
                int pos = Character.getNumericValue(input.charAt(i));
                int val = odd ? (pos) * 2 : pos;
                if (val > 9) val -= 9;
                checkSum += val;
                odd = !odd;
            }

            int nDigit = Character.getNumericValue(input.charAt(len - 1));

            checkSum += nDigit;
            // The total must be a multiple of 10, e.g. "000000018": 1 doubled is 2, plus check
            // digit 8 gives 10, so VALID.
            checkSum %= 10;

            if (checkSum != 0) {
                result = ValidationResult.CHECKSUM_ERROR;

            } else {
                result = ValidationResult.VALID;
            }
        }

        return result;
    }
    ///endregion


    ///region Methods >>ValidationResult
    public enum ValidationResult {

        ///region Constructors
        VALID         (true,  null),
        CHECKSUM_ERROR(false, R.string.qr_error_checksum_error),
        ILLEGAL_CHARS (false, R.string.illegal_chars_error),
        INVALID_LENGTH(false, R.string.invalid_length_error);

        /**
         * errorMessageId is null only for VALID; EnterSsidFragment resolves it with getString only
         * when isValid is false.
         */
        ValidationResult(boolean isValid, Integer errorMessageId) {
            this.isValid = isValid;
            this.errorMessageId = errorMessageId;
        }
        ///endregion


        ///region Members >>Fields
        public final Integer errorMessageId;
        public final boolean isValid;
        ///endregion

    }
}
