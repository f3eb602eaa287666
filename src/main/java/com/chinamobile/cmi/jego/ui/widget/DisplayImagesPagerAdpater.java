/*
 * Supplies the pages of an image viewer ViewPager from a list of ShareInfo entries, one page per
 * entry. instantiateItem picks one of three layouts for each position. Entries whose file type is
 * the literal iconfile get a download-status page. Entries whose file path yields no bitmap get a
 * damaged-image page, and all others get a DisplayImageView page. Positions whose bitmap failed
 * are kept in damagedPosition, which destroyItem clears and isDamagedImage and addDamagedImage
 * read and extend.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.ui.activity.DisplayImageActivity;
import com.chinamobile.cmi.jego.ui.view.DisplayImageView;
import com.chinamobile.cmi.jego.util.BitmapTools;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisplayImagesPagerAdpater extends PagerAdapter {

    private Context mContext;

    /**
     * Held by reference as passed in, so later changes to the caller's list are seen by getCount
     * and by pages built afterwards.
     */
    List<ShareInfo> displayImagesInfoList;

    /**
     * Positions whose bitmap could not be decoded, or that a caller marked through
     * addDamagedImage. Each use casts the position to long so that add, remove and contains all
     * match the same Long keys.
     */
    private Set<Long> damagedPosition = new HashSet<Long>();

    public DisplayImagesPagerAdpater(Context aContext, List<ShareInfo> aDisplayImagesInfoList) {
        mContext = aContext;
        displayImagesInfoList = aDisplayImagesInfoList;
    }

    /**
     * Removes the page view and forgets any damaged mark for its position, so a rebuilt page
     * decides damage again when it is instantiated.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        damagedPosition.remove((long) position);
    }

    /**
     * An overload that PagerAdapter does not define. It removes the pager child at index position,
     * so it relies on the child index matching the adapter position.
     */
    public void destroyItem(View container, int position) {
        ((ViewPager) container).removeViewAt(position);
        damagedPosition.remove((long) position);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return displayImagesInfoList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        DisplayImageView imageView;
        // Decoded before a layout is chosen; a null result is what marks an ordinary entry as
        // damaged below.
        Bitmap decodeBmp = BitmapTools.getBitmap(displayImagesInfoList
                .get(position).getFilePath());
        View view;
        // Entries of type iconfile never show a picture: they get the status layout whatever the
        // decoded bitmap is. isDamagedImage treats them as damaged without adding them to the set.
        if (!TextUtils.isEmpty(displayImagesInfoList.get(position).getFileType()) && "iconfile".equals(displayImagesInfoList.get(position).getFileType())) {
            // 载入损坏图片layout
            view = LayoutInflater
                    .from(mContext).inflate(R.layout.display_damaged_image_item, null);
            view.setOnClickListener(onClickListener);
            // The progress layout is shown only when the load flag is set and the status is still
            // receiving; any other combination shows the download-failure text.
            boolean downloadImageFlag = displayImagesInfoList.get(position).isIsloadimage();
            // 75: image download still in progress
            if (downloadImageFlag && displayImagesInfoList.get(position).getTransferStatus() == TransferStatus.IMAGE_RECVICER_RECEIVING) {
                view.findViewById(R.id.loadimage_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.damaged_image_layout).setVisibility(View.GONE);
                setTransferProgress(view, position);
            } else {
                view.findViewById(R.id.loadimage_layout).setVisibility(View.GONE);
                view.findViewById(R.id.damaged_image_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.damaged_image_text))
                        .setText(mContext.getString(R.string.im_fail_to_download_image));
            }

        } else if (decodeBmp == null) {
            // 载入损坏图片layout
            view = LayoutInflater
                    .from(mContext).inflate(R.layout.display_damaged_image_item, null);
            view.setOnClickListener(onClickListener);
            // Recorded so isDamagedImage reports this page even though its file type is ordinary.
            damagedPosition.add((long) position);
        } else {
            // 载入图片layout
            view = LayoutInflater
                    .from(mContext).inflate(R.layout.display_image_item, null);
            imageView = (DisplayImageView) view
                    .findViewById(R.id.display_image_view);
            imageView.setImageBitmap(decodeBmp);
            // The cast requires the container to be a ViewPager, as in every other method here.
            imageView.setViewPager((ViewPager) container);
            imageView.getBitmapWidthAndHeight();
        }

        ((ViewPager) container).addView(view);
        return view;
    }

    private void setTransferProgress(View view, int position) {
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.im_display_image_progress_layout);
        ViewGroup.LayoutParams lp = view.findViewById(R.id.transfer_progress).getLayoutParams();
        // The transfer progress is treated as a percentage: 40 becomes 0.4, and with a 200 px
        // dimension the bar becomes 80 px wide.
        double progress = displayImagesInfoList.get(position).getTransferProgress() / 100.0;
        lp.width = (int) (width * progress);
        view.findViewById(R.id.transfer_progress).setLayoutParams(lp);

        // Bytes received are estimated from the total size and the percentage. For example, a size
        // of 2097152 with progress 50 gives 1048576, which shows as 1024.00 KB because the MB
        // branch needs strictly more than 1048576. The total shows as 2.00 MB.
        double down = displayImagesInfoList.get(position).getFileSize() * progress;
        CharSequence ss = getFileSize(down);
        CharSequence sss = getFileSize(displayImagesInfoList.get(position).getFileSize());
        ((TextView) view.findViewById(R.id.transfer_progress_size)).setText(ss.toString() + "/"
                + sss.toString());
    }

    /**
     * Formats a byte count with two decimals, rounding half up. Counts above 1048576 bytes are
     * shown in MB and counts above 1024 in KB. Anything up to 1024, including zero, shows as 0
     * with the KB unit.
     */
    private CharSequence getFileSize(double fileSize) {
        String s;
        if (fileSize > 1024 * 1024) {
            fileSize = fileSize / 1024 / 1024;
            BigDecimal bigDecimal = new BigDecimal(fileSize);
            s = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + mContext.getString(R.string.file_size_mb);
        } else if (fileSize > 1024) {
            fileSize = fileSize / 1024;
            BigDecimal bigDecimal = new BigDecimal(fileSize);
            s = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + mContext.getString(R.string.file_size_kb);
        } else {
            s = "0" + mContext.getString(R.string.file_size_kb);
        }
        return s;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // layouts pick up new transfer status or list contents.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Integer addition runs before the concatenation, so position 0 of 5 gives 1/5.
        return position + 1 + "/" + getCount();
    }

    /**
     * True for positions in the set or whose file type is iconfile. It indexes the list, so
     * position must be below getCount.
     */
    public boolean isDamagedImage(int position) {
        return damagedPosition.contains((long) position) || (!TextUtils.isEmpty(displayImagesInfoList.get(position).getFileType()) && "iconfile".equals(displayImagesInfoList
                .get(position).getFileType()));
    }

    /**
     * Returns false when the position was already marked.
     */
    public boolean addDamagedImage(int position) {
        return damagedPosition.add((long) position);
    }

    /**
     * Attached to the root of the damaged layout. Only a click whose view id is damaged_image_view
     * acts, and it needs mContext to be a DisplayImageActivity or the cast throws.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.damaged_image_view:
                ((DisplayImageActivity) mContext).showOrHideTitle();
                break;
            default:
                break;
            }
        }
    };
}
