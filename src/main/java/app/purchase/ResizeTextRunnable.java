/*
 * Gives all twelve label views of the two warranty items one text size, the smallest one currently
 * set. It runs after showPurchases posts it and reads the fragment's item views directly. Sizes
 * are read and written in pixels, so a label already at the minimum keeps exactly its size.
 */
package app.purchase;

import android.util.TypedValue;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;

public final class ResizeTextRunnable implements Runnable {
    public final MyPurchasesFragment fragment;

    public ResizeTextRunnable(MyPurchasesFragment myPurchasesFragment) {
        this.fragment = myPurchasesFragment;
    }


    @Override
    public void run() {
        MyPurchasesFragment fragment = this.fragment;

        // The same six ids are looked up in each item. Each id must exist in the item layout,
        // because every result is dereferenced below.
        TextView goldItemName = fragment.goldWarrantyItem.findViewById(R.id.purchased_item_name);
        TextView goldItemValidity = fragment.goldWarrantyItem.findViewById(R.id.purchased_item_validity);
        TextView goldItemSerialNumber = fragment.goldWarrantyItem.findViewById(R.id.purchased_serial_number);
        TextView goldItemSerialNumberVal = fragment.goldWarrantyItem.findViewById(R.id.purchased_item_serial_number_val);
        TextView goldItemPurchaseDate = fragment.goldWarrantyItem.findViewById(R.id.purchased_purchase_date);
        TextView goldItemPurchaseDateVal = fragment.goldWarrantyItem.findViewById(R.id.purchased_item_purchase_date_val);

        TextView silverItemName = fragment.silverWarrantyItem.findViewById(R.id.purchased_item_name);
        TextView silverItemValidity = fragment.silverWarrantyItem.findViewById(R.id.purchased_item_validity);
        TextView silverItemSerialNumber = fragment.silverWarrantyItem.findViewById(R.id.purchased_serial_number);
        TextView silverItemSerialNumberVal = fragment.silverWarrantyItem.findViewById(R.id.purchased_item_serial_number_val);
        TextView silverItemPurchaseDate = fragment.silverWarrantyItem.findViewById(R.id.purchased_purchase_date);
        TextView silverItemPurchaseDateVal = fragment.silverWarrantyItem.findViewById(R.id.purchased_item_purchase_date_val);

        ArrayList<TextView> items = new ArrayList<>();
        items.add(goldItemName);
        items.add(goldItemValidity);
        items.add(goldItemSerialNumber);
        items.add(goldItemSerialNumberVal);
        items.add(goldItemPurchaseDate);
        items.add(goldItemPurchaseDateVal);

        items.add(silverItemName);
        items.add(silverItemValidity);
        items.add(silverItemSerialNumber);
        items.add(silverItemSerialNumberVal);
        items.add(silverItemPurchaseDate);
        items.add(silverItemPurchaseDateVal);

        // Example: labels at 42, 36 and 48 px leave 36, which all twelve then receive.
        float smallest = Float.MAX_VALUE;
        for (TextView item : items) {
            if (item.getTextSize() < smallest) {
                smallest = item.getTextSize();

            }
        }

        for (TextView item : items) {
            // getTextSize returns pixels, so setting with COMPLEX_UNIT_PX keeps the same unit.
            // Since only the minimum is applied, running again never enlarges a label.
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallest);
        }
    }
}
