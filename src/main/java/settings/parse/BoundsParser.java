/*
 * Parses tokens one to four as integers into the region's g, h, i and j fields, in that order.
 */
package settings.parse;

public final class BoundsParser implements m_2.c_2.a_2
{
    public final String[] values;

    public BoundsParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(Object x) {
        m_2.c_2.c_3 setting = (m_2.c_2.c_3) x;
        String[] values = this.values;
        // Token 0 is skipped. A non-numeric token throws NumberFormatException, and the fields
        // before it stay written.
        setting.g = Integer.parseInt(values[1]);
        setting.h = Integer.parseInt(values[2]);
        setting.i = Integer.parseInt(values[3]);
        setting.j = Integer.parseInt(values[4]);
    }
}
