/*
 * A dialog with no title that hosts a VariantFragment for picking a product Variant and passes the
 * choice on to a listener. newInstance fills the fields and, when the listener is a Fragment,
 * registers it as the target fragment. onSaveInstanceState writes the fields out as parcelables,
 * and onCreate restores them along with the listener. onCreateDialog adds the picker only on first
 * creation. onVariantSelected forwards any choice not tagged "exit", then dismisses the dialog.
 */
package com.weldevio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weldevio.R;
import com.weldevio.custom.OnVariantSelected;
import com.weldevio.fragment.VariantFragment;
import com.weldevio.model.product.Option;
import com.weldevio.model.product.Variant;

import java.util.ArrayList;
import java.util.List;

public class ProductVariantDialog extends DialogFragment implements View.OnClickListener, OnVariantSelected {

    private static final String VARIANTS_KEY = "com.weldevio.dialog.ProductVariantDialog.VARIANTS_KEY";
    private static final String OPTIONS_KEY = "com.weldevio.dialog.ProductVariantDialog.OPTIONS_KEY";
    private static final String CURRENT_VARIANT_KEY = "com.weldevio.dialog.ProductVariantDialog.CURRENT_VARIANT_KEY";

    private OnVariantSelected listener;
    private List<Variant> variants;
    private List<Option> optionsNames;
    private Variant currentVariant;

    /**
     * The framework needs this empty public constructor to recreate the dialog; the state then
     * comes back through onCreate's bundle.
     */
    public ProductVariantDialog() {

    }

    /**
     * variants is copied into a new list; optionsNames and currentVariant are kept as passed in. A
     * fragment listener is also the target fragment, so that a dialog the system recreates gets
     * its listener back, and its fields from the saved state.
     */
    public static ProductVariantDialog newInstance(List<Variant> variants, List<Option> optionsNames, OnVariantSelected listener, Variant currentVariant) {
        ProductVariantDialog productVariantDialog = new ProductVariantDialog();
        productVariantDialog.variants = new ArrayList<>();
        productVariantDialog.variants.addAll(variants);
        productVariantDialog.listener = listener;
        productVariantDialog.optionsNames = optionsNames;
        productVariantDialog.currentVariant = currentVariant;
        if (listener instanceof Fragment) {
            productVariantDialog.setTargetFragment((Fragment) listener, 0);
        }
        return productVariantDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Variant and Option must be Parcelable for this restore to work, matching how
            // onSaveInstanceState stores them.
            variants = savedInstanceState.getParcelableArrayList(VARIANTS_KEY);
            optionsNames = savedInstanceState.getParcelableArrayList(OPTIONS_KEY);
            currentVariant = savedInstanceState.getParcelable(CURRENT_VARIANT_KEY);
            listener = (OnVariantSelected) getTargetFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists are copied into new ArrayLists because putParcelableArrayList takes an
        // ArrayList, while the fields are declared as List.
        outState.putParcelableArrayList(VARIANTS_KEY, new ArrayList<>(variants));
        outState.putParcelableArrayList(OPTIONS_KEY, new ArrayList<>(optionsNames));
        outState.putParcelable(CURRENT_VARIANT_KEY, currentVariant);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, layout attributes on the root of dialog_product_variant are not
        // applied by any container.
        return inflater.inflate(R.layout.dialog_product_variant, null);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window's content is set, which is why it is called
        // here and not after the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The variant picker runs as a child fragment in container_productVariants and reports its
        // choice back to this dialog. A recreated dialog's child manager restores its levels.
        if (savedInstanceState == null) {
            // Passing this dialog as the listener routes the picker's result to onVariantSelected
            // below.
            VariantFragment variantFragment = VariantFragment.newInstance(variants, "", optionsNames, this, currentVariant);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_productVariants, variantFragment, "tag");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onVariantSelected(Variant variant, String TAG) {
        // Example: a report tagged "exit" closes the dialog without notifying the listener, while
        // any other tag forwards the variant with an empty tag. TAG must not be null, since equals
        // is called on it.
        if (!TAG.equals("exit")) {
            listener.onVariantSelected(variant, "");
        }
        // Runs in both cases, so every report from the picker closes the dialog.
        dismiss();
    }
}
