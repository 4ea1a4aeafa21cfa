/*
 * Reads a rotation from the second token into k, then sets l only when k ends up as 90.
 */
package settings.parse;

public final class FlagParser implements m_2.c_2.a_2
{
    public final String[] tokens;

    public FlagParser(String[] strings) {
        super();
        this.tokens = strings;
    }

    @Override
    public final void a(Object x) {
        m_2.c_2.c_3 region = (m_2.c_2.c_3) x;
        String s = this.tokens[1];
        // "true" stands for a rotation of 90
        if (s.equals("true")) {
            region.k = 90;
        }
        else if (!s.equals("false")) {
            region.k = Integer.parseInt(s);
        }
        region.l = region.k == 90;
    }
}
