/*
 * Binds layout_cover_page, whose views are inflated straight into a caller-supplied parent instead
 * of under a root of their own. inflate requires that parent, inflates the layout into it, then
 * calls bind on the parent itself. As a result, getRoot returns the parent and each field is found
 * by searching the parent's whole tree. bind checks nineteen child views in a fixed order and
 * throws on the first one that is missing. The exception area is held as the ViewStub itself, not
 * as an inflated view.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.reader.cover.MaxLinesTextView;

public final class CoverPageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bookCoverLogo;

  /**
   * A ViewStub removes itself from the hierarchy once inflated, so this field keeps pointing at
   * the stub. The inflated view has to be taken from ViewStub.inflate's return value.
   */
  @NonNull
  public final ViewStub coverException;

  @NonNull
  public final FrameLayout flBg;

  @NonNull
  public final BookCoverView ivCover;

  @NonNull
  public final LinearLayout llCategory;

  @NonNull
  public final LinearLayout llComment;

  @NonNull
  public final LinearLayout llOtherInfo;

  @NonNull
  public final LinearLayout llReadingNum;

  @NonNull
  public final View topBgMask;

  @NonNull
  public final MaxLinesTextView tvBookDesc;

  @NonNull
  public final TextView tvBookInfo;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvCommentCountNum;

  @NonNull
  public final TextView tvCommentCountStr;

  @NonNull
  public final TextView tvCommentPeople;

  @NonNull
  public final TextView tvReadingCountNum;

  @NonNull
  public final TextView tvReadingCountStr;

  @NonNull
  public final TextView tvReadingText;

  @NonNull
  public final View viewDivider;

  /**
   * Private; bind is the only caller and passes the nineteen views in the order the fields are
   * declared.
   */
  private CoverPageBinding(@NonNull View rootView, @NonNull ImageView bookCoverLogo,
      @NonNull ViewStub coverException, @NonNull FrameLayout flBg, @NonNull BookCoverView ivCover,
      @NonNull LinearLayout llCategory, @NonNull LinearLayout llComment,
      @NonNull LinearLayout llOtherInfo, @NonNull LinearLayout llReadingNum, @NonNull View topBgMask,
      @NonNull MaxLinesTextView tvBookDesc, @NonNull TextView tvBookInfo,
      @NonNull TextView tvBookName, @NonNull TextView tvCommentCountNum,
      @NonNull TextView tvCommentCountStr, @NonNull TextView tvCommentPeople,
      @NonNull TextView tvReadingCountNum, @NonNull TextView tvReadingCountStr,
      @NonNull TextView tvReadingText, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.bookCoverLogo = bookCoverLogo;
    this.coverException = coverException;
    this.flBg = flBg;
    this.ivCover = ivCover;
    this.llCategory = llCategory;
    this.llComment = llComment;
    this.llOtherInfo = llOtherInfo;
    this.llReadingNum = llReadingNum;
    this.topBgMask = topBgMask;
    this.tvBookDesc = tvBookDesc;
    this.tvBookInfo = tvBookInfo;
    this.tvBookName = tvBookName;
    this.tvCommentCountNum = tvCommentCountNum;
    this.tvCommentCountStr = tvCommentCountStr;
    this.tvCommentPeople = tvCommentPeople;
    this.tvReadingCountNum = tvReadingCountNum;
    this.tvReadingCountStr = tvReadingCountStr;
    this.tvReadingText = tvReadingText;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Without this check a null parent would reach bind(parent) and fail there. Checking here
    // names the argument instead.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this two-argument overload attaches the inflated views to parent. Its
    // return value is not needed because bind works on parent.
    inflater.inflate(R.layout.layout_cover_page, parent);
    // Because bind gets the parent and not a fresh root, findViewById returns the first matching
    // view anywhere under parent, including views that were already there before this call.
    return bind(parent);
  }

  @NonNull
  public static CoverPageBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "bookCoverLogo";
      ImageView bookCoverLogo = rootView.findViewById(R.id.book_cover_logo);
      if (bookCoverLogo == null) {
        break missingId;
      }

      missingId = "coverException";
      // This lookup expects the stub itself, so bind has to run while the stub is still in the
      // tree, before it has been inflated.
      ViewStub coverException = rootView.findViewById(R.id.cover_exception);
      if (coverException == null) {
        break missingId;
      }

      missingId = "flBg";
      FrameLayout flBg = rootView.findViewById(R.id.fl_bg);
      if (flBg == null) {
        break missingId;
      }

      missingId = "ivCover";
      // The assignment casts the generic findViewById result; a view with this id of another type
      // throws ClassCastException, not the missing-view error.
      BookCoverView ivCover = rootView.findViewById(R.id.iv_cover);
      if (ivCover == null) {
        break missingId;
      }

      missingId = "llCategory";
      LinearLayout llCategory = rootView.findViewById(R.id.ll_category);
      if (llCategory == null) {
        break missingId;
      }

      missingId = "llComment";
      LinearLayout llComment = rootView.findViewById(R.id.ll_comment);
      if (llComment == null) {
        break missingId;
      }

      missingId = "llOtherInfo";
      LinearLayout llOtherInfo = rootView.findViewById(R.id.ll_other_info);
      if (llOtherInfo == null) {
        break missingId;
      }

      missingId = "llReadingNum";
      LinearLayout llReadingNum = rootView.findViewById(R.id.ll_reading_num);
      if (llReadingNum == null) {
        break missingId;
      }

      missingId = "topBgMask";
      View topBgMask = rootView.findViewById(R.id.top_bg_mask);
      if (topBgMask == null) {
        break missingId;
      }

      missingId = "tvBookDesc";
      MaxLinesTextView tvBookDesc = rootView.findViewById(R.id.tv_book_desc);
      if (tvBookDesc == null) {
        break missingId;
      }

      missingId = "tvBookInfo";
      TextView tvBookInfo = rootView.findViewById(R.id.tv_book_info);
      if (tvBookInfo == null) {
        break missingId;
      }

      missingId = "tvBookName";
      TextView tvBookName = rootView.findViewById(R.id.tv_book_name);
      if (tvBookName == null) {
        break missingId;
      }

      missingId = "tvCommentCountNum";
      TextView tvCommentCountNum = rootView.findViewById(R.id.tv_comment_count_num);
      if (tvCommentCountNum == null) {
        break missingId;
      }

      missingId = "tvCommentCountStr";
      TextView tvCommentCountStr = rootView.findViewById(R.id.tv_comment_count_str);
      if (tvCommentCountStr == null) {
        break missingId;
      }

      missingId = "tvCommentPeople";
      TextView tvCommentPeople = rootView.findViewById(R.id.tv_comment_people);
      if (tvCommentPeople == null) {
        break missingId;
      }

      missingId = "tvReadingCountNum";
      TextView tvReadingCountNum = rootView.findViewById(R.id.tv_reading_count_num);
      if (tvReadingCountNum == null) {
        break missingId;
      }

      missingId = "tvReadingCountStr";
      TextView tvReadingCountStr = rootView.findViewById(R.id.tv_reading_count_str);
      if (tvReadingCountStr == null) {
        break missingId;
      }

      missingId = "tvReadingText";
      TextView tvReadingText = rootView.findViewById(R.id.tv_reading_text);
      if (tvReadingText == null) {
        break missingId;
      }

      missingId = "viewDivider";
      View viewDivider = rootView.findViewById(R.id.view_divider);
      if (viewDivider == null) {
        break missingId;
      }

      // No cast here, unlike bindings with their own root, because the root may be any View.
      return new CoverPageBinding(rootView, bookCoverLogo, coverException, flBg, ivCover,
          llCategory, llComment, llOtherInfo, llReadingNum, topBgMask, tvBookDesc, tvBookInfo,
          tvBookName, tvCommentCountNum, tvCommentCountStr, tvCommentPeople, tvReadingCountNum,
          tvReadingCountStr, tvReadingText, viewDivider);
    }
    // For example, a parent holding every id except view_divider gives "Missing required view with
    // ID: viewDivider", after eighteen lookups have succeeded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
