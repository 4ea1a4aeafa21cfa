/*
 * Orders regions by their m index in ascending order, treating -1 as Integer.MAX_VALUE.
 */
package settings.parse;

import java.util.Comparator;

public final class PriorityComparator implements Comparator
{
    @Override
    public final int compare(Object first, Object second) {
        final m_2.c_2.c_3 firstRegion = (m_2.c_2.c_3) first;
        final m_2.c_2.c_3 secondRegion = (m_2.c_2.c_3) second;
        // -1 sorts last
        int firstIndex = firstRegion.m;
        int i = firstIndex == -1 ? Integer.MAX_VALUE : firstIndex;
        int secondIndex = secondRegion.m;
        // With m values 3 and 5 the result is -2. 3 against -1 gives 3 minus MAX_VALUE, which is
        // negative, so the -1 region goes after.
        return i - (secondIndex != -1 ? secondIndex : Integer.MAX_VALUE);
    }
}
