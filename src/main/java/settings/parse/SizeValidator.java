/*
 * Checks that tokens one and two parse as integers. A non-numeric value throws
 * NumberFormatException, and nothing is stored.
 */
package settings.parse;

public final class SizeValidator implements m_2.c_2.a_2
{
    public final String[] tokens;

    public SizeValidator(String[] strings) {
        super();
        this.tokens = strings;
    }

    @Override
    public final void a(Object x) {
        m_2.c_2.b_2 page = (m_2.c_2.b_2) x;
        final String[] tokens = this.tokens;
        Integer.parseInt(tokens[1]);
        Integer.parseInt(tokens[2]);
    }
}
