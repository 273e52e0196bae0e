/*
 * Supplies a PagerAdapter with one ImageView per product image, each loaded by Picasso and scaled
 * to fit, centred. The pager calls getCount, then instantiateItem and destroyItem as pages appear
 * and leave. isViewFromObject matches a page to its view because the object returned for a page is
 * the view itself.
 */
package com.weldevio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldevio.R;
import com.weldevio.model.product.Image;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per product image. Without images a single page shows the no-image placeholder; an
 * image that fails to load shows the offline one.
 */
public class ProductCarouselAdapter extends PagerAdapter {

    /**
     * Kept by reference and read on every call, so changes to the list are seen by the next
     * getCount or instantiateItem.
     */
    private List<Image> images;

    public ProductCarouselAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // An empty list still reports one page so the placeholder has a slot: 0 images give 1
        // page, 3 images give 3.
        return images.isEmpty() ? 1 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // With an empty list the only position is 0 and there is nothing to index, so src stays
        // null and the placeholder branch runs.
        String src = images.isEmpty() ? null : images.get(position).getSrc();
        if (src == null || src.isEmpty()) {
            Picasso.with(container.getContext())
                    .load(R.drawable.no_product_image)
                    .fit()
                    .centerInside()
                    .into(imageView);
        } else {
            Picasso.with(container.getContext())
                    .load(src)
                    .fit()
                    .centerInside()
                    .error(R.drawable.product_offline_cell)
                    .into(imageView);
        }
        // The view is added to the container before it is returned; destroyItem later removes this
        // same object.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
