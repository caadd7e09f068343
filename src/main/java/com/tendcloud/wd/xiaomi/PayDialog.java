/*
 * A non-cancelable payment dialog shows a product name and a price, lets the user pick one of
 * three pay types, and passes the choice to a DialogPayListener when confirm is tapped. Its style,
 * layout and view ids are all looked up by name through ResourceUtils at runtime. Payment info
 * comes from the constructor or from setPayInfo, and onStart redraws it on every show; dismiss
 * resets it.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tendcloud.wd.xiaomi.util.ResourceUtils;

public class PayDialog extends Dialog implements View.OnClickListener {
    /**
     * These values are passed as the type to onPay; PAY_ALI is used until the user picks another.
     */
    static final int PAY_ALI = 1;
    static final int PAY_WECHAT = 2;
    static final int PAY_QQ = 3;

    private TextView mProductNameTv;
    private TextView mAmountTv;
    private String mProductName;
    private int mAmount;
    private int mPayType = PAY_ALI;

    private int mParam;

    private DialogPayListener mDialogPayListener;

    private Context mContext;

    private PayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Back and outside taps do not close it; only the iv_close view does.
        setCancelable(false);
        // The application context is kept for resource lookups by name.
        mContext = context.getApplicationContext();
    }

    public PayDialog(@NonNull Context context, String productName, int amount, int param, DialogPayListener listener) {
        this(context, ResourceUtils.findIdByName(context.getApplicationContext(), "PldPayDialog", "style"));
        this.mProductName = productName;
        this.mAmount = amount;
        mParam = param;
        mDialogPayListener = listener;
    }

    /**
     * Leaves the product name null and the amount 0 until setPayInfo is called.
     */
    public PayDialog(@NonNull Context context, DialogPayListener listener) {
        this(context, ResourceUtils.findIdByName(context.getApplicationContext(), "PldPayDialog", "style"));
        mDialogPayListener = listener;
    }

    public void setPayInfo(String productName, int amount, int param) {
        this.mProductName = productName;
        this.mAmount = amount;
        mParam = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtils.findIdByName(mContext, "pld_dialog_pay", "layout");
        setContentView(layoutId);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on each show, so values from setPayInfo after creation still appear.
        mProductNameTv.setText(mProductName);
        // 单位： 分
        float amountYuan = (float) mAmount / 100;
        // Values are in fen: 1999 gives 19.99 and "￥19.99", and 5 gives "￥0.05". The default
        // locale sets the decimal separator.
        String amountStr = String.format("%.2f", amountYuan);
        mAmountTv.setText(String.format("￥%s", amountStr));
    }

    private void initView() {
        mProductNameTv = findViewById(ResourceUtils.findIdByName(mContext, "tv_product_name", "id"));
        mAmountTv = findViewById(ResourceUtils.findIdByName(mContext, "tv_amount", "id"));
        ImageView closeIv = findViewById(ResourceUtils.findIdByName(mContext, "iv_close", "id"));
        RadioGroup payGroup = findViewById(ResourceUtils.findIdByName(mContext, "rgroup_pay", "id"));
        Button payBtn = findViewById(ResourceUtils.findIdByName(mContext, "btn_pay_confirm", "id"));
        // An id that matches none of the three buttons leaves mPayType unchanged.
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceUtils.findIdByName(mContext, "rbtn_alipay", "id")) {
                    mPayType = PAY_ALI;
                } else if (checkedId == ResourceUtils.findIdByName(mContext, "rbtn_wechat", "id")) {
                    mPayType = PAY_WECHAT;
                } else if (checkedId == ResourceUtils.findIdByName(mContext, "rbtn_qq", "id")) {
                    mPayType = PAY_QQ;
                }
            }
        });
        payBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.findIdByName(mContext, "btn_pay_confirm", "id")) {
            // Confirm does not close the dialog; the listener gets the current type, name, amount
            // and param.
            mDialogPayListener.onPay(mPayType, mProductName, mAmount, mParam);
        } else if (v.getId() == ResourceUtils.findIdByName(mContext, "iv_close", "id")) {
            dismiss();
        }
    }

    /**
     * 关闭时重置 productName 和 amount
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // After a dismiss, showing again without setPayInfo shows an empty name and "￥0.01".
        mProductName = "";
        mAmount = 1;
    }

    public interface DialogPayListener {

        /**
         * Called on confirm with a PAY_ constant, the product name, the amount in fen and the
         * param.
         */
        void onPay(int type, String productName, int amount, int param);
    }
}
