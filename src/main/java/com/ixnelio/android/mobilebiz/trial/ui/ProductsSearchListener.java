/*
 * Re-filters the product list each time the search text changes and then refreshes the item count
 * shown for it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class ProductsSearchListener implements android.support.v7.widget.SearchView.OnQueryTextListener {

    final ProductsActivity activity;

    ProductsSearchListener(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        activity.adapter.getFilterQueryProvider().runQuery(newText);
        activity.updateCountBox();
        // Returning false from both callbacks leaves SearchView to carry on with its default
        // handling.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
