/*
 * Parses the second token into the region's m field and raises the shared found flag when that
 * value is not -1.
 */
package settings.parse;

public final class MarkerParser implements m_2.c_2.a_2
{
    public final String[] tokens;
    public final boolean[] found;

    public MarkerParser(String[] value, boolean[] value2) {
        super();
        this.tokens = value;
        this.found = value2;
    }

    @Override
    public final void a(Object posBeingDescribed) {
        final m_2.c_2.c_3 region = (m_2.c_2.c_3) posBeingDescribed;
        // The flag is only ever set to true here. Once one region carries an index, it stays true
        // across later calls.
        if ((region.m = Integer.parseInt(this.tokens[1])) != -1) {
            this.found[0] = true;
        }
    }
}
