package app.vpn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fast.unblockproxy.secureconnect.vpn.R;

/**
 * A SwipeRefreshLayout whose pull-to-refresh check can be tied to a chosen child view, set by XML
 * attribute or setter.
 */
public class CustomSwipeRefresh extends SwipeRefreshLayout {

  public View scrollableChildView;
  public int scrollableChildId;

  public CustomSwipeRefresh (Context context) {
    this(context, null);
  }

  public CustomSwipeRefresh (Context context, AttributeSet attrs) {
    super(context, attrs);

    if (attrs != null) {
      TypedArray styledAttrs = context.obtainStyledAttributes(
          attrs,
          R.styleable.CustomSwipeRefresh);

      // Index 0 is the first CustomSwipeRefresh attribute. The children are not inflated yet, so
      // the view is looked up in onFinishInflate; if that finds nothing, the default check applies.
      scrollableChildId = styledAttrs.getResourceId(0, 0);

      styledAttrs.recycle();
    }

  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    if (scrollableChildView == null) {
      scrollableChildView = findViewById(scrollableChildId);
    }
  }

  /**
   * Returning true blocks the refresh gesture. Direction -1 asks whether the content can still
   * scroll toward its top.
   */
  @Override public boolean canChildScrollUp() {
    //let this view manage itself
    if(scrollableChildView == null)
      return super.canChildScrollUp();

    //Define a scrollable view by yourself
    if(scrollableChildView instanceof ListView)
      return ListViewCompat.canScrollList((ListView) scrollableChildView, -1);
    else
      return scrollableChildView.canScrollVertically(-1);
  }

  public void setScrollableChildView(View scrollableChildView) {
    this.scrollableChildView = scrollableChildView;
  }
}
