/*
 * Shows one level of a variant picker: the distinct values of one option among the given variants.
 * The back stack depth (1, 2 or 3) chooses which option the level lists. Tapping a value below the
 * last level pushes a new instance for the next option, carrying the tapped value as option; at
 * the last level the chosen variant goes to the listener. attachFragmentViews builds the list
 * through sortOptionsFromVariants, which fills tempVariants with one variant per listed value.
 * getAlreadySelectedOption, initFragmentViews and onItemClick then read tempVariants by row
 * position.
 */
package com.weldevio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.adapter.ProductVariantsAdapter;
import com.weldevio.custom.OnVariantSelected;
import com.weldevio.model.product.Option;
import com.weldevio.model.product.Variant;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class VariantFragment extends BaseFragment implements ProductVariantsAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Static, so the tap guard spans instances: a tap on a new level within 400 ms of the tap that
     * pushed it is ignored too.
     */
    public static boolean isOnVariantClicked = false;

    private static final String VARIANTS_KEY = "com.weldevio.fragment.VariantFragment.VARIANTS_KEY";
    private static final String OPTION_KEY = "com.weldevio.fragment.VariantFragment.OPTION_KEY";
    private static final String OPTIONS_KEY = "com.weldevio.fragment.VariantFragment.OPTIONS_KEY";
    private static final String CURRENT_VARIANT_KEY = "com.weldevio.fragment.VariantFragment.CURRENT_VARIANT_KEY";

    /**
     * The value picked at the previous level: an option1 value at depth 2, an option2 value at
     * depth 3.
     */
    private String option;
    /**
     * The value marked as already chosen. getAlreadySelectedOption sets it, and a tap overwrites
     * it.
     */
    private String currentOption;
    private TextView selectedText, title, previousTitle;

    /**
     * variants holds what this level may show. tempVariants holds the first variant for each
     * listed value, in row order, so row pos maps to tempVariants.get(pos). At depth 2,
     * tempVariantAddition holds the other matching variants whose option2 repeated.
     */
    private List<Variant> variants,tempVariants,tempVariantAddition;

    private RecyclerView.LayoutManager layoutManager;

    public RecyclerView recyclerView;

    public ProductVariantsAdapter adapter;

    private ImageView home;

    private OnVariantSelected listener;

    private View line;

    /**
     * One entry per option, in level order. Its size is the number of levels, and entry depth - 1
     * names the current level.
     */
    private List<Option> optionsNames;

    private Variant currentVariant;

    private ShopSettings shopSettings;

    /**
     * State is held in fields rather than arguments, and the variants are copied into a new list.
     * option is the value picked at the previous level, and "" at the first. A fragment that the
     * system recreates gets the fields back from its saved state, and its picker dialog, the
     * parent fragment, as listener.
     */
    public static VariantFragment newInstance(List<Variant> availableVariants, String option, List<Option> options, OnVariantSelected listener, Variant currentVariant) {
        VariantFragment productVariantFragment = new VariantFragment();
        productVariantFragment.variants = new ArrayList<>();
        productVariantFragment.variants.addAll(availableVariants);
        productVariantFragment.option = option;
        productVariantFragment.optionsNames = options;
        productVariantFragment.listener = listener;
        productVariantFragment.currentVariant = currentVariant;
        return productVariantFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            variants = savedInstanceState.getParcelableArrayList(VARIANTS_KEY);
            option = savedInstanceState.getString(OPTION_KEY);
            optionsNames = savedInstanceState.getParcelableArrayList(OPTIONS_KEY);
            currentVariant = savedInstanceState.getParcelable(CURRENT_VARIANT_KEY);
            listener = (OnVariantSelected) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into new ArrayLists because putParcelableArrayList takes an ArrayList, while the
        // fields are plain Lists.
        outState.putParcelableArrayList(VARIANTS_KEY, new ArrayList<>(variants));
        outState.putString(OPTION_KEY, option);
        outState.putParcelableArrayList(OPTIONS_KEY, new ArrayList<>(optionsNames));
        outState.putParcelable(CURRENT_VARIANT_KEY, currentVariant);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_details).setVisible(true);
    }

    @Override
    protected void styleActionBar(ActionBar ab, TextView actionBarTitle) {
        setHomeButtonEnable(ab);
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);

        shopSettings = Storage.getInstance().getShopSettings();
        line = view.findViewById(R.id.line_productVariants);
        // Both lists are created before the adapter below, because building the adapter adds to
        // tempVariantAddition and replaces tempVariants.
        tempVariants=new ArrayList<>();
        tempVariantAddition=new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_productVariants);
        layoutManager = new LinearLayoutManager(getActivity());
        // Arguments are evaluated left to right, so sortOptionsFromVariants fills tempVariants
        // before getAlreadySelectedOption reads it. The last argument is false only when the depth
        // equals the option count, that is, at the final level.
        adapter = new ProductVariantsAdapter(sortOptionsFromVariants(), getAlreadySelectedOption(), this, getFragmentManager().getBackStackEntryCount() != optionsNames.size());

        selectedText = (TextView) view.findViewById(R.id.selectedText_productVariants);
        title = (TextView) view.findViewById(R.id.title_productVariants);
        previousTitle = (TextView) view.findViewById(R.id.previousTitle_productVariants);
        home = (ImageView) view.findViewById(R.id.home_productVariants);
    }

    @Override
    protected void setBackgroundColor(View view) {
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Chooses this level's pre-marked value from the previous variant. Depth 1 uses its option1
     * when option is "", else option. Depth 2 uses its option2 only if its option1 equals option.
     * Depth 3 uses its option3 only if its option2 equals option and the first listed variant
     * shares its option1. A depth 2 or 3 case that does not match gives "". For example, with a
     * previous Red/M/Cotton and picks Red then M, depth 3 marks Cotton; with a pick of Blue, depth
     * 2 marks nothing.
     */
    private String getAlreadySelectedOption() {
        switch (getFragmentManager().getBackStackEntryCount()) {
            case 1:
                if(option.equals("")) {
                    currentOption = currentVariant.getOption1();
                }else{
                    currentOption = option;
                }
                break;
            case 2:
                if(currentVariant.getOption1().equals(option)) {
                    currentOption = currentVariant.getOption2();
                }
                if (currentOption == null) {
                    currentOption = "";
                }
                break;
            case 3:
                if(currentVariant.getOption2().equals(option)) {
                    if (tempVariants.get(0).getOption1().equals(currentVariant.getOption1())) {
                        currentOption = currentVariant.getOption3();
                    }
                }
                if(currentOption==null){
                    currentOption="";
                }
                break;
        }

        return currentOption;
    }

    /**
     * Row labels come from variants in first-seen order with repeats dropped, and each new label's
     * variant goes into tempVariants at the same index. For example, at depth 2 with option Red,
     * variants Red/S, Red/M, Blue/S and Red/S give rows S and M. tempVariants becomes [Red/S,
     * Red/M], and the second Red/S goes to tempVariantAddition.
     */
    private ArrayList<String> sortOptionsFromVariants() {
        ArrayList<String> options = new ArrayList<>();
        List<Variant> tempVariants = new ArrayList<>();
        for (Variant variant : variants) {
            switch (getFragmentManager().getBackStackEntryCount()) {
                case 1:
                    if (!options.contains(variant.getOption1())) {
                        options.add(variant.getOption1());
                        tempVariants.add(variant);
                    }
                    break;
                case 2:
                    if(variant.getOption1().equals(option)) {
                        if (!options.contains(variant.getOption2())) {
                            options.add(variant.getOption2());
                            tempVariants.add(variant);
                        } else {
                            tempVariantAddition.add(variant);
                        }
                    }
                    break;
                case 3:
                    // Only option2 is compared: the variants given to a depth-3 level were already
                    // narrowed to one option1 value by the depth-2 tap.
                    if ((variant.getOption2().equals(option)) && !options.contains(variant.getOption3())) {
                        options.add(variant.getOption3());
                        tempVariants.add(variant);
                    }
                    break;
            }
        }

        // The local list shadows the field until this assignment replaces it.
        this.tempVariants=tempVariants;

        return options;
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Levels after the first get a back arrow, the previous option's name and a line showing
        // the values picked so far.
        if (getFragmentManager().getBackStackEntryCount() != 1) {
            home.setImageResource(R.drawable.back);
        }
        home.setColorFilter(Color.parseColor(shopSettings.getBodyTextColor()));
        home.setOnClickListener(this);
        if (getFragmentManager().getBackStackEntryCount() != 1) {
            // Index depth - 2 is the previous option and depth - 1 the current one. With two
            // options, depth 2 shows names 0 and 1.
            previousTitle.setText(optionsNames.get(getFragmentManager().getBackStackEntryCount() - 2).getName());
        }
        title.setText(optionsNames.get(getFragmentManager().getBackStackEntryCount() - 1).getName());
        if (getFragmentManager().getBackStackEntryCount() != 1) {
            selectedText.setBackgroundColor(getResources().getColor(R.color.grey_light_background));
            selectedText.setVisibility(View.VISIBLE);
            line.setBackgroundColor(getResources().getColor(R.color.grey_separator));
            if(getFragmentManager().getBackStackEntryCount()==2) {
                selectedText.setText(getResources().getString(R.string.selected_text) + " " + option);
            }
            if(getFragmentManager().getBackStackEntryCount()==3){
                // At depth 3, option1 is taken from the first listed variant, since all of them
                // share the value picked at level 1. For example, this shows "Red • M" after
                // picking Red then M.
                selectedText.setText(getResources().getString(R.string.selected_text) + " " + tempVariants.get(0).getOption1()+" \u2022 "+option);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_product_variant;
    }

    @Override
    public void onItemClick(int pos) {
        // pos indexes tempVariants, which matches the adapter rows built by
        // sortOptionsFromVariants.
        if (!isOnVariantClicked) {
            isOnVariantClicked = true;
            String option = "";
            switch (getFragmentManager().getBackStackEntryCount()) {
                case 1:
                    option = tempVariants.get(pos).getOption1();
                    break;
                case 2:
                    option = tempVariants.get(pos).getOption2();
                    // The next level receives every variant with the picked option1, both the
                    // listed ones and the repeats, because depth 3 filters by option2 alone. The
                    // repeats are appended after the listed entries, so row positions keep
                    // pointing at the same variants.
                    tempVariants.addAll(tempVariantAddition);
                    this.variants = tempVariants;
                    break;
                case 3:
                    option = tempVariants.get(pos).getOption3();
                    break;
            }
            currentOption = option;
            System.out.println(getFragmentManager().getBackStackEntryCount());
            // At the last level the row's variant is sent with "" as the second argument. Earlier
            // levels push the next level instead.
            if (getFragmentManager().getBackStackEntryCount() == optionsNames.size()) {
                listener.onVariantSelected(tempVariants.get(pos),"");
            } else {
                startNextVariantsFragment(option);
            }
            // The Handler is bound to the current thread's looper. The flag clears 400 ms after
            // the tap, whether or not the next level is visible yet.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isOnVariantClicked = false;
                }
            }, 400);
        }
    }

    private void startNextVariantsFragment(String option) {
        // The child receives this level's variants, narrowed at depth 2, plus the same option
        // list, listener and previous variant.
        VariantFragment variantFragment = VariantFragment.newInstance(variants, option, optionsNames, listener, currentVariant);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right
        );
        transaction.replace(R.id.container_productVariants, variantFragment, "tag");
        // Adding to the back stack raises its count by one; the new instance reads that count as
        // its depth.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        System.out.println(getFragmentManager().getBackStackEntryCount());
        // At level 1 the home button sends the first variant with "exit". Deeper levels pop one
        // level, whose rebuilt view again reads its depth from the back stack count.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            listener.onVariantSelected(variants.get(0),"exit");
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
