/*
 * Tool button from the ToolItemView base class that can show a circular two-way progress bar with
 * its value as text, in place of the icon. getUIReferences binds the bar and text views. Every
 * other method here dereferences them, so they must be bound before init or any setter runs.
 */
package app.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.text.CircularTwowayProgressBar;

public class ProgressToolView extends ToolItemView {

  protected CircularTwowayProgressBar progressBar;
  protected TextView progressText;

  @Override
  public void init(Context context, AttributeSet attrs) {
    // The super call comes first, because the code below uses progressBar.
    super.init(context, attrs);
    progressBar.setVisibility(VISIBLE);
    progressBar.setProgress(0);
  }

  public ProgressToolView(Context context) {
    super(context);
  }

  public void setProgressValue(int progress) {
    progressBar.setProgress(progress);
    progressBar.setVisibility(View.VISIBLE);
    // Concatenating with an empty string turns the int into its decimal text, so 42 shows as "42".
    progressText.setText("" + progress);
  }

  public int getMaxProgress() {
    return progressBar.getMax();
  }

  @Override
  public void getUIReferences() {
    super.getUIReferences();
    progressBar = (CircularTwowayProgressBar) findViewById(R.id.progressiveProgressBar);
    progressText = (TextView) findViewById(R.id.textProgress);
  }

  public void setClickListener(final OnClickListener listener) {
    // The given listener is wrapped and set on this whole view, so it receives this view as v.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClick(v);
      }
    });
  }

  /**
   * Enabling swaps the icon for the number and marks the bar selected. Disabling does the reverse.
   * The bar stays visible in both cases.
   */
  public void setEnableProgress(boolean isEnable) {
    progressText.setVisibility(isEnable ? VISIBLE : GONE);
    iconView.setVisibility(isEnable ? GONE : VISIBLE);
    progressBar.setVisibility(VISIBLE);
    progressBar.setSelected(isEnable);
    setFocus(isEnable);
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.item_tool_progressive;
  }
}
