/*
 * Parses tokens one and two as integers into the region's i and j, the fields BoundsParser fills
 * from its third and fourth tokens.
 */
package settings.parse;

public final class ViewportParser implements m_2.c_2.a_2
{
    public final String[] values;

    public ViewportParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(Object viewport) {
        m_2.c_2.c_3 region = (m_2.c_2.c_3) viewport;
        String[] values = this.values;
        region.i = Integer.parseInt(values[1]);
        region.j = Integer.parseInt(values[2]);
    }
}
