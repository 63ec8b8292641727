/*
 * Shows subscription prices and starts purchases through the StoreManager singleton. onCreate
 * calls loadProducts, which fetches the monthly and annual products on a worker thread, sends the
 * user back to main when entitlement or either product fails, and then posts updatePrices to the
 * UI thread. The buy buttons pass the same product ids to purchase, and purchase results come back
 * through onActivityResult.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.billing.StoreManager;
import com.weldania.chesstime.billing2.ProductInfo;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.text.NumberFormat;

public class StoreActivity extends BaseActivity {

    /**
     * Written by the loader thread and read on the UI thread in updatePrices; both stay null until
     * loading finishes.
     */
    ProductInfo monthlyProduct = null;
    ProductInfo annualProduct = null;

    private void loadProducts() {

        new Thread(new Runnable() {
            public void run() {
                monthlyProduct = StoreManager.getInstance().getProduct("com.chesstime.premium.m1");
                annualProduct = StoreManager.getInstance().getProduct("com.chesstime.m12");

                if (StoreManager.getInstance().isEntitled(StoreActivity.this) == false
                        || monthlyProduct == null || annualProduct == null) {
                    // display error
                    AppUtils.showToast(StoreActivity.this, "There was a problem loading the store page, please try later");
                    goToMain();
                }

                // Views may only be changed on the UI thread; this also runs after the error path,
                // where updatePrices returns early if a product is missing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        updatePrices();
                    }
                });

            }
        }).start();
    }

    final void updatePrices(){
        if(monthlyProduct == null || annualProduct == null){
            return;
        }

        double monthly = monthlyProduct.getPrice();
        setFieldText(Ids.monthlyPrice, monthlyProduct.getSku() + " / month\n");

        // Savings compared with twelve monthly payments: 5.00 monthly and 48.00 annual gives 1 -
        // 48/60 = 0.20, shown as "Save 20%"; savings of 5% or less show no savings line.
        double annualSavings = 1.0 - (annualProduct.getPrice() / (monthly * 12.0));
        if(annualSavings > 0.05){
            NumberFormat nf = NumberFormat.getInstance();
            // Adding 0.5 before the int cast rounds to the nearest percent, so 0.196 becomes 19.6
            // + 0.5 = 20.1 and then 20.
            setFieldText(Ids.annualPrice, annualProduct.getSku() + " / year\n" + "Save " + nf.format((int)((annualSavings * 100.0) + 0.5)) + "%");
        }
        else{
            setFieldText(Ids.annualPrice, annualProduct.getSku() + " / year");
        }
    }

    public void buyAnnual(View view) {
        StoreManager.getInstance().purchase(this, "com.chesstime.m12");
    }

    public void buyMonthly(View view) {
        StoreManager.getInstance().purchase(this, "com.chesstime.premium.m1");
    }

    public void disclaimer(View view) {
        openActivity(DisclaimerActivity.class);
    }

    @Override
    public boolean showAboutMenu() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        super.onActivityResult(requestCode, resultCode, data);
        StoreManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logVerbose("TAG", "onCreate");

        setContentView(LayoutIds.activityStore);
        Logger.logMessage("Store loading");
        loadProducts();
    }

    public void privacy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy-site.example/Privacy-Policy.php"));
        startActivity(intent);
    }

    public void restore(View view) {
        StoreManager.getInstance().initStore(this);
    }
}
