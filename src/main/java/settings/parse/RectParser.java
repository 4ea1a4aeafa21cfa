/*
 * Parses tokens one to four into the region's c, d, e and f. OffsetParser and ExtentParser fill
 * these same fields as two pairs.
 */
package settings.parse;

public final class RectParser implements m_2.c_2.a_2
{
    public final String[] values;

    public RectParser(String[] value)
    {
        super();
        this.values = value;
    }

    @Override
    public final void a(final Object o) {
        final m_2.c_2.c_3 region = (m_2.c_2.c_3) o;
        final String[] values = this.values;
        region.c = Integer.parseInt(values[1]);
        region.d = Integer.parseInt(values[2]);
        region.e = Integer.parseInt(values[3]);
        region.f = Integer.parseInt(values[4]);
    }
}
