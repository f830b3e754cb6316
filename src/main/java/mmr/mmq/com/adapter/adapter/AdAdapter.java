/*
 * Supplies a ViewPager with an endlessly repeating carousel of text items, each with a drawable on
 * its left, taken from the two arrays passed to setData. Pages the pager destroys go into a cache
 * list, and instantiateItem reuses them before inflating new ones.
 */
package mmr.mmq.com.adapter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import making.mf.com.mmlib.R;

public class AdAdapter extends PagerAdapter {
    private String[] ads;
    private int[] resources;
    private Context context;
    private ArrayList<View> mCacheView;

    public AdAdapter(Context context) {
        this.context = context;
        mCacheView = new ArrayList<>();
    }

    /**
     * The arrays are read in parallel by index taken modulo resources.length, so ads needs at
     * least as many entries as resources.
     */
    public void setData(String[] adArrays, int[] resourcesArrays) {
        ads = adArrays;
        resources = resourcesArrays;
    }

    @Override
    public int getCount() {
        // A count of Integer.MAX_VALUE lets the pager scroll almost without end. The count stays 0
        // until both arrays are set.
        return (ads == null || resources == null) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mCacheView.add((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // resources must not be empty. With 3 resources, position 7 gives index 1.
        int index = position % resources.length;
        View view;
        if (mCacheView.isEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_ad, null);
        } else {
            view = mCacheView.remove(0);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_item_ad);
        textView.setText(ads[index]);
        Drawable drawable = context.getResources().getDrawable(resources[index]);
        // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
        // intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        container.addView(view);
        return view;
    }
}
