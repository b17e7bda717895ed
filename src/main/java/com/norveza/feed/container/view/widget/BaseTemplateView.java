/*
 * Builds a feed template as a vertical layout that stacks a shared title bar and placeholder,
 * inflated from a base layout, around content made by the subclass. Construction inflates the
 * frame, inserts the content view with its margins, and applies the background and title-bar
 * margin. The margin, background and title-bar-margin fields are read only during that step. Bound
 * TitleBar data sets the title text and colour, and a click on the right text opens the title
 * bar's scheme and reports a more-click. Book clicks record a source string, open the reader and
 * report the click, while item exposure reports each book once.
 */
package com.norveza.feed.container.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.router.SqRouter;

import java.util.Map;

/**
 * 扩展了通用能力的模版view基类
 */

public abstract class BaseTemplateView<DATA> extends TemplateView<DATA> {

    private TitleBarView titleBarView;
    private View spaceHolder;
    private Drawable templateBackground;
    private boolean hasVerticalMargin;
    private boolean hasHorizontalMargin;
    private boolean hasTitleBarBottomMargin;
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;
    private int titleBarBottomMargin;
    private TitleBar titleBar;

    public BaseTemplateView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Attaches the base layout's children directly to this view; the content view is inserted
        // after its first child below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_template_base_view, this, true);
        spaceHolder = findViewById(R.id.tpl_space_holder);
        titleBarView = findViewById(R.id.tpl_titlebar);

