/*
 * Builds a year, month and day picker from three WheelView columns, each filled by a WheelAdapter
 * showing DateItem labels. setRange stores the year and month bounds and calls populateWheels,
 * which selects today clamped into the range and builds every list. populateDays rebuilds the
 * months allowed for the chosen year and the days of the chosen month. When a wheel stops
 * flinging, itemSelectListener maps its position to a DateItem and updates curYear, curMonth or
 * curDate.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.gallery.SqGallery;
import com.norveza.android.ui.gallery.WheelView;
import com.norveza.skin.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SqDatePicker extends LinearLayout {

    /**
     * mIndex is the value the item stands for: the year itself, a 0-based month, or a 1-based day.
     * mText is its label.
     */
    private class DateItem {
        int mIndex;
        String mText;
        boolean mIsSelected = false;
        int mColor = Color.BLACK;

        DateItem(int index, String text, boolean isSelected){
            this.mIndex = index;
            this.mText = text;
            this.mIsSelected = isSelected;
            if(isSelected){
                this.mColor = Color.BLUE;
            }
        }

    }

    private static class WheelAdapter extends BaseAdapter{

        /**
         * Holds the picker's own list object, so rebuilding that list and calling setItems again
         * is what refreshes the wheel.
         */
        ArrayList<DateItem> items = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = 43;
        Context mContext = null;

        WheelAdapter(Context context){
            mContext = context;
            // Row height is 43 dp converted to pixels; the width fills the wheel.
            mHeight = DisplayUtils.dip2px(context, 43);
        }

        @Override
        public int getCount() {

            return items != null?items.size():0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = null;
            // A new TextView is created and styled only when no view is recycled. A recycled one
            // is reused as is and only its text is reset.
            if(convertView == null){
                textView = new TextView(this.mContext);
                SqGallery.LayoutParams wlp = new SqGallery.LayoutParams(mWidth,mHeight);
                convertView = (View) textView;
                convertView.setLayoutParams(wlp);

                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,21);
                textView.setTextColor(SkinResourceUtils.getColor(R.color.c1));

            }

            if(textView == null){
                textView = (TextView) convertView;
            }
            textView.setText(items.get(position).mText);
            return convertView;
        }

        public void setItems(ArrayList<DateItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private ArrayList<DateItem> months = new ArrayList<>();
    private ArrayList<DateItem> years = new ArrayList<>();
    private ArrayList<DateItem> days = new ArrayList<>();
    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;


    /**
     * Indexed by 0-based month. populateDays replaces February's 28 with the leap-year result.
     */
    private static final int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    public SqDatePicker(Context context) {

        super(context);
        init(context);
    }

    public SqDatePicker(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public SqDatePicker(Context context, AttributeSet attrs,
                        int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The current selection, reset to today (kept within the range) each time populateWheels runs.
     */
    private int curDate = 0;
    private int curMonth = 0;
    private int curYear = 0;

    private int todayDate = 0;
    private int todayMonth = 0;
    private int todayYear = 0;

    private void init(Context c) {
        int margin = DisplayUtils.dip2px(c, 10);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.setPadding(0, margin, 0, margin);
        //初始化控件
        yearWheel = new WheelView(c);
        monthWheel = new WheelView(c);
        dayWheel = new WheelView(c);
        dayWheel.setOnEndFlingListener(itemSelectListener);
        monthWheel.setOnEndFlingListener(itemSelectListener);
        yearWheel.setOnEndFlingListener(itemSelectListener);
        dayWheel.setSoundEffectsEnabled(true);
        monthWheel.setSoundEffectsEnabled(true);
        yearWheel.setSoundEffectsEnabled(true);
        int monthWidth = DisplayUtils.dip2px(c,80);
        int frameHeight = DisplayUtils.dip2px(c,204);

        int yearWidth = DisplayUtils.dip2px(c,110);
        LayoutParams lpYear = new LayoutParams(yearWidth, frameHeight);
        addView(yearWheel, lpYear);

        LayoutParams lpMonth = new LayoutParams(monthWidth, frameHeight);
        addView(monthWheel, lpMonth);
        addView(dayWheel, new LayoutParams(monthWidth, frameHeight));
        // Each wheel gets its adapter before setRange below, since populateWheels and populateDays
        // cast getAdapter() to WheelAdapter.
        dayWheel.setAdapter(new WheelAdapter(c));
        monthWheel.setAdapter(new WheelAdapter(c));
        yearWheel.setAdapter(new WheelAdapter(c));


        // The default range is January 1900 to December 2100, with months 0-based.
        setRange(1900, 0, 2100, 11);
    }

    private int minYear = 0;
    private int minMonth = 0;
    private int maxYear = 0;
    private int maxMonth = 0;
    /**
     * Months are 0-based, as in Calendar.MONTH. A max year below the min year is ignored with no
     * change. Any other call resets the selection to today within the new range.
     */
    public void setRange(int minyear, int minmonth, int maxyear, int maxmonth){
        if(maxyear < minyear){
            return ;
        }
        minYear = minyear;
        minMonth = minmonth;
        maxYear = maxyear;
        maxMonth = maxmonth;
        populateWheels(minYear,minMonth,maxYear,maxMonth);
    }

    private boolean isLeapYear(int y) {

        // Gregorian rule: 1900 gives false (divisible by 100 but not by 400), while 2000 gives
        // true.
        return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
    }


    /**
     * Only stores the day, since no other wheel depends on it.
     */
    private  void setDate(int date){
        if(date != curDate){
            curDate = date;
        }
    }

    /**
     * A new year can change the allowed months at the ends of the range and February's length, so
     * both lists are rebuilt.
     */
    private void setYear(int year){
        if(year != curYear){
            curYear = year;
            // Today's day of month only marks the highlighted day. curDate is left as it was, within the month.
            Calendar cal = Calendar.getInstance();
            int date = cal.get(Calendar.DATE);

            populateDays(curYear,curMonth,date);
        }
    }

    /**
     * A new month changes the number of days, so the day list is rebuilt; populateDays clamps
     * curMonth again.
     */
    private void setMonth(int month){
        if(month != curMonth){
            curMonth = month;
            Calendar cal = Calendar.getInstance();
            int date = cal.get(Calendar.DATE);

            populateDays(curYear,curMonth,date);
        }
    }

    private SqGallery.OnEndFlingListener itemSelectListener = new SqGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(SqGallery parent) {
            // The selected position indexes days, months or years directly, because each adapter
            // shows those lists in the same order.
            int newIndex = parent.getSelectedItemPosition();
            if(parent == dayWheel){
                DateItem item = days.get(newIndex);
                setDate(item.mIndex);
            }else if(parent == monthWheel){
                DateItem item = months.get(newIndex);
                setMonth(item.mIndex);
            }else if(parent == yearWheel){
                DateItem item = years.get(newIndex);
                setYear(item.mIndex);
            }

        }
    };

    public int getCurYear(){
        return this.curYear;
    }

    /**
     * 0-based month, as in Calendar.MONTH.
     */
    public int getCurMonth(){
        return curMonth;
    }

    /**
     * 1-based day of the month.
     */
    public int getCurDate(){
        return curDate;
    }

    private void populateWheels(int minYear, int minMonth, int maxYear, int maxMonth){
        Calendar cal = Calendar.getInstance();
        int ti = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);

        int d = cal.get(Calendar.DATE);
        curDate = d;
        curMonth = m;
        curYear = ti;
        todayDate = d;
        todayMonth = m;
        todayYear = ti;
        // Clamps today's year into the range; a year below minYear becomes minYear and one above
        // maxYear becomes maxYear.
        ti = Math.min(Math.max(minYear, ti), maxYear);
        curYear = ti;

        years.clear();
        months.clear();
        // A full January-to-December list, which populateDays replaces with the months allowed for
        // the selected year.
        for(int i = 0; i < 12; i++){
            months.add(new DateItem(
                    i,String.format("%d月",
                    i + 1),
                    i == m));
        }

        // One item per year, bounds included, so year y sits at position y - minYear.
        for(int i = minYear; i <= maxYear; i++){
            years.add(new DateItem(
                    i,String.format("%d年",
                    i),
                    i == ti));
        }

        WheelAdapter monthAdapter = (WheelAdapter) monthWheel.getAdapter();
        monthAdapter.setItems(months);

        WheelAdapter yearAdapter = (WheelAdapter) yearWheel.getAdapter();
        yearAdapter.setItems(years);

        // Days must be built before dayWheel.setSelection so that index curDate - 1 exists.
        populateDays(ti,m,d);

        // The rebuilt month list may start after January, so the wheel position is curMonth minus
        // the first listed month, e.g. 5 - 3 = 2.
        monthWheel.setSelection(curMonth - months.get(0).mIndex);
        yearWheel.setSelection(ti - minYear);
        // Days are 1-based, so day 15 sits at position 14.
        dayWheel.setSelection(curDate - 1);

    }

    private void populateDays(int year, int month, int date){
        this.days.clear();
        this.months.clear();

        int start = 0;
        int end = 11;

        // Example: setRange(2000, 3, 2002, 8) allows months 3 to 11 in 2000, 0 to 11 in 2001 and 0
        // to 8 in 2002. When the range covers a single year, both bounds apply.
        if(this.minYear == this.maxYear){
            start = this.minMonth;
            end = this.maxMonth;
        }else{
            if(year == this.minYear){
                start = this.minMonth;
            }else if(year == this.maxYear){
                end = this.maxMonth;
            }
        }

        // Pulls curMonth into the allowed span, e.g. curMonth 1 in year 2000 above becomes 3. The
        // month argument is then replaced by that result.
        clampMonth(start, end);
        month = curMonth;

        int numOfDays = DAYS_IN_MONTH[month];

        // check for february
        if (1 == month) {
            numOfDays = isLeapYear(year) ? 29 : 28;
        }

        for (int i = 1; i <= numOfDays; i++) {
            days.add(new DateItem(i, String.format("%d日", i), i == date));
        }

        // Position of curMonth in the rebuilt list, used to select it on the month wheel.
        int sel = 0;
        for(int i = start; i <= end; i++){
            months.add(new DateItem(
                    i,String.format("%d月",
                    i + 1),
                    i == month));
            if(i == curMonth){
                sel = curMonth - start;
            }
        }

        monthWheel.setSelection(sel);
        WheelAdapter dayAdapter = (WheelAdapter) dayWheel.getAdapter();
        dayAdapter.setItems(days);
        // Keeps the day valid for shorter months: day 31 moving to a 30-day month becomes day 30
        // at position 29.
        if(curDate > days.size()){
            curDate = days.size();
            dayWheel.setSelection(curDate - 1);
        }

        WheelAdapter mAdapter = (WheelAdapter) monthWheel.getAdapter();
        mAdapter.setItems(months);

    }

    /**
     * Bounds curMonth to start..end; with start 3 and end 8, 10 becomes 8 and 5 stays.
     */
    private void clampMonth(int start, int end){
        this.curMonth = Math.min(Math.max(start, curMonth),end);
    }




}
