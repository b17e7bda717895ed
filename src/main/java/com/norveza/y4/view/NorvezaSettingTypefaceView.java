/*
 * Typeface picker that lists FontInfo2 entries through a FontListAdapter and hands selections to a
 * FontManager. bindPresenter must run before updateLayoutHeight or reloadTypefaces, because both
 * read the provider and the presenter. The list container's height follows the full-screen
 * setting, switching between two dimensions read once in the constructor.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.android.reader.book.ReadSettings;
import com.norveza.controller.main.R;
import com.norveza.y4.FontListAdapter;
import com.norveza.y4.font.FontInfo2;
import com.norveza.y4.reader.ReaderPageController;

import java.util.List;

public class NorvezaSettingTypefaceView extends LinearLayout {

    private ListView typefaceListView;

    private List<FontInfo2> typefaceItems;

    private FontManager typefaceProvider;

    private Typeface currentTypeface;

    private ReaderPageController readerPresenter;

    private FontListAdapter typefaceAdapter;

    private View typefaceContainer;

    private int verticalHeight;

    private int horizontalHeight;

    public NorvezaSettingTypefaceView(Context context) {
        this(context, null);
    }

    public NorvezaSettingTypefaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NorvezaSettingTypefaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.y4_view_stub_menu_typeface, this);
        setOrientation(LinearLayout.VERTICAL);
        typefaceContainer = findViewById(R.id.y4_view_menu_typeface_lin);
        typefaceListView = findViewById(R.id.y4_view_typeface_listview);
        typefaceAdapter = new FontListAdapter(getContext());
        typefaceListView.setAdapter(typefaceAdapter);
        typefaceAdapter.setOnFontSelectListener(new FontListAdapter.OnFontSelectListener() {
            @Override
            public void onFontSelected(FontInfo2 item) {
                // Only entries whose getFontWeight() is 5 go to the provider; other taps are
                // ignored here. If selectFont returns false, the presenter shows a font-download
                // failure message and the list is not refreshed.
                if (item.getFontWeight() == 5) {
                    if (typefaceProvider.selectFont(item)) {
                        typefaceAdapter.notifyDataSetChanged();
                    } else {
                        readerPresenter.showMsg(getResources().getString(R.string.font_download_fail));
                    }
                }
            }
        });
        verticalHeight = context.getResources().getDimensionPixelSize(R.dimen.typeface_list_ver_h);
        horizontalHeight = context.getResources().getDimensionPixelSize(R.dimen.typeface_list_hor_h);
    }

    public void bindPresenter(ReaderPageController presenter, FontManager provider) {
        readerPresenter = presenter;
        typefaceProvider = provider;
        // The provider also becomes the adapter's download listener.
        typefaceAdapter.setOnDownloadListener(provider);
        updateLayoutHeight();
    }

    public void updateLayoutHeight() {
        typefaceItems = typefaceProvider.getFontList();
        if (typefaceItems != null) {
            typefaceListView.setVisibility(View.VISIBLE);
            // currentTypeface stays null until reloadTypefaces runs, so the first listing from
            // bindPresenter passes null.
            typefaceAdapter.setFonts(typefaceItems, currentTypeface);
            typefaceAdapter.notifyDataSetChanged();
        }
        ReadSettings pageFactory = readerPresenter.getPageFactory();
        ViewGroup.LayoutParams params = typefaceContainer.getLayoutParams();
        // The full-screen setting picks the vertical height; otherwise the horizontal one is used.
        if (pageFactory.isFullScreenSetting()) {
            params.height = verticalHeight;
        } else {
            params.height = horizontalHeight;
        }
        typefaceContainer.setLayoutParams(params);
    }

    public void reloadTypefaces() {
        typefaceItems = typefaceProvider.getFontList();
        currentTypeface = typefaceProvider.getTypeface2();
        typefaceAdapter.setFonts(typefaceItems, currentTypeface);
        typefaceAdapter.notifyDataSetChanged();
    }
}
