/*
 * Feeds a list of FontInfo2 entries into list rows, inflating y4_item_typeface views and caching
 * their child views in a FontItemHolder kept as the row's tag, so recycled rows skip the view
 * lookups. setFonts supplies both the list and an optional typeface. getCount reports the list's
 * size, and bindView reads entries by position. The typeface decides whether names are drawn as
 * text in that typeface or as a plain name or an image. Row taps go to the OnFontSelectListener
 * and download-label taps go to the FontManager; both fields are read at click time, so either may
 * be set after rows are bound.
 */
package com.norveza.y4;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.NetImageView;
import com.norveza.controller.main.R;
import com.norveza.y4.font.FontInfo2;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.view.FontManager;
import com.norveza.y4.view.PressedTextView;

import java.util.List;

public class FontListAdapter extends BaseAdapter {

    /**
     * Null until setFonts is called; getCount then reports 0, so no row is bound before a list
     * arrives.
     */
    private List<FontInfo2> mFontList = null;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    /**
     * When non-null, every row after the first shows getFullNameCodes in this typeface instead of
     * the name text or image.
     */
    private Typeface mTypeface;

    public FontListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0 rows, e.g. setFonts(null, typeface) yields an empty
        // list view.
        List<FontInfo2> list = mFontList;
        if (list != null && !list.isEmpty()) {
            return mFontList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only stores the references; as with any BaseAdapter, notifyDataSetChanged is needed for rows
     * already on screen to redraw.
     */
    public void setFonts(List<FontInfo2> fontList, Typeface typeface) {
        mFontList = fontList;
        mTypeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontItemHolder holder;

        // A recycled row already carries its holder as its tag, so inflation and findViewById run
        // only for newly created rows.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.y4_item_typeface, parent, false);
            holder = new FontItemHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (FontItemHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    private OnFontSelectListener mOnFontSelectListener;

    public void setOnFontSelectListener(OnFontSelectListener onFontSelectListener) {
        this.mOnFontSelectListener = onFontSelectListener;
    }

    /**
     * Each branch sets the visibility of both name views and of all three status views, because a
     * recycled row still shows whatever the font last bound to it looked like.
     */
    private void bindView(final int position, FontItemHolder holder) {
        final FontInfo2 fontInfo = mFontList.get(position);

        // Position 0 is always plain text in the default typeface, whatever mTypeface holds.
        if (position == 0) {
            holder.fontImage.setVisibility(View.GONE);
            holder.fontNameText.setVisibility(View.VISIBLE);
            holder.fontNameText.setText(fontInfo.getFontName());
            holder.fontNameText.setTypeface(Typeface.DEFAULT);
        } else {
            holder.fontNameText.setVisibility(View.VISIBLE);
            holder.fontImage.setVisibility(View.GONE);
            holder.fontNameText.setTag(position);

            // Without a typeface, the name falls back from getFullName to the pair of image URLs.
            // The image replaces the text only when both URLs are present; otherwise the name is
            // blanked. For example, a font with no full name and only one URL shows an empty name.
            if (mTypeface == null) {
                String fullName = fontInfo.getFullName();
                if (!TextUtils.isEmpty(fullName)) {
                    holder.fontNameText.setText(fullName);
                } else {
                    String nightImgUrl = fontInfo.getFontFileSize();
                    String imgUrl = fontInfo.getFontFileDir();
                    if (!TextUtils.isEmpty(nightImgUrl) && !TextUtils.isEmpty(imgUrl)) {
                        holder.fontImage.setVisibility(View.VISIBLE);
                        holder.fontNameText.setVisibility(View.GONE);
                        holder.fontImage.setTag(position);
                        // SkinHelper.isNightSkin picks which of the two URLs loads, so a skin
                        // change appears at the next bind.
                        if (SkinHelper.isNightSkin()) {
                            holder.fontImage.setImageUrl(nightImgUrl);
                        } else {
                            holder.fontImage.setImageUrl(imgUrl);
                        }
                    } else {
                        holder.fontNameText.setText("");
                    }

                }
            } else {
                holder.fontNameText.setText(fontInfo.getFullNameCodes());
                holder.fontNameText.setTypeface(mTypeface);
            }
        }

        // The getFontTitle text fills the size label, which is hidden when the text is empty so
        // the row keeps no stale value.
        String size = fontInfo.getFontTitle();
        if (!TextUtils.isEmpty(size)) {
            holder.sizeText.setText(size);
            holder.sizeText.setVisibility(View.VISIBLE);
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

        // Selection takes priority over getFontWeight. Weights 1, 0 and 5 each have their own
        // layout, and any other weight shows the clickable download label.
        if (fontInfo.isSelect()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.downloadPercentText.setVisibility(View.GONE);
            holder.downloadText.setVisibility(View.GONE);
        } else if (fontInfo.getFontWeight() == 1) {

            holder.downloadPercentText.setVisibility(View.VISIBLE);
            String downloadingStr = mContext.getResources().getString(
                    R.string.font_download_running);
            // The text is the font_download_running string with getFontFileMd5 appended directly,
            // with no separator.
            downloadingStr += fontInfo.getFontFileMd5();
            holder.downloadPercentText.setText(downloadingStr);
            holder.downloadText.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        } else if (fontInfo.getFontWeight() == 0) {
            holder.downloadPercentText.setVisibility(View.VISIBLE);
            holder.downloadPercentText.setText(R.string.font_download_wait);
            holder.downloadText.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        } else if (fontInfo.getFontWeight() == 5) {
            holder.downloadText.setVisibility(View.GONE);
            holder.downloadPercentText.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        } else {
            holder.downloadPercentText.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.downloadText.setVisibility(View.VISIBLE);
            holder.downloadText.setClickable(true);
            // A recycled label may still be in the selected state, so it is reset before being
            // shown as a download button.
            holder.downloadText.setSelected(false);
            holder.downloadText.setText(R.string.font_download_text);
            // The download listener is attached only in this branch. In the other branches the
            // label is GONE, so a listener left from an earlier bind cannot receive taps.
            bindDownloadClick(position, holder);
        }

        // A fresh listener is set on every bind so that the captured fontInfo matches the current
        // position, not the row's earlier one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnFontSelectListener != null) {
                    mOnFontSelectListener.onFontSelected(fontInfo);
                }
            }
        });
    }

