// Replacement for the missing part of the nukc recycleradapter module (not served by any registry):
// a RecyclerView adapter over a data list. getItemHolder (ItemProvide) names each position's layout
// and RecyclerHolder class; the layout id is the view type. The holder is built by reflection from
// its constructor (View, <listener type>) when the adapter has a listener of that type, else (View).
package com.github.nukc.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemProvide {
    private final List<T> mDataList;
    private final Object mListener;
    private final SparseArray<Class<? extends RecyclerHolder>> mHolderClasses = new SparseArray<>();

    public RecyclerAdapter(Object listener) {
        this(new ArrayList<T>(), listener);
    }

    public RecyclerAdapter(List<T> dataList, Object listener) {
        mDataList = dataList;
        mListener = listener;
    }

    @Override
    public abstract ItemWrapper getItemHolder(int position);

    @Override
    public int getItemViewType(int position) {
        ItemWrapper wrapper = getItemHolder(position);
        mHolderClasses.put(wrapper.getLayoutRes(), wrapper.getHolderClass());
        return wrapper.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return createHolder(mHolderClasses.get(viewType), itemView);
    }

    private RecyclerHolder createHolder(Class<? extends RecyclerHolder> holderClass, View itemView) {
        Constructor<?> viewOnly = null;
        Constructor<?> withListener = null;
        for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 1 && types[0].isAssignableFrom(View.class)) {
                viewOnly = constructor;
            } else if (types.length == 2 && types[0].isAssignableFrom(View.class)
                    && (mListener == null || types[1].isInstance(mListener))) {
                withListener = constructor;
            }
        }
        try {
            if (withListener != null && (mListener != null || viewOnly == null)) {
                withListener.setAccessible(true);
                return (RecyclerHolder) withListener.newInstance(itemView, mListener);
            }
            if (viewOnly == null) {
                throw new IllegalStateException(holderClass.getName() + " has no (View) constructor");
            }
            viewOnly.setAccessible(true);
            return (RecyclerHolder) viewOnly.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecyclerHolder<T>) holder).onBindView(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public int getCount() {
        return mDataList.size();
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Replaces all items.
     */
    public void refresh(List<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void add(int position, T item) {
        mDataList.add(position, item);
        notifyItemInserted(position);
    }
}
