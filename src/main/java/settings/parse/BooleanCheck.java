/*
 * Action that casts its argument to the page type and tests whether the second token equals
 * "true".
 */
package settings.parse;

public final class BooleanCheck implements m_2.c_2.a_2
{
    public final String[] tokens;

    public BooleanCheck(String[] strings) {
        super();
        this.tokens = strings;
    }

    @Override
    public final void a(Object x) {
        final m_2.c_2.b_2 page = (m_2.c_2.b_2) x;
        tokens[1].equals("true");
    }
}
