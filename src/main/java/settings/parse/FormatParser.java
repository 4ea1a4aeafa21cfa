/*
 * Sets the page's d field to the value valueOf returns for the second token.
 */
package settings.parse;

public final class FormatParser implements m_2.c_2.a_2
{
    public final String[] values;

    public FormatParser(String[] strings) {
        super();
        this.values = strings;
    }

    @Override
    public final void a(Object value) {
        ((m_2.c_2.b_2) value).d = q3.h_2.b_2.valueOf(this.values[1]);
    }
}
