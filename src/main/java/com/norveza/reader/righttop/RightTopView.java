package com.norveza.reader.righttop;

import android.content.Context;
import android.widget.LinearLayout;

import com.norveza.controller.main.R;
import com.norveza.reader.ReaderUiCallback;
import com.norveza.reader.gift.GiftView;
import com.norveza.reader.goldcoin.GoldCoinView;

/**
 * 阅读页右上角的容器：阅读礼物入口（gift_view）、阅读金币（gold_coin_view）；尺寸变化时通知 RightTopPresenter 的监听
 */
public class RightTopView extends LinearLayout {

    public interface RightTopViewListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private RightTopViewListener listener;
    private ReaderUiCallback readView;
    private RightTopPresenter topPresenter;

    public RightTopView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        GiftView giftView = new GiftView(context);
        giftView.setId(R.id.gift_view);
        addView(giftView);
        GoldCoinView goldCoinView = new GoldCoinView(context);
        goldCoinView.setId(R.id.gold_coin_view);
        goldCoinView.setVisibility(GONE);
        addView(goldCoinView);
    }

    public void setRightTopViewListener(RightTopViewListener listener) {
        this.listener = listener;
    }

    public void setReadView(ReaderUiCallback readView) {
        this.readView = readView;
    }

    public void setTopPresenter(RightTopPresenter topPresenter) {
        this.topPresenter = topPresenter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
