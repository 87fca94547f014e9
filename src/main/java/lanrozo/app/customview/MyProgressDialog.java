/*
 * Shows and hides an indeterminate circular spinner over a ViewGroup. show() and hide() post their
 * work to the app's main-thread executor, so they may be called from any thread and run in the
 * order they were posted. Both find an existing spinner through findProgressDialog, which checks
 * direct children and tagged RelativeLayout wrappers. show() builds a full-size wrapper holding a
 * centered 40dp spinner only when none is found, so repeated calls reuse one spinner and just
 * switch it between VISIBLE and GONE. Hiding leaves the wrapper in the parent.
 */
package lanrozo.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import hashtagmanager.app.R;

import lanrozo.app.App;
import lanrozo.app.util.AppPreferences;

public class MyProgressDialog extends ProgressBar {
  private static final String TAG_RELATIVE_LAYOUT = "TAG_RELATIVE_LAYOUT";

  /**
   * Computed once, when the class is first loaded, from the application instance, so App must
   * already exist by then; setupSpinner passes this array to every new spinner.
   */
  public static int[] INDETERMINATE_COLORS = new int[]{
      ContextCompat.getColor(App.Companion.getInstance(), R.color.color_secondary_accent)
  };

  public MyProgressDialog(Context context) {
    super(context);
    setupSpinner();
  }

  public MyProgressDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupSpinner();
  }

  /**
   * Hide progress dialog view if it is displayed
   */
  public static void hide(ViewGroup parent) {
    // Posted to the main thread so hide() may be called from any thread, and the spinner is looked
    // up there after any show() posted before it; a parent without a spinner is a no-op.
    App.Companion.getInstance().getExecutors().mainThread().execute(() -> {
      MyProgressDialog progressDialog = findProgressDialog(parent);
      hideView(progressDialog);
    });
  }

  private static void hideView(final MyProgressDialog progressDialog) {
    if (progressDialog != null) {
      progressDialog.setVisibility(View.GONE);
    }
  }

  /**
   * Create default progress dialog
   */
  private static MyProgressDialog createProgressDialog(ViewGroup parent) {
    // The wrapper fills the parent so the spinner can be centered inside it.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
    relativeLayout.setLayoutParams(layoutParams);
    // findProgressDialog matches on this tag, so later show() and hide() calls find this spinner
    // instead of adding another.
    relativeLayout.setTag(TAG_RELATIVE_LAYOUT);

    // create & add a progress dialog (spinner)
    MyProgressDialog progressDialog = new MyProgressDialog(parent.getContext());
    progressDialog.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
        AppPreferences.dpToPx(40),
        AppPreferences.dpToPx(40));
    spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL);

    progressDialog.setLayoutParams(spinnerParams);

    relativeLayout.addView(progressDialog);

    // Added as the parent's last child, so it is drawn after the children already there.
    parent.addView(relativeLayout);
    return progressDialog;
  }

  private static MyProgressDialog findProgressDialog(ViewGroup parent) {
    final int childCount = parent.getChildCount();
    MyProgressDialog progressDialog = null;

    // Returns the first match in child order, either a spinner added directly or one at index 0 of
    // a tagged wrapper. A tagged wrapper without a spinner is skipped and the search goes on, and
    // only one level of wrappers is searched.
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      if (child instanceof MyProgressDialog) {
        progressDialog = (MyProgressDialog) child;
        break;
      } else if (child instanceof RelativeLayout && TAG_RELATIVE_LAYOUT.equals(child.getTag())) {
        RelativeLayout rl = (RelativeLayout) child;
        if (rl.getChildCount() > 0 && rl.getChildAt(0) instanceof MyProgressDialog) {
          progressDialog = (MyProgressDialog) rl.getChildAt(0);
          break;
        }
      }
    }
    return progressDialog;
  }

  private void setupSpinner() {
    // Only a drawable that is not already a CircularProgressDrawable gets replaced.
    if (!(getIndeterminateDrawable() instanceof CircularProgressDrawable)) {
      CircularProgressDrawable spinner = new CircularProgressDrawable(getContext());
      spinner.setStrokeWidth(10.0F);
      spinner.setStyle(CircularProgressDrawable.LARGE);
      spinner.setColorSchemeColors(INDETERMINATE_COLORS);
      spinner.start();

      setIndeterminateDrawable(spinner);
    }
  }

  /**
   * Show progress dialog on input parent view.
   * If the parent doesn't have any progress dialog, a default progress dialog is added
   */
  public static void show(ViewGroup parent) {
    App.Companion.getInstance().getExecutors().mainThread().execute(() -> {
      MyProgressDialog progressDialog = findProgressDialog(parent);
      if (progressDialog == null) {
        progressDialog = createProgressDialog(parent);
      }

      showView(progressDialog);
    });
  }

  private static void showView(final MyProgressDialog progressDialog) {
    if (progressDialog != null) {
      progressDialog.setVisibility(View.VISIBLE);
    }
  }
}
