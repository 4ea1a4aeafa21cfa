/*
 * Converts tokens one and two into the page's e and f values. It then sets c when the first one
 * maps to a filter that uses mipmaps.
 */
package settings.parse;

public final class FilterParser implements m_2.c_2.a_2
{
    public final String[] values;

    public FilterParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(final Object o) {
        final m_2.c_2.b_2 page = (m_2.c_2.b_2) o;
        final String[] values = this.values;
        page.e = d9.f_2.r(values[1]);
        page.f = d9.f_2.r(values[2]);
        // Only e decides c; f plays no part in it.
        final int glFilter = d9.f_2.a(page.e);
        // 9728 (GL_NEAREST) and 9729 (GL_LINEAR) are the filters without mipmaps
        page.c = glFilter != 9728 && glFilter != 9729;
    }
}
