/*
 * Parses tokens one and two as integers into the region's c and d fields; non-numeric text throws
 * NumberFormatException.
 */
package settings.parse;

public final class OffsetParser implements m_2.c_2.a_2
{
    public final String[] values;

    public OffsetParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(final Object o) {
        final m_2.c_2.c_3 region = (m_2.c_2.c_3) o;
        final String[] values = this.values;
        region.c = Integer.parseInt(values[1]);
        region.d = Integer.parseInt(values[2]);
    }
}
