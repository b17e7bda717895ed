/*
 * Shows membership packages, then a separator, then the available pay modes, all in one vertical
 * RecyclerView whose adapter keeps one package and one pay mode selected. bindData hands both
 * lists to PackageAdapter.setData, which flattens them into one items list, settles the first
 * selection and reports it. Row clicks go through the holders to selectPackage or selectPayMode.
 * These update the selected flags on the model objects, refresh the affected rows with payloads so
 * only selection, price and tip are rebound, record stats and report the new pair. Pay mode rows
 * read the selected package to find their discount tip, so a package change refreshes them too.
 */
package com.norveza.member.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.MemberPackageItemBinding;
import com.norveza.controller.main.binding.MemberPackagesPaymodesBinding;
import com.norveza.controller.main.binding.MemberPaymodeItemBinding;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.member.MemberBuyStats;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;
import com.norveza.member.data.MemberPackagesAndPayModes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemberPackageView extends TemplateView<MemberPackagesAndPayModes> {

    /**
     * Created once in the constructor and reused for every bindData call, so a rebind only
     * replaces the adapter's data.
     */
    private PackageAdapter adapter;

    public MemberPackageView(@NonNull Context context) {
        super(context);

        // The third argument attaches the inflated layout straight to this view, so no separate
        // addView is needed.
        MemberPackagesPaymodesBinding binding = MemberPackagesPaymodesBinding.inflate(LayoutInflater.from(context), this, true);

        binding.rvPackages.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PackageAdapter();
        binding.rvPackages.setAdapter(adapter);
    }

    @Override
    protected void bindData(FeedModule<MemberPackagesAndPayModes> data, int position) {
        // Both lists must be non-empty, because PackageAdapter.setData reads the first element of
        // each.
        List<MemberInfo> packages = data.getData().getPackages();
        List<MemberHomeInfo.PayMode> payModes = data.getData().getPayModes();
        adapter.setData(packages, payModes);
    }

    /**
     * Row for one pay mode: its selection state, an icon chosen by its id, and the discount tip
     * that the selected package offers for this mode.
     */
    public static class PayModeViewHolder extends RecyclerView.ViewHolder {

        private MemberPaymodeItemBinding binding;
        /**
         * Back-reference used to forward clicks and to read the selected package when looking up
         * the discount tip.
         */
        private PackageAdapter adapter;

        public PayModeViewHolder(MemberPaymodeItemBinding binding, PackageAdapter adapter) {
            super(binding.getRoot());
            this.binding = binding;
            this.adapter = adapter;
        }

        public void bindPayMode(MemberHomeInfo.PayMode payMode) {
            binding.viewSelector.setSelected(payMode.getSelected() == 1);
            binding.tvTitle.setText(payMode.getPayModeDesc());
            // Every branch sets an icon because holders are recycled; without the default branch a
            // reused row could keep the previous mode's icon.
            String payModeId = String.valueOf(payMode.getPayModeId());
            if (TextUtils.equals(payModeId, "4")) {
                binding.ivIcon.setImageResource(R.drawable.icon_pay_weixin);
            } else if (TextUtils.equals(payModeId, "1")) {
                binding.ivIcon.setImageResource(R.drawable.icon_pay_alipay);
            } else {
                binding.ivIcon.setImageResource(R.drawable.icon_personal_default);
            }

            // The listener reads the position at click time rather than capturing it here, so it
            // stays right after rows move.
            itemView.setOnClickListener(this::onItemClick);

            // The tip depends on the selected package as well as on this mode, which is why
            // package changes also rebind pay mode rows.
            String discountTip = findDiscountTip(payMode);
            if (TextUtils.isEmpty(discountTip)) {
                binding.tvTip.setVisibility(GONE);
            } else {
                binding.tvTip.setVisibility(VISIBLE);
                binding.tvTip.setText(discountTip);
            }
        }

        private void onItemClick(View view) {
            int position = getBindingAdapterPosition();
            // NO_POSITION means the row was removed or its position awaits a layout pass; passing
            // it on would index items with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            adapter.selectPayMode(position);
        }

        /**
         * Payload path used by selectPayMode and selectPackage: title and icon cannot change
         * there, so only the selector and the tip are rebound. The payload contents are never
         * inspected.
         */
        public void bindPayModePayload(MemberHomeInfo.PayMode payMode, List<Object> payloads) {
            binding.viewSelector.setSelected(payMode.getSelected() == 1);

            String discountTip = findDiscountTip(payMode);
            if (TextUtils.isEmpty(discountTip)) {
                binding.tvTip.setVisibility(GONE);
            } else {
                binding.tvTip.setVisibility(VISIBLE);
                binding.tvTip.setText(discountTip);
            }
        }

        /**
         * Scans the selected package's discount list for an entry whose pay mode id equals this
         * mode's id. The loop does not stop at a match, so if two entries share an id, the later
         * entry's tip wins. With no discount block or no match it returns an empty tip, which
         * hides the tip view. Example: entries for ids 1 and 4 and a mode with id 4 yield the
         * second entry's tip.
         */
        private String findDiscountTip(MemberHomeInfo.PayMode payMode) {
            String tip = "";
            // Relies on currentPackagePosition pointing at a package row, which setData sets up by
            // falling back to 0; that is what makes the cast to MemberInfo hold.
            MemberInfo memberInfo = (MemberInfo) adapter.items.get(adapter.currentPackagePosition);
            MemberInfo.PayModeDiscount modeDiscount = memberInfo.getPayModeDiscount();
            if (modeDiscount != null) {
                List<MemberInfo.PayModeDiscounts> payModeDiscounts = modeDiscount.getPayModeDiscountList();
                // The discount list itself must not be null here; an empty list just yields no
                // tip.
                if (!payModeDiscounts.isEmpty()) {
                    int count = payModeDiscounts.size();
                    for (int i = 0; i < count; i++) {
                        MemberInfo.PayModeDiscounts payModeDiscount = payModeDiscounts.get(i);
                        if (payModeDiscount != null && payModeDiscount.getPayModeId() == payMode.getPayModeId()) {
                            tip = payModeDiscount.getTip();
                        }
                    }
                }
            }
            return tip;
        }
    }

    /**
     * Row for one package. Its selection state drives the highlighted root, the footer image and
     * the divider, and the first and last flags set by setData drive its outer margins.
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {

        private MemberPackageItemBinding binding;
        private PackageAdapter adapter;

        public PackageViewHolder(MemberPackageItemBinding binding, PackageAdapter adapter) {
            super(binding.getRoot());
            this.binding = binding;
            this.adapter = adapter;
        }

        public void bindPackage(MemberInfo memberInfo) {
            binding.getRoot().setSelected(memberInfo.isSelect());
            binding.ivFooter.setVisibility(memberInfo.isSelect() ? VISIBLE : GONE);

            binding.tvTitle.setText(memberInfo.getPlayTitle());
            binding.tvTip.setText(memberInfo.getActTip());
            binding.tvPatch.setText(memberInfo.getPatchTip());
            // An empty patch tip hides the view, so it takes no space in the row.
            binding.tvPatch.setVisibility(TextUtils.isEmpty(memberInfo.getPatchTip()) ? GONE : VISIBLE);

            binding.tvPrice.setText("¥ " + formatMoney(memberInfo.getMoney()));

            if (memberInfo.isSelect() || memberInfo.isFirst()) {
                binding.viewDivider.setVisibility(GONE);
            } else {
                binding.viewDivider.setVisibility(VISIBLE);
            }

            // Only the first row gets a 12dp top margin and only the last a 12dp bottom margin, so
            // the group gets space around it with no gaps between rows. The zeroing branches
            // matter because recycled holders keep the old params. Example: a single package is
            // both first and last and gets 12dp on both sides.
            int space = DisplayUtils.dip2px(itemView.getContext(), 12);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (memberInfo.isFirst() && memberInfo.isLast()) {
                params.topMargin = space;
                params.bottomMargin = space;
            } else if (memberInfo.isFirst()) {
                params.topMargin = space;
                params.bottomMargin = 0;
            } else if (memberInfo.isLast()) {
                params.topMargin = 0;
                params.bottomMargin = space;
            } else {
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
            // Re-applying the mutated params is what makes the layout pick up the new margins.
            itemView.setLayoutParams(params);

            binding.tvOrgMoney.setText("¥ " + formatMoney(memberInfo.getOrgMoney()));
            // OR-ing in the strike-through flag keeps the paint's other flags as they were.
            binding.tvOrgMoney.getPaint().setFlags(binding.tvOrgMoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // The position is read at click time so it matches the row's current place in items.
            adapter.selectPackage(getBindingAdapterPosition());
        }

        /**
         * Payload path for selection changes: only the selection-dependent views and the price are
         * rebound, while title, tips, margins and the original price stay as last fully bound.
         */
        public void bindPackagePayload(MemberInfo memberInfo, List<Object> payloads) {
            binding.getRoot().setSelected(memberInfo.isSelect());
            binding.ivFooter.setVisibility(memberInfo.isSelect() ? VISIBLE : GONE);
            binding.tvPrice.setText("¥ " + formatMoney(memberInfo.getMoney()));
            if (memberInfo.isSelect() || memberInfo.isFirst()) {
                binding.viewDivider.setVisibility(GONE);
            } else {
                binding.viewDivider.setVisibility(VISIBLE);
            }
        }

        /**
         * Formats to at most two decimals with a dot whatever the device locale, then strips
         * trailing zeros. toPlainString keeps exponent form out, so 30f gives "30" rather than
         * "3E+1", and 12.5f gives "12.5". Rounding follows DecimalFormat's default half-even mode.
         */
        private String formatMoney(float money) {
            DecimalFormat format = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
            return new BigDecimal(format.format(money)).stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Flattens the data into one items list: packages at 0 to n-1, a SeparatorItem at n, and pay
     * modes from n+1. Both current positions are positions in items, not indexes in the source
     * lists. Example: 3 packages and 2 pay modes give 6 items, with the pay modes at 4 and 5.
     */
    public static class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * -1 means unset; setData replaces both values with real positions before anything reads
         * them.
         */
        private int currentPackagePosition = -1;
        private int currentPayModePosition = -1;

        /**
         * These are the caller's lists; the selected and first/last flags are written straight
         * onto their elements.
         */
        private List<MemberInfo> packages;
        private List<MemberHomeInfo.PayMode> payModes;
        /**
         * Rebuilt on every setData; view types and all positions come from it.
         */
        private List<Object> items = new ArrayList<>();

        public void setData(List<MemberInfo> packages, List<MemberHomeInfo.PayMode> payModes) {
            this.packages = packages;
            this.payModes = payModes;

            items.clear();
            items.addAll(packages);
            items.add(new SeparatorItem());
            items.addAll(payModes);

            // Marks the edge rows for the margin logic in bindPackage, so packages must not be
            // empty.
            int packageCount = packages.size();
            packages.get(0).setFirst(true);
            packages.get(packageCount - 1).setLast(true);

            int payModeCount = payModes.size();
            currentPayModePosition = -1;
            currentPackagePosition = -1;
            // Pay mode index i maps to adapter position i + packageCount + 1, which skips the
            // package rows and the separator. Only the first mode flagged as selected counts.
            for (int i = 0; i < payModeCount; i++) {
                if (payModes.get(i).getSelected() == 1) {
                    currentPayModePosition = i + packageCount + 1;
                    break;
                }
            }

            for (int i = 0, count = packages.size(); i < count; i++) {
                if (packages.get(i).isSelect()) {
                    currentPackagePosition = i;
                    break;
                }
            }

            // If no pay mode was preselected, the first one is chosen and flagged, and the first
            // package is the fallback in the same way. This guarantees that reportSelection below
            // finds a package and a pay mode at both positions.
            if (currentPayModePosition == -1) {
                currentPayModePosition = packageCount + 1;
                payModes.get(0).setSelected(1);
            }

            if (currentPackagePosition == -1) {
                currentPackagePosition = 0;
                packages.get(0).setSelect(true);
            }

            Log.d("PackagesAndPayModesAdap", "setData: currentPackageAdapterPosition= " + currentPackagePosition + ", currentPayModeAdapterPosition= " + currentPayModePosition);

            notifyDataSetChanged();

            // Records an exposure for the whole package list each time data is set.
            MemberBuyStats.trackProductExpo(packages);

            reportSelection();
        }

        /**
         * Called from a pay mode row with its adapter position. Tapping the mode that is already
         * selected returns early, so nothing is refreshed, tracked or reported.
         */
        public void selectPayMode(int adapterPosition) {
            if (currentPayModePosition == adapterPosition) {
                return;
            }
            currentPayModePosition = adapterPosition;

            // The identity comparison picks out the clicked object and sets every other mode to 0,
            // so exactly one stays selected.
            MemberHomeInfo.PayMode newPayMode = (MemberHomeInfo.PayMode) items.get(adapterPosition);
            for (MemberHomeInfo.PayMode payMode : payModes) {
                payMode.setSelected(payMode == newPayMode ? 1 : 0);
            }
            // payload 100 refreshes pay mode rows, 101 refreshes package rows
            notifyItemRangeChanged(items.size() - payModes.size(), payModes.size(), 100);
            // The selected package row is also rebound, through its payload path.
            notifyItemChanged(currentPackagePosition, 101);

            Log.d("PackagesAndPayModesAdap", "changePayMode: currentPayModeAdapterPosition= " + currentPayModePosition);

            // The static flag is set before the click is tracked and stays set on MemberBuyStats
            // afterwards.
            MemberBuyStats.isPayModeClicked = true;
            MemberBuyStats.trackModeClick(newPayMode);

            reportSelection();
        }

        /**
         * Package counterpart of selectPayMode. Package positions in items equal their indexes in
         * packages, so the range from 0 of size packages.size() covers exactly the package rows.
         */
        public void selectPackage(int adapterPosition) {
            if (currentPackagePosition == adapterPosition) {
                return;
            }
            currentPackagePosition = adapterPosition;
            MemberInfo newMember = (MemberInfo) items.get(adapterPosition);
            for (MemberInfo memberInfo : packages) {
                memberInfo.setSelect(newMember == memberInfo);
            }
            notifyItemRangeChanged(0, packages.size(), 101);
            // Pay mode rows are refreshed too because their tips are looked up from the newly
            // selected package.
            notifyItemRangeChanged(packages.size() + 1, payModes.size(), 100);

            Log.d("PackagesAndPayModesAdap", "changePayMode: currentPackageAdapterPosition= " + currentPackagePosition);

            // For packages the adapter position equals the index in the package list.
            MemberBuyStats.trackProductClick(newMember, currentPackagePosition);

            reportSelection();
        }

        /**
         * Passes the current package and pay mode to showMemberPrice on the proxy that
         * WatcherManager returns for MemberHomeView. It runs after setData and after each real
         * selection change.
         */
        private void reportSelection() {
            MemberInfo memberInfo = (MemberInfo) items.get(currentPackagePosition);
            MemberHomeInfo.PayMode payMode = (MemberHomeInfo.PayMode) items.get(currentPayModePosition);
            WatcherManager.getProxy(MemberHomeView.class)
                    .showMemberPrice(memberInfo, payMode);
        }

        private static final int TYPE_PACKAGE = 1;
        private static final int TYPE_PAY_MODE = 2;
        private static final int TYPE_SEPARATOR = 3;

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof MemberInfo) {
                return TYPE_PACKAGE;
            } else if (item instanceof SeparatorItem) {
                return TYPE_SEPARATOR;
            } else if (item instanceof MemberHomeInfo.PayMode) {
                return TYPE_PAY_MODE;
            }
            // Any other item type falls through to super's 0, which onCreateViewHolder rejects
            // with IllegalStateException.
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_PACKAGE) {
                MemberPackageItemBinding binding = MemberPackageItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new PackageViewHolder(binding, this);
            } else if (viewType == TYPE_SEPARATOR) {
                // The separator is a plain 8dp-high, light grey view built in code, with nothing
                // to bind.
                View view = new View(parent.getContext());
                view.setBackgroundColor(Color.parseColor("#F5F5F5"));
                int height = DisplayUtils.dip2px(parent.getContext(), 8);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return new SeparatorViewHolder(view);
            } else if (viewType == TYPE_PAY_MODE) {
                MemberPaymodeItemBinding binding = MemberPaymodeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new PayModeViewHolder(binding, this);
            } else {
                throw new IllegalStateException("viewType error: " + viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PackageViewHolder) {
                MemberInfo memberInfo = (MemberInfo) items.get(position);
                ((PackageViewHolder) holder).bindPackage(memberInfo);
            } else if (holder instanceof PayModeViewHolder) {
                MemberHomeInfo.PayMode payMode = (MemberHomeInfo.PayMode) items.get(position);
                ((PayModeViewHolder) holder).bindPayMode(payMode);
            }
        }

        /**
         * Empty payloads mean a full rebind. Any non-empty payload takes the lighter path by
         * holder type, so 100 and 101 differ only in which rows they are sent to.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (holder instanceof PackageViewHolder) {
                    MemberInfo memberInfo = (MemberInfo) items.get(position);
                    ((PackageViewHolder) holder).bindPackagePayload(memberInfo, payloads);
                } else if (holder instanceof PayModeViewHolder) {
                    MemberHomeInfo.PayMode payMode = (MemberHomeInfo.PayMode) items.get(position);
                    ((PayModeViewHolder) holder).bindPayModePayload(payMode, payloads);
                }
            }
        }

        /**
         * Includes the separator, so after setData this is packages plus pay modes plus one.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** Marker item placed between the packages and the pay modes. */
    public static class SeparatorItem {
    }

    /**
     * Holder for the separator view; onBindViewHolder binds nothing to it.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
