package com.weldevio.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.custom.ItemsTypeCategoryFragment;
import com.weldevio.custom.ShopifyWebView;
import com.weldevio.custom.ShopifyWebViewListener;
import com.weldevio.model.Section;
import com.weldevio.util.Storage;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The <b>SectionAdapter</b> is a android RecyclerView.Adapter for show items in RecyclerView
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String ENCODING = "utf-8";
    private static final String MIME_TYPE = "text/html";

    /**
     * Header rows use type 0. Base adapter types are shifted up by one here and back down in
     * onCreateViewHolder, so base type 0 becomes 1. A base type of -1 would collide with headers.
     */
    private static final int SECTION_TYPE = 0;
    private int mSectionResourceId;
    /**
     * When this is false the adapter reports zero rows, hiding the headers as well as the items.
     */
    private boolean mValid = true;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * This is keyed by sectioned position, the index in the combined list of headers and items.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private OnBannerClickListener onBannerClickListener;
    private OnStartLoadingListener onStartLoadingListener;
    private OnFinishLoadingListener onFinishLoadingListener;
    private ShopifyWebViewListener shopifyWebViewListener;

    /**
     * The constructor <b>SectionAdapter</b> creates an object of class SectionAdapter which contain objects:
     * @param sectionResourceId is variable for layout resource ID
     * @param baseAdapter is the adapter for the items between sections
     * @param onBannerClickListener onBannerClickListener is listener for click on image view
     * @param shopifyWebViewListener is shopifyWebViewListener class instance
     * @param onFinishLoadingListener is onFinishLoadingListener class instance
     * @param onStartLoadingListener is onStartLoadingListener class instance
     */
    public SectionAdapter(
            int sectionResourceId,
            RecyclerView.Adapter baseAdapter,
            OnBannerClickListener onBannerClickListener,
            ShopifyWebViewListener shopifyWebViewListener,
            OnFinishLoadingListener onFinishLoadingListener,
            OnStartLoadingListener onStartLoadingListener
    ) {
        this.onBannerClickListener = onBannerClickListener;
        this.onFinishLoadingListener = onFinishLoadingListener;
        this.onStartLoadingListener = onStartLoadingListener;
        this.shopifyWebViewListener = shopifyWebViewListener;
        mSectionResourceId = sectionResourceId;
        mBaseAdapter = baseAdapter;
        // Base adapter changes are forwarded at their sectioned positions, past the headers before
        // them.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // mValid is updated before notifying so that getItemCount already reflects the new
                // base count.
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        RecyclerView.ViewHolder vh;
        if (typeView == SECTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(mSectionResourceId, parent, false);
            vh = new SectionViewHolder(view);
        } else {
            vh = mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            // Type 1 shows section.url as a banner image and type 2 as HTML, each hiding the other's
            // view, since a recycled holder may come from the other type. Any other type leaves the
            // holder as it was bound before.
            Section section = mSections.get(position);
            switch (section.type) {
                case ItemsTypeCategoryFragment.TYPE_BANNER:
                    ((SectionViewHolder) sectionViewHolder).container.setVisibility(View.GONE);
                    ((SectionViewHolder) sectionViewHolder).htmlWebView.setVisibility(View.GONE);
                    ((SectionViewHolder) sectionViewHolder).bannerImageView.setVisibility(View.VISIBLE);

                    Picasso.with(((SectionViewHolder) sectionViewHolder).bannerImageView.getContext())
                            .load(section.url)
                            .error(R.drawable.product_offline_cell)
                            .into(((SectionViewHolder) sectionViewHolder).bannerImageView);

                    break;
                case ItemsTypeCategoryFragment.TYPE_WEB_VIEW:
                    final SectionViewHolder holder = ((SectionViewHolder) sectionViewHolder);

                    holder.htmlWebView.setVisibility(View.VISIBLE);
                    holder.bannerImageView.setVisibility(View.GONE);

                    holder.htmlWebView.setShopifyListener(shopifyWebViewListener);

                    holder.htmlWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // This runs on every page finish, and both loading listeners must be
                            // non-null.
                            holder.container.setVisibility(View.GONE);
                            onFinishLoadingListener.onFinishLoading();
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            onStartLoadingListener.onStartLoading();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets the WebView load the URL itself; only a
                            // ShopifyWebView may take the URL over.
                            boolean isShouldOverrideUrlLoading = false;
                            if (view instanceof ShopifyWebView) {
                                isShouldOverrideUrlLoading = ((ShopifyWebView) view).shouldOverrideUrlLoading(url);
                            }

                            return isShouldOverrideUrlLoading;
                        }
                    });

                    holder.htmlWebView.setWebChromeClient(new WebChromeClient());

                    WebSettings webSettings = holder.htmlWebView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                    holder.htmlWebView.setBackgroundColor(section.backgroundColor);
                    // For type 2, section.url holds HTML markup. The shop's webview style is
                    // prepended to it, and relative links resolve against the configured base URL.
                    holder.htmlWebView.loadDataWithBaseURL(
                            EasyMobileConfigurator.getConfiguration().getBASE_URL_WEBVIEW(),
                            Storage.getInstance().getShopSettings().getWebviewStyle() + section.url,
                            MIME_TYPE,
                            ENCODING,
                            "");
                    break;
            }
        } else {
            // Item rows are bound by the base adapter at the position with the headers removed.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * The <b>setSections</b> method is setting for sections
     * @param sections is array of section
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        // This sorts the caller's array in place. Arrays.sort on objects is stable, so sections
        // sharing a firstPosition keep their input order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0;
        for (Section section : sections) {
            // Each earlier header shifts later ones down by one. For example, firstPositions 0, 3,
            // 3 become sectioned positions 0, 4, 5.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Converts a sectioned position to a position in the base adapter, returning -1 for headers
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }

        // This subtracts one for each header at or before the position. With headers at 0 and 4,
        // position 5 maps to 3 and position 2 maps to 1.
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // The early break relies on SparseArray keeping its keys in ascending order.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    /**
     * Converts a position in the base adapter to its sectioned position, after the headers whose
     * firstPosition is at or before it
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * The <b>isSectionHeaderPosition</b> method is boolean for considering detection
     * @param position is integer position
     * @return true if a section header is at the position
     */
    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index (MAX_VALUE, MAX_VALUE-1,
        // and so on), so base item ids must stay below that range.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    /**
     * The <b>getItemCount</b> method returns the number of items in list
     * @return number of items in list
     */
    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // An attached header holder is not recyclable, so its WebView keeps the loaded page. It
        // becomes recyclable again once it is detached.
        if (holder instanceof SectionViewHolder)
            holder.setIsRecyclable(false);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof SectionViewHolder)
            holder.setIsRecyclable(true);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The class <b>SectionViewHolder</b> is a ViewHolder
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImageView;
        private ShopifyWebView htmlWebView;
        private LinearLayout container;

        private SectionViewHolder(View view) {
            super(view);
            bannerImageView = (ImageView) view.findViewById(R.id.bannerImageView_section);
            htmlWebView = (ShopifyWebView) view.findViewById(R.id.htmlWebView_section);
            container = (LinearLayout) view.findViewById(R.id.container);
            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the sectioned position in the combined list, or
                    // NO_POSITION while a change is pending.
                    onBannerClickListener.onBannerClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * The class <b>OnBannerClickListener</b> is a listener for banner clicks
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    /**
     * The class <b>OnStartLoadingListener</b> is a listener for starting of loading data
     */
    public interface OnStartLoadingListener {
        void onStartLoading();
    }

    /**
     * The class <b>OnFinishLoadingListener</b> is a listener for end of loading data
     */
    public interface OnFinishLoadingListener {
        void onFinishLoading();
    }
}
