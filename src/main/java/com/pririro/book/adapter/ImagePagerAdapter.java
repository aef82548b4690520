/*
 * Pages through a list of image addresses, one zoomable image per page. instantiateItem inflates a
 * page, starts an asynchronous Glide load into its ImageView, reveals a can't-load text if that
 * load fails, attaches Zoomy zoom handling and adds the page to the container; destroyItem removes
 * the page again. The context must be an Activity, because it is cast to one for Zoomy.
 */
package com.pririro.book.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    /**
     * The empty default is replaced by the constructor argument, and the page count follows that
     * list's size.
     */
    List<String> images = new ArrayList<String>();
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout._fit_image, container, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);

        final TextView cantLoad = (TextView) itemView.findViewById(R.id.cantload);


        // Both callbacks return false, so Glide still applies the result to the target as usual;
        // the failure callback only makes the cantLoad text visible.
        Glide.with(context).load(images.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                cantLoad.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(imageView);

        // attach zoom handling to the image
        Zoomy.Builder attacher = new Zoomy.Builder((Activity) context).target(imageView);
        attacher.register();

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so this cast relies on the root of
        // _fit_image being a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }
}
