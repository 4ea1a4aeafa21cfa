package app.util;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator<T> implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // o2 is passed before o1, so the newest file comes first.
        return Long.compare(((File)o2).lastModified(), ((File)o1).lastModified());
    }
}
