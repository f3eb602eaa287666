/*
 * Feeds a Gallery from a list of image file paths and shows each one as a downscaled bitmap,
 * rotated to match its EXIF orientation. The list lives in a static map keyed by pcUri, so every
 * instance built for the same key shares one List object. The list stays there as long as the
 * class is loaded. The constructor drops paths whose files are gone and then attaches the adapter;
 * addAndShow pushes new images to the front and onCancel pops the front one. The inner adapter
 * reads the shared list directly and caches each decoded bitmap by path.
 */
package com.chinamobile.cmi.jego.app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IViewFliper
{
	private final String TAG="IViewFliper";
	
	private final Activity activity;

	private List<String> paths = null;

	private Gallery gallery = null;

	/**
	 * init runs before setAdapter, so the gallery's first getCount already sees the pruned list.
	 * The adapter field is set by its initializer before this body runs.
	 */
	public IViewFliper(Activity activity,Gallery gallery,String pcUri)
	{
		this.activity = activity;
		this.gallery = gallery;
		// A second instance for the same pcUri reuses the list of the first one, so additions made
		// through either instance show up in both.
		if(userShareMap.containsKey(pcUri)){
			this.paths = userShareMap.get(pcUri);
		}else{
			this.paths = new ArrayList<String>();
			userShareMap.put(pcUri, this.paths);
		}
		init();
		this.gallery.setAdapter(adapter);
	}

	/**
	 * A static initializer, so the map exists before any constructor runs even though it is
	 * declared below the constructor.
	 */
	private static final Map<String, List<String>> userShareMap=new HashMap<String, List<String>>();
	
	/**
	 * The list is refilled in place with clear and addAll, because the same object is shared
	 * through userShareMap. For example, [a.jpg (present), b.jpg (deleted)] becomes [a.jpg].
	 */
	private void init()
	{
		List<String> npaths = new ArrayList<String>();
		for(String path:paths){
			File file = new File(path);
			if(file.exists()&&file.isFile()){
				npaths.add(path);
			}
		}
		paths.clear();
		paths.addAll(npaths);
	}

	public void onDestory()
	{
	}

	/**
	 * The first decode reads only the dimensions. The sample size is the height divided by 320,
	 * truncated: a 1000-pixel height gives 3, about a third of the size. Any height under 320
	 * gives 0, which is raised to 1.
	 */
	private Bitmap getImageView(String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		int be = (int) (options.outHeight / (float) 320);
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		int angle=0;
		// If reading EXIF throws an IOException, angle stays 0. Orientation values outside the
		// four cases also leave it at 0, and in both cases the bitmap comes back unrotated.
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int tag = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			LoggerUtil.d("IS", TAG, "getImageView", "orientation="+tag);
			switch (tag) {
			case ExifInterface.ORIENTATION_NORMAL:
				angle=0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle=90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle=180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle=270;
				break;
			}
		} catch (IOException e) {
		}
		if(angle!=0){
			Matrix matrix = new Matrix();
			matrix.postRotate(angle); // 旋转angle度
			// A new bitmap is built through the rotation matrix; for 90 and 270 degrees its width
			// and height are swapped.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		}
		return bitmap;
	}
	
	
	/**
	 * Inserting at index 0 and then selecting 0 shows the newest image first.
	 */
	public void addAndShow(String filePath)
	{
		this.paths.add(0,filePath);
		this.adapter.notifyDataSetChanged();
		this.gallery.setSelection(0);
	}
	
	/**
	 * Removes the first entry, which is the one the last addAndShow added, and notifies the
	 * adapter. Does nothing on an empty list.
	 */
	public void onCancel()
	{
		if(!this.paths.isEmpty()){
			this.paths.remove(0);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	private SimpleImageAdapter adapter = new SimpleImageAdapter();

	private class SimpleImageAdapter extends BaseAdapter
	{
		/**
		 * One cache per adapter, keyed by path, so a path that is shown again skips the decode.
		 */
		private Map<String, Bitmap> bitMaps = new HashMap<String, Bitmap>();

		@Override
		public int getCount()
		{
			return paths.size();
		}

		@Override
		public Object getItem(int position)
		{
			return paths.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The wrapper layout is built only when no recycled view is offered. The ImageView is
			// stored as the layout's tag so a reused view finds it directly.
			if (convertView == null)
			{
				LinearLayout linearLayout = new LinearLayout(activity);
				ImageView iv = new ImageView(activity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				iv.setMaxHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				linearLayout.addView(iv);
				linearLayout.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setTag(iv);
				convertView = linearLayout;
			}
			ImageView iv = (ImageView) convertView.getTag();
			Bitmap bitmap = getBitMap(position);
			if (bitmap != null)
			{
				iv.setImageBitmap(bitmap);
			}
			return convertView;
		}

		/**
		 * The file is checked for existence before the cache is consulted, so this returns null
		 * once the file is gone, even for a cached path. Otherwise each path is decoded once and
		 * then served from bitMaps.
		 */
		private Bitmap getBitMap(int position)
		{
			String path = paths.get(position);
			Bitmap bitmap = null;
			File file = new File(path);
			if (file.exists() && file.isFile())
			{
				if (bitMaps.containsKey(path))
				{
					bitmap = bitMaps.get(path);
				}
				else
				{
					bitmap = getImageView(path);
					bitMaps.put(path, bitmap);
				}
			}

			return bitmap;
		}
	}
}
