/*
 * Feeds a grid with one ImageView for each built-in face drawable, in the order of mImageIds.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.R;

public class GridViewFaceAdpater extends SkinableAdapter {
  private final Activity context;

  /**
   * Position i maps to mImageIds[i]. Callers recover the drawable through getItemId, since getItem
   * returns only the position.
   */
  public static final int[] mImageIds = { R.drawable.def_face_angel, R.drawable.def_face_angry,
      R.drawable.def_face_biggrin, R.drawable.def_face_blushing,
      R.drawable.def_face_cocktail, R.drawable.def_face_coffee,
      R.drawable.def_face_confused, R.drawable.def_face_cool,
      R.drawable.def_face_crying, R.drawable.def_face_devilish,
      R.drawable.def_face_disappointed, R.drawable.def_face_flower,
      R.drawable.def_face_heart, R.drawable.def_face_idea,
      R.drawable.def_face_kiss, R.drawable.def_face_laughing,
      R.drawable.def_face_nerd, R.drawable.def_face_rolling,
      R.drawable.def_face_sad, R.drawable.def_face_sarcastic,
      R.drawable.def_face_shhh, R.drawable.def_face_sick,
      R.drawable.def_face_sleepy, R.drawable.def_face_smile,
      R.drawable.def_face_surprised, R.drawable.def_face_thinking,
      R.drawable.def_face_tongue, R.drawable.def_face_wink,
      R.drawable.def_face_worried };

  public GridViewFaceAdpater(Activity context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return mImageIds.length;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    // Returns the drawable resource id rather than the position, so each face has a distinct id.
    return mImageIds[position];
  }

  /**
   * Holds only the view built by the latest getView call.
   */
  private ImageView imageView;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new ImageView is built on every call and convertView is not reused; each face gets 5 px
    // padding and adjusted bounds.
    imageView = new ImageView(context);
    imageView.setImageResource(mImageIds[position]);
    imageView.setPadding(5, 5, 5, 5);
    imageView.setAdjustViewBounds(true);

    return imageView;
  }
}
