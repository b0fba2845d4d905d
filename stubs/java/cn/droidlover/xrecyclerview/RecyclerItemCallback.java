/*
 * Stand-in for XRecyclerView's item click callback (not served by a registry).
 */
package cn.droidlover.xrecyclerview;

public abstract class RecyclerItemCallback<T, F> {
    public void onItemClick(int position, T model, int tag, F holder) {
    }
}
