/*
 * Action that looks for x and y in the second token and sets the matching page field to 3 for each
 * one found.
 */
package settings.parse;

public final class AxisParser implements m_2.c_2.a_2
{
    public final String[] tokens;

    public AxisParser(String[] strings) {
        super();
        this.tokens = strings;
    }

    @Override
    public final void a(Object x) {
        final m_2.c_2.b_2 page = (m_2.c_2.b_2) x;
        final String[] tokens = this.tokens;
        // 120 is 'x', 121 is 'y'
        if (tokens[1].indexOf(120) != -1) {
            // Fields are only set, never reset: "xy" sets both, and "z" leaves both unchanged.
            page.g = 3;
        }
        if (tokens[1].indexOf(121) != -1) {
            page.h = 3;
        }
    }
}
