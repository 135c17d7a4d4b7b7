/*
 * Shows a two-tab header with an indicator line under the selected tab. A click on the tab that is
 * not current calls the listener with that tab's index (0 or 1), then calls setCurrentPage, which
 * slides the indicator half the screen width over 400 ms and recolors both labels. currentPage is
 * the shared state that makes repeat clicks and repeat animations do nothing. The indicator
 * offsets assume the view spans the screen width.
 */
package app.vpn.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import fast.unblockproxy.secureconnect.vpn.R;

public class TabSelectView extends FrameLayout implements View.OnClickListener {

  public Context context;
  public ImageView indicatorLine;
  public TextView firstTab;
  public TextView secondTab;
  public int currentPage;
  public CurrentPageChangedListener tabChangeListener;

  public TabSelectView(@NonNull Context context) {
    this(context, null);
  }

  public TabSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    currentPage = 0;
    initViews();
  }

  /**
   * The context must be an Activity, since it is cast to one to reach the window manager.
   */
  private int getScreenWidth() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager()
        .getDefaultDisplay()
        .getMetrics(displayMetrics);
    return displayMetrics.widthPixels;
  }

  public final void initViews() {
    // Passing true attaches the inflated layout to this view, so the findViewById calls below find
    // the tab views.
    LayoutInflater.from(context)
        .inflate(R.layout.view_tab_select, this, true);

    indicatorLine = findViewById(R.id.tab_line);
    firstTab = findViewById(R.id.tab_first);
    secondTab = findViewById(R.id.tab_second);
    secondTab.setOnClickListener(this);
    firstTab.setOnClickListener(this);
  }

  public void setTitle() {
    firstTab.setText(R.string.label_server_group_1);
    secondTab.setText(R.string.label_server_group_2);
  }
  /**
   * The indicator moves only when the page changes: to page 0 it slides from half the screen width
   * back to 0, to any other page from 0 to half, e.g. on a 1080 px screen from 540 to 0. Colors
   * are set on every call, even for the current page.
   */
  public void setCurrentPage(int page) {
    if (currentPage != page) {
      if (page == 0) {
        animateIndicator(getScreenWidth() / 2, 0);
      } else {
        animateIndicator(0,getScreenWidth() / 2);
      }

      currentPage = page;
    }
    setSelectedTextColor(page);
  }

  @Override public void onClick(View view) {
    if (view == secondTab) {
      if (currentPage != 1) {
        if(tabChangeListener!=null){
          tabChangeListener.onChanged(1);
        }
        setCurrentPage(1);
        currentPage=1;
      }
    } else if (view == firstTab) {
      if (currentPage != 0) {
        if(tabChangeListener!=null){
          tabChangeListener.onChanged(0);
        }
        setCurrentPage(0);
        currentPage = 0;
      }
    }
  }

  public final void animateIndicator (int fromX, int toX) {
    ObjectAnimator
        objectAnimator =
        ObjectAnimator.ofFloat(indicatorLine, View.TRANSLATION_X, fromX, toX);
    objectAnimator.setDuration(400);
    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimator.start();
  }

  /**
   * Any value other than 0 highlights the second tab.
   */
  public void setSelectedTextColor(int current) {
    if (current == 0) {
      secondTab.setTextColor(ContextCompat.getColor(context, R.color.color_white));
      firstTab.setTextColor(ContextCompat.getColor(context, R.color.selected_color));
    } else {
      secondTab.setTextColor(ContextCompat.getColor(context, R.color.selected_color));
      firstTab.setTextColor(ContextCompat.getColor(context, R.color.color_white));
    }
  }

  public void setTabChangeListener(CurrentPageChangedListener listener){
    tabChangeListener = listener;
  }

  public interface CurrentPageChangedListener{
    public void onChanged(int pos);
  }
}
