/*
 * Parses tokens one and two as integers into the region's e and f fields; token zero is never
 * read.
 */
package settings.parse;

public final class ExtentParser implements m_2.c_2.a_2
{
    public final String[] values;

    public ExtentParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(final Object o) {
        final m_2.c_2.c_3 region = (m_2.c_2.c_3) o;
        final String[] values = this.values;
        region.e = Integer.parseInt(values[1]);
        region.f = Integer.parseInt(values[2]);
    }
}
