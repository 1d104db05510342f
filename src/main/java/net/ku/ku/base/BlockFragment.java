/*
 * A Fragment that shows a view handed to it beforehand: getInstance stores the view and returns
 * the same fragment, and onCreateView returns that view instead of inflating one.
 */
package net.ku.ku.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BlockFragment extends Fragment {
  View view = null;
  
  public BlockFragment getInstance(View view) {
    this.view = view;
    return this;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return (view != null) ? view : super.onCreateView(inflater, container, savedInstanceState);
  }
}