    /**
     * Hands the position captured at bind time to selectFontAt; taps do nothing while no
     * FontManager is set.
     */
    private void bindDownloadClick(final int positon, FontItemHolder holder) {
        holder.downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFontManager != null) {
                    mFontManager.selectFontAt(positon);
                }
            }
        });
    }

    private FontManager mFontManager;

    public void setOnDownloadListener(FontManager fontManager) {
        this.mFontManager = fontManager;
    }

    public interface OnFontSelectListener {

        void onFontSelected(FontInfo2 fontInfo);
    }

    /**
     * Holds the row's child views, found once in the constructor. The private fields are still
     * reachable from the adapter because it is the enclosing class.
     */
    public static class FontItemHolder {

        public TextView fontNameText;

        public NetImageView fontImage;

        public TextView sizeText;

        private TextView downloadPercentText;

        private PressedTextView downloadText;

        private ImageView selectedIcon;

        public View itemLayout;

        public FontItemHolder(View convertView) {
            itemLayout = convertView.findViewById(R.id.y4_item_typeface_item_rel);

            sizeText = (TextView) convertView.findViewById(R.id.file_size);
            downloadText = (PressedTextView) convertView.findViewById(R.id.file_download);
            selectedIcon = (ImageView) convertView.findViewById(R.id.file_selected);
            fontImage = (NetImageView) convertView.findViewById(R.id.font_name_img);
            downloadPercentText = (TextView) convertView
                    .findViewById(R.id.file_download_percent);
            fontNameText = (TextView) convertView.findViewById(R.id.font_name);

        }
    }
}