        // Subclass hook called from the constructor, so subclass field initialisers have not run
        // yet when it executes.
        View contentView = createView(getContext(), this);
        if (null != contentView) {
            ViewGroup.LayoutParams oldParams= contentView.getLayoutParams();
            ViewGroup.MarginLayoutParams params;
            int horizontalMargin = FeedLayoutUtils.getHorizontalMargin();
            // Margin params the content view already carries are reused and changed in place;
            // otherwise new full-width, wrap-height LinearLayout params are created.
            if (oldParams instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) oldParams;
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Without explicit horizontal margins, both sides fall back to the feed-wide margin
            // from FeedLayoutUtils. Vertical margins keep whatever the params had unless they were
            // set.
            if (hasHorizontalMargin) {
                params.leftMargin = leftMargin;
                params.rightMargin = rightMargin;
            } else {
                params.leftMargin = horizontalMargin;
                params.rightMargin = horizontalMargin;
            }
            if (hasVerticalMargin) {
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
            }
            // Index 1 places the content after the first child of the inflated base layout.
            addView(contentView, 1, params);
        }
        if (templateBackground != null) {
            setBackground(templateBackground);
        }
        if (hasTitleBarBottomMargin) {
            ViewGroup.LayoutParams oldTitleBarParams = titleBarView.getLayoutParams();
            // The margin is written only into existing margin params; any other params type leaves
            // the title bar unchanged.
            if (oldTitleBarParams instanceof MarginLayoutParams)  {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) oldTitleBarParams;
                marginLayoutParams.bottomMargin = titleBarBottomMargin;
            }
        }

        // Routes the title bar's right text to handleTitleBarClick.
        setRightTextClickListener(this::onRightTextClicked);
    }

    private void onRightTextClicked(View view) {
        handleTitleBarClick();
    }

    public void setTemplateBackgroundDrawable(Drawable templateBackground) {
        this.templateBackground = templateBackground;
    }

    public void setTitleBarBottomMargin(int titleBarBottomMargin) {
        this.titleBarBottomMargin = titleBarBottomMargin;
        // The flag tells an explicit zero margin apart from no setting at all.
        hasTitleBarBottomMargin = true;
    }

    /**
     * 设置左右margin
     */
    public void setHorizontalMargin(int leftPixels, int rightPixels) {
        this.leftMargin = leftPixels;
        this.rightMargin = rightPixels;
        hasHorizontalMargin = true;
    }

    public void setVerticalMargin(int topPixels, int bottomPixels) {
        this.topMargin = topPixels;
        this.bottomMargin = bottomPixels;
        hasVerticalMargin = true;
    }

    /**
     * 通用能力：标题栏设置
     */
    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        // A null TitleBar hides the bar; otherwise the bar is shown and filled with the title, the
        // right text and the theme colour.
        if (titleBarView == null || titleBar == null) {
            setTitleBarVisible(false);
        } else {
            setTitleBarVisible(true);
            setTitleTexts(titleBar.getTitle(), titleBar.getRightText());
            setTitleColor(titleBar.getTitleTheme());
        }
    }

    public void setTitleTexts(String leftText, String rightText) {
        if (titleBarView != null) {
            titleBarView.setTexts(leftText, rightText);
            // An empty left title zeroes the bar's top and bottom margins; nothing here restores
            // them when a later title is non-empty.
            if(TextUtils.isEmpty(leftText)){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBarView.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                titleBarView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setTitleColor(String titleTheme) {
        // An empty theme keeps the current colour.
        if (titleBarView != null && !TextUtils.isEmpty(titleTheme)) {
            titleBarView.setColor(titleTheme);
        }
    }

    public void setRightTextClickListener(OnClickListener onClickListener) {
        if (titleBarView != null) {
            titleBarView.setRightTextClickListener(onClickListener);
        }
    }

    public void setPlaceHolderVisible(boolean visible) {
        if (spaceHolder != null) {
            spaceHolder.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBarView != null) {
            titleBarView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void addTitleBarRightView(View rightView) {
        if (titleBarView != null) {
            titleBarView.addRightView(rightView);
        }
    }

    protected abstract View createView(Context context, ViewGroup parent);

    /**
     * 隐藏本条模版
     */
    public void hide() {
        // Zero-size params together with GONE make the template take no space in its parent.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        setVisibility(View.GONE);
    }

    protected void handleTitleBarClick() {
        // Only a non-empty scheme triggers navigation. The more-click is reported whenever a
        // module is bound, even if openScheme returns early on its click check.
        if (titleBar != null && titleBar.getScheme() != null && !TextUtils.isEmpty(titleBar.getScheme())) {
            openScheme(titleBar.getScheme());
            if (module != null) {
                FeedTrackReporter.trackMoreClick(module.getChannel(), module.getPageKey(), module.getModuleId(), module.getModuleName());
            }
        }
    }

    protected void handleBookClick(Books book, int position) {
        if (book == null) {
            return;
        }
        // Continues only when ClickUtils.isFastClick() returns true; openScheme uses the same
        // check.
        if (!ClickUtils.isFastClick()) {
            return;
        }

        Context context = getContext();
        String bookId = String.valueOf(book.getBookId());
        StringBuilder sb = new StringBuilder();
        // The source string is built only when a module is bound; otherwise an empty string is
        // saved. It starts with "channel_pageKey:", then "category_tabKey:h:" when both request
        // params are non-empty, else "moduleName:ridType:", then "rid:seconds". Example: channel
        // "home", page "p1", module "hot", ridType 2 and rid 5 with no category params give
        // "home_p1:hot:2:5:" plus the current seconds.
        if(module != null) {
            Map<String, String> requestParams = module.getRequestParams();
            String categoryName = "", tabKey = "";
            if (null != requestParams) {
                categoryName = requestParams.get("category_name");
                tabKey = requestParams.get("tab_key");
            }
            sb.append(module.getChannel()).append("_").append(module.getPageKey()).append(":");
            if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(tabKey)) {
                sb.append(categoryName).append("_").append(tabKey).append(":").append("h").append(":");
            } else {
                sb.append(module.getModuleName()).append(":").append(book.getRidType()).append(":");
            }
            sb.append(book.getRid()).append(":").append(CommonUtils.currentTimeSeconds());
        }
        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId, sb.toString());
        // The view's context is cast to Activity, so the template must be hosted in one.
        ReadFromCoverLauncher.openReaderInternal((Activity) context, bookId, book.getBookName(), book.getAuthorName(), book.getFormats(), book.getTopClass(), false);
        trackBookClick(book, position);
    }

    protected void openScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        if (!ClickUtils.isFastClick()) {
            return;
        }
        SqRouter.create().openUrl(scheme);
    }

    protected Books getBook(int position) {
        // Returns null by default, so exposeItem reports nothing until a subclass maps positions
        // to books.
        return null;
    }

    @Override
    public void exposeItem(int position) {
        super.exposeItem(position);
        // Called for each visible child index by TemplateView.exposeVisibleItems.
        trackBookExpose(getBook(position), position);
    }

    /**
     * Reports only when a module is bound.
     */
    protected void trackBookClick(Books book, int position) {
        if (module == null) {
            return;
        }
        FeedTrackReporter.trackBookClick(module.getChannel(), module.getPageKey(),
                module.getModuleId(), module.getModuleName(), "", position,
                book, module.getRequestParams());
    }

    protected void trackBookExpose(Books book, int position) {
        // The book's exposed flag means each book object is reported at most once, even across
        // rebinds.
        if (book != null && !book.hasExposed()) {
            book.setHasExposed(true);
            FeedTrackReporter.trackBookExpose(module.getChannel(), module.getPageKey(),
                    module.getModuleId(), module.getModuleName(), "", position,
                    book, module.getRequestParams());
            Log.d("AbsTemplateView", "onItemExposed, position: " + position
                    + ", template: " + this.getClass().getSimpleName()
                    + ", bookName: " + book.getBookName());
        }
    }
}
