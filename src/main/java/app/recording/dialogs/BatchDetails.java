/*
 * Holds the text details of a recording batch as public mutable fields, with a toString that
 * builds a one-line summary from whichever fields have content.
 */
package app.recording.dialogs;

import java.util.ArrayList;
import java.util.List;

public final class BatchDetails {

    public String owner, type, description, notes;

    public String status, label;
    public String name;

    public BatchDetails() {}

    public BatchDetails(int i) {}

    /**
     * Joins the non-null, non-empty fields in the fixed order name, type, description, owner,
     * notes, status, label. For example, name "A", type "" and status "open" give "Batch Details:
     * A, open"; if every field is empty the result is just the prefix with its trailing space.
     */
    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Batch Details: ");
        List<String> attributes = new ArrayList<>();
        if (name != null && !name.isEmpty()) {
            attributes.add(name);
        }
        if (type != null && !type.isEmpty()) {
            attributes.add(type);
        }
        if (description != null && !description.isEmpty()) {
            attributes.add(description);
        }
        if (owner != null && !owner.isEmpty()) {
            attributes.add(owner);
        }
        if (notes != null && !notes.isEmpty()) {
            attributes.add(notes);
        }
        if (status != null && !status.isEmpty()) {
            attributes.add(status);
        }
        if (label != null && !label.isEmpty()) {
            attributes.add(label);
        }

        // The separator is added only between entries, so the last entry has no trailing comma.
        for (int i = 0; i < attributes.size(); i++) {
            str.append(attributes.get(i));
            if (i < attributes.size() - 1) {
                str.append(", ");
            }
        }
        return str.toString();
    }
}
